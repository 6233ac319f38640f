/*
 * Supplies the fixed column list for score-task queries, covering the task header, its project,
 * each index entry and each scorer sub-entry row.
 */
package kd.scm.src.common.score.prepare;

public class SrcScoreGetFields implements ISrcScoreGetFields {
    private static final long serialVersionUID = 1L;

    @Override
    public void buildSelectFields(StringBuilder selectFields) {
        // Aliases such as billid, entryid and detailid become the property names of the flat query
        // rows, which the loading step reads by score_entry grid property name; each chunk ends
        // with a comma so the next chunk follows directly.
        selectFields.append(
                "id billid,billno,billdate,scoretype,billstatus,bizstatus,project.id bidbillid,project.billno bidbillno,project.bidname bidname,");
        selectFields.append(
                "project,package,purlist purlistname,indextype,basetype,org,suppliertype,supplier,supplier.name suppliername,suppliercode,sumscore,");
        selectFields.append(
                "entry.id entryid,entry.index index,entry.sysscore sysscore,entry.manscore manscore,entry.veto veto,");
        selectFields.append(
                "billindexscore indexweight,entry.finalscore finalscore,entry.indexscored indexscored,");
        selectFields.append("entry.indexrule indexrule,entry.indexdimension indexdimension,entry.isthreshold isthreshold,entry.threshold threshold,");
        selectFields.append("entry.subentry.id detailid,entry.subentry.scorer scorer,entry.subentry.value value,entry.subentry.scorerveto scorerveto,");
        selectFields.append(
                "entry.subentry.score score,entry.subentry.scorerweight scorerweight,entry.subentry.scorerscore scorerscore,");
        selectFields.append("entry.subentry.note note,entry.subentry.reason reason,entry.subentry.scorerscored scorerscored,entry.subentry.isautoscore isautoscore,entry.subentry.isfitted isfitted,");
        // The last field has no trailing comma; the default process would strip one anyway.
        selectFields.append("entry.subentry.subindex indexid");
    }
}
