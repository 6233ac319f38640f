// Replacement for a sibling module: type of a supplier letter (supletterstype); result letters share the award result codes.
package kd.scm.pds.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum PdsLettersTypeEnum {
    WIN("1", "中标通知书"),
    CANDIDATE("2", "备选通知书"),
    LOSE("3", "未中标通知书"),
    INVITE("4", "邀请函"),
    TRAIN("5", "培养通知书"),
    PREWIN("9", "预中标通知书");

    private final String value;
    private final String name;

    PdsLettersTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getVal() {
        return value;
    }

    /** The letter type with this code, or null. */
    public static PdsLettersTypeEnum fromVal(String val) {
        for (PdsLettersTypeEnum type : values()) {
            if (type.value.equals(val)) {
                return type;
            }
        }
        return null;
    }

    public String getName() {
        return ResManager.loadKDString(name, "PdsLettersTypeEnum_" + ordinal(), "scm-pds-common");
    }
}
