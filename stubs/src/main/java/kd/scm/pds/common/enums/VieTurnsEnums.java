// Replacement for a sibling module: bidding (vie) rounds, numbered from "1".
package kd.scm.pds.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum VieTurnsEnums {
    VIE01("1");

    private final String value;

    VieTurnsEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Display name of a bidding round, e.g. "第2轮竞价". */
    public static String getTurnsName(String vieTurns) {
        return ResManager.loadKDString("第%1$s轮竞价", "VieTurnsEnums_0", "scm-pds-common", vieTurns);
    }
}
