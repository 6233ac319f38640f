// Replacement for a sibling module: pay status of a payment row (paystatus).
package kd.scm.pds.common.enums;

public enum PayStatusEnums {
    NOPAY("A"), // 未缴费
    RETURNED("D"); // 已退还

    private final String value;

    PayStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
