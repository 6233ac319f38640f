/*
 * Score types: "1" for manual grading and "2" for automatic grading, each with a localized label
 * from a MultiLangEnumBridge.
 */
package kd.scm.src.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description 评分类型枚举类
 */
public enum SrcScoreTypeEnum {
    /**
     * 手工评分
     */
    MANUAL_GRADING("1",new MultiLangEnumBridge("手工评分", "SrcScoreTypeEnum_0", "scm-src-common")),
    /**
     * 自动评分
     */
    AUTOMATIC_GRADING("2",new MultiLangEnumBridge("自动评分", "SrcScoreTypeEnum_1", "scm-src-common")),
    ;
    private String code;
    private MultiLangEnumBridge bridge;
    public String getCode() {
        return code;
    }
    public String getMessage() {
        return bridge.loadKDString();
    }
    SrcScoreTypeEnum(String code, MultiLangEnumBridge bridge){
        this.code=code;
        this.bridge = bridge;
    }
    /**
     * Returns the label for a matching code; an unknown or null code returns "".
     */
    public static String getMessageByCode(String code){
        SrcScoreTypeEnum[] srcScoreTypeEnums = values();
        for(SrcScoreTypeEnum srcScoreTypeEnum : srcScoreTypeEnums ){
            if(srcScoreTypeEnum.getCode().equals(code)){
                return srcScoreTypeEnum.getMessage();
            }
        }
        return "";
    }
}
