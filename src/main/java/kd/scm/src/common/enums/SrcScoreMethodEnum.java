/*
 * Scoring-method codes: "1" scores each indicator out of 100, "2" by actual value and "3" by final
 * value, as the labels state. Each label comes from a MultiLangEnumBridge resolved when getMessage
 * runs.
 */
package kd.scm.src.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description 评分方式枚举类
 */
public enum SrcScoreMethodEnum {
    /**
     *百分制(每个指标按百分制评分，方案=100分)
     */
    CENTESIMAL_SYSTEM("1", new MultiLangEnumBridge("百分制(每个指标按百分制评分，方案=100分)","SrcScoreMethodEnum_2", "scm-src-common")),
    /**
     *实际值(每个指标按实际值评分，方案=100分)
     */
    ACTUAL_VALUE("2",new MultiLangEnumBridge("实际值(每个指标按实际值评分，方案=100分)","SrcScoreMethodEnum_3", "scm-src-common")),
    /**
     *最终值(每个指标按最终值评分，方案<100分)
     */
    FINAL_VALUE("3",new MultiLangEnumBridge("最终值(每个指标按最终值评分，方案<100分)","SrcScoreMethodEnum_4", "scm-src-common") ),
     ;
    private String code;
    private MultiLangEnumBridge bridge;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return bridge.loadKDString();
    }

    SrcScoreMethodEnum(String code, MultiLangEnumBridge bridge){
        this.code=code;
        this.bridge = bridge;
    }

    /**
     * Linear scan in declaration order: "2" returns the actual-value label, while "0" or null
     * returns "", because the constant's code calls equals.
     */
    public static String getMessageByCode(String code){
        SrcScoreMethodEnum[] srcScoreMethodEnums = values();
        for(SrcScoreMethodEnum srcScoreMethodEnum : srcScoreMethodEnums ){
            if(srcScoreMethodEnum.getCode().equals(code)){
                return srcScoreMethodEnum.getMessage();
            }
        }
        return "";
    }
}
