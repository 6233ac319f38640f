/*
 * Decision modes: code "1" is two sides, "2" three sides and "3" four sides, each with a localized
 * label. The content field is filled once at class initialization. getContentByCode does not read
 * the constants; it calls the label loaders again each time and returns an empty string for
 * unmatched codes.
 */
package kd.scm.src.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * description: 决策方式枚举类
 */
public enum SrcDecisionEnum {
    /**
     * 两方
     */
    TWO_SIDES("1", getTwoSides()),
    /**
     * 三方
     */
    THREE_SIDES("2", getThreeSides()),
    /**
     * 四方
     */
    FOUR_SIDES("3", getFourSides());

    private String code;
    private String content;

    SrcDecisionEnum(String code, String content) {
        this.code = code;
        this.content = content;
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public static String getContentByCode(String code) {
        String content = "";
        // A String switch throws NullPointerException for a null code; any other unknown code,
        // e.g. "4", falls to default and returns "".
        switch (code) {
            case "1":
                content = getTwoSides();
                break;
            case "2":
                content = getThreeSides();
                break;
            case "3":
                content = getFourSides();
                break;
            default:
                break;
        }
        return content;
    }

    private static String getTwoSides() {
        return ResManager.loadKDString("2方","SrcDecisionEnum_0",
                "scm-src-common", new Object[0]);
    }

    private static String getThreeSides() {
        return ResManager.loadKDString("3方","SrcDecisionEnum_1",
                "scm-src-common", new Object[0]);
    }

    private static String getFourSides() {
        return ResManager.loadKDString("4方","SrcDecisionEnum_2",
                "scm-src-common", new Object[0]);
    }
}
