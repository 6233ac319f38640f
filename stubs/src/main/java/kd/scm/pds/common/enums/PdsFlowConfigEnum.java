// Replacement for a sibling module: sourcing class numbers of the flow configuration.
package kd.scm.pds.common.enums;

public enum PdsFlowConfigEnum {
    QUICK_PUR("C011403"); // 快速采购

    private final String value;

    PdsFlowConfigEnum(String value) {
        this.value = value;
    }

    public String getCode() {
        return value;
    }
}
