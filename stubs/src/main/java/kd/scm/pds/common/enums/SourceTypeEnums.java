// Replacement for a sibling module: sourcing types (src_sourcetype); value is the type number, id the preset record id.
package kd.scm.pds.common.enums;

public enum SourceTypeEnums {
    BID(1291999207766500001L),
    BID2(1291999207766500002L),
    BID3(1291999207766500003L),
    BID4(1291999207766500004L),
    VIE(1291999207766500005L),
    ELECTRONIC_AUCTION(1291999207766500006L),
    CONFIRM_PRICE(1291999207766500007L),
    INPUT_PRICE(1291999207766500008L),
    DIRECT_PUR(1291999207766500009L),
    NET_PUR(1291999207766500010L),
    INTERNAL_SALE(1291999207766500011L),
    SCHEME_AWARD(1291999207766500012L),
    SCHEME_AWARD2(1291999207766500013L);

    private final long id;

    SourceTypeEnums(long id) {
        this.id = id;
    }

    /** The type number: the constant's name in lower case, e.g. "direct_pur" (also the operation key). */
    public String getValue() {
        return name().toLowerCase();
    }

    public long getId() {
        return id;
    }

    /** The number of the type whose constant is named so, e.g. getValue("DIRECT_PUR"). */
    public static String getValue(String name) {
        return valueOf(name).getValue();
    }
}
