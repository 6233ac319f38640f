/*
 * Pairs each supplier kind with an entity key string and a localized display name, with UN_KNOW
 * under "-1" as the fallback. Lookups run in both directions: by value or by display name. Two
 * methods return the other field as a string, with an empty string when nothing matches. The other
 * two return the constant itself, with UN_KNOW when nothing matches.
 */
package kd.scm.src.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

public enum SrcSupplierTypeEnum {
    SRC_SUPPLIER(new MultiLangEnumBridge("注册供应商", "SrcSupplierTypeEnum_0", "scm-src-common"), "src_supplier"),
    SRC_SUPPLIER_TMP(new MultiLangEnumBridge("临时供应商", "SrcSupplierTypeEnum_1", "scm-src-common"), "src_supplier_tmp"),
    BOS_USER(new MultiLangEnumBridge("内部员工", "SrcSupplierTypeEnum_2", "scm-src-common"), "bos_user"),
    BD_SUPPLIER(new MultiLangEnumBridge("供应商", "SrcSupplierTypeEnum_3", "scm-src-common"), "bd_supplier"),
    UN_KNOW(new MultiLangEnumBridge("未定义", "SrcSupplierTypeEnum_4", "scm-src-common"), "-1");

    private MultiLangEnumBridge bridge;
    private String value;

    private SrcSupplierTypeEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Calls equals on the stored value, so a null argument simply finds no match and yields an
     * empty string.
     */
    public static String getNameByValue(String value) {
        SrcSupplierTypeEnum[] srcPurListResultEnums = SrcSupplierTypeEnum.values();
        for (SrcSupplierTypeEnum srcPurListResultEnum : srcPurListResultEnums) {
            if (srcPurListResultEnum.getValue().equals(value)) {
                return srcPurListResultEnum.getName();
            }
        }
        return "";
    }

    /**
     * Matches against the label the bridge returns at call time, so the name passed in must be in
     * that same text. A name with no match, or null, gives an empty string.
     */
    public static String getValueByName(String name) {
        SrcSupplierTypeEnum[] srcPurListResultEnums = SrcSupplierTypeEnum.values();
        for (SrcSupplierTypeEnum srcPurListResultEnum : srcPurListResultEnums) {
            if (srcPurListResultEnum.getName().equals(name)) {
                return srcPurListResultEnum.getValue();
            }
        }
        return "";
    }

    /**
     * Calls equals on the argument, so val must be non-null. An unknown value such as "x" returns
     * UN_KNOW.
     */
    public static SrcSupplierTypeEnum fromVal(String val) {
        for (SrcSupplierTypeEnum status : values()) {
            if (val.equals(status.getValue())) {
                return status;
            }
        }

        return UN_KNOW;
    }

    /**
     * Needs a non-null name for the same reason as fromVal. A name that equals no loaded label
     * returns UN_KNOW.
     */
    public static SrcSupplierTypeEnum fromName(String name) {
        for (SrcSupplierTypeEnum status : values()) {
            if (name.equals(status.getName())) {
                return status;
            }
        }
        return UN_KNOW;
    }
}
