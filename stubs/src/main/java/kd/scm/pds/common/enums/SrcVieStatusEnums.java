// Replacement for a sibling module: status of a bidding (vie) bill and its rounds (bidstatus).
package kd.scm.pds.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum SrcVieStatusEnums {
    BEENEXAMINED("B", "已审核"),
    BIDDING("C", "竞价中"),
    PAUSED("D", "已暂停"),
    EVALUATING("E", "评审中");

    private final String value;
    private final String name;

    SrcVieStatusEnums(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(name, "SrcVieStatusEnums_" + ordinal(), "scm-pds-common");
    }

    /** The status with this value, or null. */
    public static SrcVieStatusEnums getEnums(String value) {
        for (SrcVieStatusEnums status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
