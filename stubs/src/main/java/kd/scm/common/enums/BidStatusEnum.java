// Replacement for a sibling module: the bid status codes of an online auction (same codes as the auction's status).
package kd.scm.common.enums;

public enum BidStatusEnum {
    BIDDING("C"),
    EVALUATING("E");

    private final String val;

    BidStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
