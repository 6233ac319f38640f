// Replacement for a sibling module: award result of a purchase-list row (result).
package kd.scm.pds.common.enums;

public enum ResultStatusEnums {
    WIN("1"), // 中标
    CANDIDATE("2"), // 备选
    LOSE("3"), // 未中标
    TRAIN("5"), // 培养
    NOTRECOMMEND("6"), // 不推荐
    NOPASSAPTITUDE("7"); // 资审不合格

    private final String value;

    ResultStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
