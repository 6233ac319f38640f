// Replacement for a sibling module: business nodes of the sourcing flow (pds_biznode); value is the node number, id the preset record id.
package kd.scm.pds.common.enums;

public enum PdsBizNodeEnums {
    SRCAPPLY(1291999207766300001L),
    DEMAND(1291999207766300002L),
    PREPROJECT(1291999207766300003L),
    PROJECT(1291999207766300004L),
    BIDPUBLISH(1291999207766300005L),
    NOTIFY(1291999207766300006L),
    PAYMANAGE(1291999207766300007L),
    QUESTION(1291999207766300008L),
    QUOTEBILL(1291999207766300009L),
    NEGOTIATEBILL(1291999207766300010L),
    APTITUDEAUDIT(1291999207766300011L),
    APTITUDEAUDIT2(1291999207766300012L),
    BIDASSESS(1291999207766300013L),
    SCORERTASK(1291999207766300014L),
    COMPARE(1291999207766300015L),
    PREDECISION(1291999207766300016L),
    DECISION(1291999207766300017L),
    BATCHDECISION(1291999207766300018L),
    CONTRACT(1291999207766300019L),
    FINISHED(1291999207766300020L),
    /** The project's own code sets this node by the id 1291999207766400000L. */
    TERMINATED(1291999207766400000L);

    private final long id;

    PdsBizNodeEnums(long id) {
        this.id = id;
    }

    /** The node number: the constant's name in lower case, e.g. "bidassess". */
    public String getValue() {
        return name().toLowerCase();
    }

    public long getId() {
        return id;
    }
}
