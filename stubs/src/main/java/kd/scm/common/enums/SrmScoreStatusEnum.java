// Replacement for a sibling module: the score status codes of score and scorer tasks.
package kd.scm.common.enums;

/** "D" is what the score queries count as scored ("D", "E" read as scored or void). */
public enum SrmScoreStatusEnum {
    TOBESTART("A"),
    PARTSCORED("C"),
    SCORED("D");

    private final String value;

    SrmScoreStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
