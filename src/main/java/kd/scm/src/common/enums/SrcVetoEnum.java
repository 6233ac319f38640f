/*
 * Associates each veto code with a localized message. Codes 1 to 4 and 9 are listed, and
 * getMessageByCode turns a code into its message text.
 */
package kd.scm.src.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

public enum SrcVetoEnum {
    THE_FIRST_LEVEL_INDEX("1", new MultiLangEnumBridge("一级指标0分", "SrcVetoEnum_0", "scm-src-common")),
    THE_TWO_LEVEL_INDEX("2", new MultiLangEnumBridge("二级指标0分", "SrcVetoEnum_1", "scm-src-common")),
    THE_THREE_LEVEL_INDEX("3", new MultiLangEnumBridge("三级指标0分", "SrcVetoEnum_2", "scm-src-common")),
    THE_FOUR_LEVEL_INDEX("4", new MultiLangEnumBridge("本次绩效0分", "SrcVetoEnum_3", "scm-src-common")),
    ITEM_VETO("9", new MultiLangEnumBridge("非否决项", "SrcVetoEnum_4", "scm-src-common"));

    //编码
    private String code;
    //消息
    private MultiLangEnumBridge bridge;

    public String getCode() {
        return code;
    }

    /**
     * Fetches the message from the bridge on each call rather than storing text in the constant.
     */
    public String getMessage() {
        return this.bridge.loadKDString();
    }

    private SrcVetoEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    /**
     * Scans the constants in declaration order and compares with equals on the stored code. An
     * unlisted code such as "5", or null, therefore returns an empty string.
     */
    public static String getMessageByCode(String code) {
        SrcVetoEnum[] srcVetoEnums = SrcVetoEnum.values();
        for (SrcVetoEnum srcVetoEnum : srcVetoEnums) {
            if (srcVetoEnum.getCode().equals(code)) {
                return srcVetoEnum.getMessage();
            }
        }
        return "";
    }

}
