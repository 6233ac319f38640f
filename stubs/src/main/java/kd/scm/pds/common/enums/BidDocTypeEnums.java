// Replacement for a sibling module: file type of a bid document row (packfiletype).
package kd.scm.pds.common.enums;

public enum BidDocTypeEnums {
    TEC_DOC("1"), // 技术文件
    BIZ_DOC("2"), // 商务文件
    APT_DOC("3"), // 资质文件
    COM_DOC("4"), // 综合文件
    OTH_DOC("5"); // 其他文件

    private final String value;

    BidDocTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
