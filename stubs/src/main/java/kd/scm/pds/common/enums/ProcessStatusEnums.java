// Replacement for a sibling module: business status of sourcing bills (bizstatus).
package kd.scm.pds.common.enums;

public enum ProcessStatusEnums {
    NOTSTARTED("A"), // 未开始
    PROCESSING("B"), // 进行中
    PROCESSED("C"), // 已处理
    CLOSED("D"), // 已关闭
    TERMINATED("E"); // 已终止

    private final String value;

    ProcessStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
