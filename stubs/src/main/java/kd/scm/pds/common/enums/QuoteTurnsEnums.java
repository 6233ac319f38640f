// Replacement for a sibling module: quote rounds; round "1" is the first quote, later ones are negotiations.
package kd.scm.pds.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum QuoteTurnsEnums {
    NEGOTIATE00("1");

    private final String value;

    QuoteTurnsEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Display name of a quote round: the first quote, or the n-th negotiation after it. */
    public static String getTurnsName(String turns) {
        if (NEGOTIATE00.value.equals(turns)) {
            return ResManager.loadKDString("首轮报价", "QuoteTurnsEnums_0", "scm-pds-common");
        }
        return ResManager.loadKDString("第%1$s轮议价", "QuoteTurnsEnums_1", "scm-pds-common",
                Integer.parseInt(turns) - 1);
    }
}
