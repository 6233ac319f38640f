// Replacement for a sibling module: status of a user's task rows.
package kd.scm.pds.common.enums;

public enum MyTaskStatusEnums {
    NOTSTARTED("A"), // 未开始
    TERMINATED("E"); // 已终止

    private final String value;

    MyTaskStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
