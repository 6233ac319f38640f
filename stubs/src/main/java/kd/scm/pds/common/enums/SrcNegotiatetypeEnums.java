// Replacement for a sibling module: negotiation type of a negotiation bill.
package kd.scm.pds.common.enums;

public enum SrcNegotiatetypeEnums {
    ONLINE("1"), // 线上议价
    OFFLINE_PURLIST("2"), // 线下按标的议价
    OFFLINE_PACKAGE("3"), // 线下按标段议价
    ONLINE_VIE("4"); // 线上竞价

    private final String value;

    SrcNegotiatetypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
