/*
 * Indicator property codes: "1" quantitative, "2" qualitative, "3" threshold, each with a
 * MultiLangEnumBridge label resolved when getMessage runs. getMessageByCode scans the constants in
 * declaration order and returns the label of the match, or "" when none matches.
 */
package kd.scm.src.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description 属性枚举类
 */
public enum SrcPropertyEnum {
    /**
    *定量指标
    */
    QUANTITATIVE_INDICATORS("1", new MultiLangEnumBridge("定量指标","SrcPropertyEnum_0", "scm-src-common")),
    /**
     *定性指标
     */
    QUALITATIVE_INDEX("2", new MultiLangEnumBridge("定性指标","SrcPropertyEnum_1", "scm-src-common")),
    /**
     *门槛指标
     */
    THRESHOLD_INDICATOR("3",  new MultiLangEnumBridge("门槛指标","SrcPropertyEnum_2", "scm-src-common")),
    ;

    private String code;
    private MultiLangEnumBridge bridge;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return bridge.loadKDString();
    }

    SrcPropertyEnum(String code, MultiLangEnumBridge bridge){
        this.code=code;
        this.bridge = bridge;
    }

    public static String getMessageByCode(String code){
        SrcPropertyEnum[] srcPropertyEnums = values();
        for(SrcPropertyEnum srcPropertyEnum : srcPropertyEnums ){
            // The argument is passed to equals, so a null code matches nothing and yields ""
            // rather than throwing.
            if(srcPropertyEnum.getCode().equals(code)){
                return srcPropertyEnum.getMessage();
            }
        }
        return "";
    }
}
