// Replacement for a sibling module: open status of a project (openstatus).
package kd.scm.pds.common.enums;

public enum BidOpenStatusEnums {
    NOOPEN("1"), // 未开标
    TECOPEN("2"), // 技术开标
    BIZOPEN("3"), // 商务开标
    OPEN("4"), // 已开标
    NEGOTIATE("5"), // 议价中
    DECISION("6"), // 已定标
    TERMINATED("7"), // 已终止
    ARCHIVED("9"); // 已归档

    private final String value;

    BidOpenStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
