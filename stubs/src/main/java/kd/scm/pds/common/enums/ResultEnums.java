// Replacement for a sibling module: result codes of extension steps.
package kd.scm.pds.common.enums;

public enum ResultEnums {
    SUCCESS("200");

    private final String code;

    ResultEnums(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
