// Replacement for a sibling module: scoring type of a project (scoretype).
package kd.scm.pds.common.enums;

public enum ProjectScoreTypeEnums {
    ONLINE("1"), // 线上评标
    OFFLINE("2"); // 线下评标

    private final String value;

    ProjectScoreTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
