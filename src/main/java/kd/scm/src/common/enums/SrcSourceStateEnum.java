/*
 * Maps short string codes to localized labels for a sourcing state. The constants fall into two
 * groups: letter codes A to G, and digit codes 1 and 2. UN_KNOW, under code 0, is the fallback.
 * fromCode turns a stored code back into its constant, and getContent resolves the label through
 * the bridge when it is called.
 */
package kd.scm.src.common.enums;

import java.util.Objects;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

public enum SrcSourceStateEnum {
    FIRST_REVIEW_OF_NEW_ITEMS("A", new MultiLangEnumBridge("新增品项首次评审。", "SrcSourceStateEnum_0", "scm-src-common")),
    NEW_MATERIALS_OUTSIDE_THE_CONTRACT("B", new MultiLangEnumBridge("合同外新增物资", "SrcSourceStateEnum_1", "scm-src-common")),
    THE_CONTRACT_PRICE_HAS_BEEN_REDUCED("C", new MultiLangEnumBridge("已有合同价格下调。", "SrcSourceStateEnum_2", "scm-src-common")),
    PRODUCT_RESELECTION("D", new MultiLangEnumBridge("产品重新选型", "SrcSourceStateEnum_3", "scm-src-common")),
    THE_CONTRACT_PRICE_HAS_RISEN("E", new MultiLangEnumBridge("已有合同价格上浮", "SrcSourceStateEnum_4", "scm-src-common")),
    RESOURCE_ANNUAL_CONTRACTS("F", new MultiLangEnumBridge("年度合同重新寻源", "SrcSourceStateEnum_5", "scm-src-common")),
    OTHER("G", new MultiLangEnumBridge("其他", "SrcSourceStateEnum_6", "scm-src-common")),

    OPEN_BOTH_TECHNICAL_AND_COMMERCIAL_STANDARDS("1", new MultiLangEnumBridge("同时开技术标和商务标", "SrcSourceStateEnum_7", "scm-src-common")),
    TECHNICAL_EVALUATED_FIRST_AND_COMMERCIAL_OPENED_LATER("2", new MultiLangEnumBridge("先开评技术标，后开商务标。", "SrcSourceStateEnum_8", "scm-src-common")),
    UN_KNOW("0", new MultiLangEnumBridge("未知", "SrcSourceStateEnum_9", "scm-src-common"));

    private String code;
    private MultiLangEnumBridge bridge;

    SrcSourceStateEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return code;
    }

    /**
     * Calls loadKDString on every invocation, because the enum holds only the bridge and stores no
     * label text of its own.
     */
    public String getContent() {
        return this.bridge.loadKDString();
    }

    /**
     * Scans the constants in declaration order using Objects.equals, so a null code matches
     * nothing and returns UN_KNOW instead of throwing. An unlisted code such as "Z" also falls
     * through to UN_KNOW, while "0" reaches UN_KNOW by a direct match.
     */
    public static SrcSourceStateEnum fromCode(String code) {
        SrcSourceStateEnum[] values = values();
        for (SrcSourceStateEnum value : values) {
            if (Objects.equals(code, value.code))
                return value;
        }
        return UN_KNOW;
    }
}
