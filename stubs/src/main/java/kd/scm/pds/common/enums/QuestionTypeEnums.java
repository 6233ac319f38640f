// Replacement for a sibling module: publish type of a question bill (publishtype).
package kd.scm.pds.common.enums;

public enum QuestionTypeEnums {
    SUP_QUERY("1"), // 供应商提问
    SUP_CLARIFY("2"), // 供应商澄清
    PUR_CLARIFY("3"), // 采购方澄清
    PUR_QUERY("4"), // 采购方提问
    PUR_PRICECLARIFY("6"); // 价格澄清

    private final String value;

    QuestionTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
