// Replacement for a sibling module: status of purchase-list and quote rows (entrystatus), letters in flow order.
package kd.scm.pds.common.enums;

public enum ProjectStatusEnums {
    TOQUOTE("A"), // 待报价
    QUOTED("B"), // 已报价
    OPENED("C"), // 已开标
    CLOSED("D"), // 已关闭
    DECIDED("E"), // 已定标
    SIGNED("F"), // 已签约
    DISCARDED("G"), // 流标
    TERMINATED("H"), // 已终止
    INVALID("I"); // 已作废

    private final String value;

    ProjectStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
