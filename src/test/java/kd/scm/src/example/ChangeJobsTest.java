/*
 * Drives change bills through the sourcing runner and checks the JSON it returns. Most cases call
 * SrcRunner.run with the "change" start, an example data file and a bill id, then read three parts
 * of the output. "result" holds the validate and handle flags and messages. "written" maps each
 * entity key to the rows the run wrote. "deleted" maps entity keys to removed rows. A few cases
 * use other starts ("change-auto-create", "form", "change-query") or build altered data with
 * JobOutput.replacedCopy and changedCopy; none of them shares state, since each run gets its own
 * data.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static kd.scm.src.example.JobOutput.replacedCopy;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * X2, X4-X17: change bills run through the change engine (the runner's change start).
 */
public class ChangeJobsTest {

    /** Runs the change bill id of an example file through the change start. */
    static JSONObject change(String file, long id) throws Exception {
        // Every helper call resolves the name under examples/data/, and "id=" picks which change
        // bill of that file is run. One file therefore holds several bills: typically a good case
        // at 11 and refused variants at higher ids.
        return SrcRunner.run("change", "examples/data/" + file, "id=" + id);
    }

    /**
     * The date change must reach both the project's package rows and every tender bill. Each
     * tender deadline takes the same value as the new stop-bid date, 2030-04-08 10:00:00.
     */
    @Test
    public void dateChangeMovesProjectDatesAndTenderDeadlines() throws Exception {
        JSONObject out = change("change-date.json", 11);
        // handleSuccess is checked explicitly because a run can pass validation and still fail in
        // a handler; see the engine case further down.
        assertTrue(out.getJSONObject("result").getBooleanValue("handleSuccess"));
        assertEquals("2030-04-08 10:00:00", written(out, "src_projectf7").getJSONObject(0).getString("stopbiddate"));
        assertEquals("2030-04-09 10:00:00", written(out, "src_projectf7").getJSONObject(0).getString("opendate"));
        // Two tender rows are written, and the second one's deadline is checked, so the run
        // updates more than one tender.
        assertEquals(2, written(out, "tnd_tenderbill").size());
        assertEquals("2030-04-08 10:00:00", written(out, "tnd_tenderbill").getJSONObject(1).getString("deadline"));
    }

    /**
     * Both package document rows are replaced, one by file name (chairs-v2.pdf) and one by its
     * attachment base-data id 92.
     */
    @Test
    public void bidDocChangeReplacesDocumentsOfBothPackages() throws Exception {
        JSONObject out = change("change-biddoc.json", 11);
        JSONArray docs = written(out, "src_biddoctplf7");
        assertEquals(2, docs.size());
        assertEquals("chairs-v2.pdf", docs.getJSONObject(0).getString("packfilename"));
        assertEquals(92L, docs.getJSONObject(1).getJSONArray("bidattach").getJSONObject(0).getLongValue("fbasedataid_id"));
    }

    /**
     * A single added supplier, id 72, must show up in three places: exactly one invite row, an
     * enrolment row and a bid-opening row.
     */
    @Test
    public void addedSupplierIsInvitedEnrolledAndGetsOpeningRow() throws Exception {
        JSONObject out = change("change-supplier.json", 11);
        assertEquals(1, written(out, "src_supplierinvite").size());
        assertEquals(72L, written(out, "src_supplierinvite").getJSONObject(0).getJSONObject("supplier").getLongValue("id"));
        assertEquals(72L, written(out, "src_enrollsupplier").getJSONObject(0).getJSONObject("supplier").getLongValue("id"));
        assertEquals(72L, written(out, "src_bidopensupplier").getJSONObject(0).getJSONObject("supplier").getLongValue("id"));
    }

    @Test
    public void addedSupplierGetsAQuoteBillForItsPackageWhenTheProjectHasAPurchaseList() throws Exception {
        String purList = "{\"id\": 1, \"managetype\": \"1\", \"stopbiddate\": \"2030-04-01 10:00:00\"}";
        // The inner replacement adds a purchase-list template row (102) next to the tender-info
        // row. The outer replacement gives project 1 a tplentry. Its inserted text closes the
        // project object and its array itself, so pds_compreg and src_purlist_stand land as
        // top-level arrays beside it. The purchase list has two rows: Chair on package 31 and
        // Stool on package 39.
        String data = replacedCopy(replacedCopy("examples/data/change-supplier.json",
                "{\"id\": 101, \"tmp_bizobject\": \"src_tenderinfo\"}",
                "{\"id\": 101, \"tmp_bizobject\": \"src_tenderinfo\"}, {\"id\": 102, \"tmp_bizobject\": \"src_purlist_stand\"}"),
                purList, purList.replace("}", ", \"tplentry\": [{\"id\": 103, \"tmp_bizobject\": \"src_purlist_stand\"}]}],"
                        + " \"pds_compreg\": [{\"id\": 501, \"bizobject\": \"src_purlist_stand\", \"biznode\": {\"bizobject\": \"src_purlist\"}, \"enable\": \"1\"}],"
                        + " \"src_purlist_stand\": [{\"id\": 71, \"parentid\": \"1\", \"pentitykey\": \"src_purlist\", \"entitykey\": \"src_purlist_stand\", \"entryentity\": ["
                        + "{\"id\": 711, \"package\": {\"entity\": \"src_packagef7\", \"id\": 31}, \"material\": \"Chair\"},"
                        + " {\"id\": 712, \"package\": {\"entity\": \"src_packagef7\", \"id\": 39}, \"material\": \"Stool\"}]}"));
        // The string from replacedCopy is passed where the other cases pass a file path.
        JSONObject out = SrcRunner.run("change", data, "id=11");
        JSONArray quotes = written(out, "tnd_quotebill");
        // Supplier 72 was added for package 31, so exactly one quote bill is written. Its list
        // keeps only the Chair row of package 31 and drops Stool on package 39.
        assertEquals(1, quotes.size());
        assertEquals(72L, quotes.getJSONObject(0).getLongValue("supplier"));
        JSONArray quoteRows = written(out, "src_purlist_stand").getJSONObject(0).getJSONArray("entryentity");
        assertEquals(1, quoteRows.size());
        assertEquals("Chair", quoteRows.getJSONObject(0).getString("material"));
    }

    @Test
    public void supplierAddedByItemIsInvitedForThePackageOfItsItem() throws Exception {
        JSONObject out = change("change-supplier.json", 13);
        // Bill 13 adds the supplier by item. The item's supplier list grows to two and the
        // invite-change entry to three rows.
        assertEquals(2, written(out, "src_itemsupplier").getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).getJSONArray("supplier").size());
        assertEquals(3, written(out, "src_invitesupplier_chg").getJSONObject(0).getJSONArray("entrysupplier").size());
        // Index 3 means at least four invite rows are written. The one checked belongs to bill 2,
        // supplier 72 and package 32, which is the item's package, not package 31.
        JSONObject invite = written(out, "src_supplierinvite").getJSONObject(3);
        assertEquals(2L, invite.getLongValue("billid"));
        assertEquals(72L, invite.getJSONObject("supplier").getLongValue("id"));
        assertEquals(32L, invite.getJSONObject("package").getLongValue("id"));
        assertEquals(72L, written(out, "src_enrollsupplier").getJSONObject(0).getJSONObject("supplier").getLongValue("id"));
        JSONArray opening = written(out, "src_bidopensupplier");
        // Only one opening row is written, and it is for package 32, so no opening row is made for
        // the supplier's other packages.
        assertEquals(1, opening.size());
        assertEquals(32L, opening.getJSONObject(0).getJSONObject("package").getLongValue("id"));
    }

    @Test
    public void supplierInvalidationDiscardsOnlyTheSupplierOfThatPackage() throws Exception {
        JSONObject out = change("change-invalid.json", 11);
        JSONArray invites = written(out, "src_supplierinvite");
        // Only invite 41 is written and marked discarded; the supplier's invites for other
        // packages stay untouched.
        assertEquals(1, invites.size());
        assertEquals(41L, invites.getJSONObject(0).getLongValue("id"));
        assertTrue(invites.getJSONObject(0).getBooleanValue("isdiscard"));
        // The discard reason from the change bill is copied onto the enrolment row.
        assertEquals("Late bid bond", written(out, "src_enrollsupplier").getJSONObject(0).getString("reason"));
    }

    @Test
    public void supplierInvalidationEndsTheBillsOfTheDiscardedPackageOnly() throws Exception {
        JSONObject out = change("change-invalid.json", 11);
        assertEquals("Late bid bond", written(out, "src_bidopensupplier").getJSONObject(0).getString("reason"));
        // Only tender 81 of the discarded package is written; the single-row size check guards
        // against the other package's tenders being touched too.
        assertEquals(81L, written(out, "tnd_tenderbill").getJSONObject(0).getLongValue("id"));
        assertEquals(1, written(out, "tnd_tenderbill").size());
        assertEquals("E", written(out, "src_scoretask").getJSONObject(0).getString("bizstatus"));
        JSONArray lines = written(out, "src_purlistf7");
        assertEquals("I", lines.getJSONObject(0).getString("entrystatus"));
        assertEquals("C", lines.getJSONObject(1).getString("entrystatus"));
        assertEquals("I", written(out, "src_biddoctplf7").getJSONObject(0).getString("entrystatus"));
        assertEquals(67L, written(out, "src_payment").getJSONObject(0).getLongValue("id"));
        assertEquals(1, written(out, "src_payment").size());
        // Deletions are reported under "deleted". Exactly one manual score row, id 65, is removed,
        // and a recalculation is logged afterwards.
        assertEquals(65L, out.getJSONObject("deleted").getJSONArray("src_manualscore_meta").getJSONObject(0).getLongValue("id"));
        assertEquals(1, out.getJSONObject("deleted").getJSONArray("src_manualscore_meta").size());
        assertEquals("综合计算成功", written(out, "src_bidassess_log").getJSONObject(0).getString("remark"));
    }

    @Test
    public void discardWithoutReasonFailsValidationAndChangesNothing() throws Exception {
        // Bill 12 has a discarded supplier with no reason, so validation fails.
        JSONObject out = change("change-invalid.json", 12);
        assertFalse(out.getJSONObject("result").getBooleanValue("validateSuccess"));
        // Messages are compared as exact text, so any change to a validator's wording breaks these
        // assertions.
        assertEquals("废标供应商的废标原因不能为空，请填写废标原因后再提交。", out.getJSONObject("result").getString("validateMessage"));
        // When validation fails, no handler runs: handleSuccess is absent, not false, and
        // "written" is empty.
        assertNull(out.getJSONObject("result").get("handleSuccess"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void projectEndTerminatesProjectAndItsOpenLines() throws Exception {
        JSONObject out = change("change-projectend.json", 11);
        JSONObject project = written(out, "src_project").getJSONObject(0);
        // The project's current node, its name and its terminal node are taken from the data and
        // compared exactly.
        assertEquals(1291999207766400000L, project.getLongValue("currentnode"));
        assertEquals("Terminated", project.getString("currentnodename"));
        assertEquals(1291999207766300013L, project.getJSONObject("terminalnode").getLongValue("id"));
        JSONArray lines = written(out, "src_purlistf7");
        // Two lines are written; the second, still-open one gets status H.
        assertEquals(2, lines.size());
        assertEquals("H", lines.getJSONObject(1).getString("entrystatus"));
    }

    @Test
    public void projectEndClosesTheProjectsOtherBills() throws Exception {
        JSONObject out = change("change-projectend.json", 11);
        // Project end reaches bills beyond the project itself. It closes the second contract
        // entry, sets a return amount of 200 on the payment, ends the second tender and leaves
        // exactly one invite letter written, letter 71.
        assertEquals("H", written(out, "src_contract").getJSONObject(0).getJSONArray("entryentity").getJSONObject(1).getString("entrystatus"));
        assertEquals(200, written(out, "src_payment").getJSONObject(0).getIntValue("returnamount"));
        assertEquals("E", written(out, "tnd_tenderbill").getJSONObject(1).getString("bizstatus"));
        assertEquals(71L, written(out, "tnd_inviteletter").getJSONObject(0).getLongValue("id"));
        assertEquals(1, written(out, "tnd_inviteletter").size());
        assertEquals("E", written(out, "src_memberclarify").getJSONObject(0).getString("entrystatus"));
        assertEquals("C", written(out, "src_negotiatebill").getJSONObject(0).getString("billstatus"));
        assertEquals("A", written(out, "src_demandscene").getJSONObject(0).getString("scenestatus"));
        // The demand line's project link is cleared rather than set to a new value.
        assertNull(written(out, "src_demandf7two").getJSONObject(0).get("project"));
        assertEquals("E", written(out, "src_vie_rule").getJSONObject(0).getJSONArray("turnsentity").getJSONObject(1).getString("turnsbidstatus"));
        // The second project row is the new sourcing round. Its id and bill number are copied onto
        // the project-end component, which links the two projects.
        JSONObject newProject = written(out, "src_project").getJSONObject(1);
        assertEquals("Office chairs, second round", newProject.getString("bidname"));
        assertEquals(newProject.getLongValue("id"), written(out, "src_projectend").getJSONObject(0).getLongValue("newproject"));
        assertEquals(newProject.getString("billno"), written(out, "src_projectend").getJSONObject(0).getString("billno"));
    }

    @Test
    public void finishedProjectCannotBeEnded() throws Exception {
        // Bill 12 targets a finished project and is refused before anything is written.
        JSONObject out = change("change-projectend.json", 12);
        assertEquals("当前项目已完成，不允许终止或废标。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void itemEndInvalidatesQuotesOfWholeItemAndOfOneSupplier() throws Exception {
        JSONObject out = change("change-materialend.json", 11);
        JSONArray lines = written(out, "src_purlistf7");
        assertEquals(3, lines.size());
        assertEquals(61L, lines.getJSONObject(0).getLongValue("id"));
        assertEquals(62L, lines.getJSONObject(1).getLongValue("id"));
        assertEquals(64L, lines.getJSONObject(2).getLongValue("id"));
        assertEquals("I", lines.getJSONObject(2).getString("entrystatus"));
        assertEquals("H", lines.getJSONObject(2).getString("entrystatus2"));
    }

    @Test
    public void decisionChangeRecalculatesAmountsFromNewQuantities() throws Exception {
        JSONObject out = change("change-decision.json", 11);
        JSONArray lines = written(out, "src_purlistf7");
        // Worked figures: a quantity of 6 gives a tax amount of 678, so 113 per unit. The second
        // line is recommended ("1") with a 40 percent share and a tax amount of 480.
        assertEquals(6, lines.getJSONObject(0).getIntValue("qty"));
        assertEquals("678", lines.getJSONObject(0).getBigDecimal("taxamount").toPlainString());
        assertEquals("1", lines.getJSONObject(1).getString("result"));
        assertEquals(40, lines.getJSONObject(1).getIntValue("orderratio"));
        assertEquals("480", lines.getJSONObject(1).getBigDecimal("taxamount").toPlainString());
    }

    @Test
    public void decisionChangeRefusesAllRowsNotRecommended() throws Exception {
        JSONObject out = change("change-decision.json", 12);
        // Bill 12 marks every row as not recommended and is refused.
        assertEquals("不能全部设置为不推荐。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void shareMethodChangeReplacesRuleRows() throws Exception {
        // Changing the share method rewrites the rule's ratio type to "2" and replaces its rows
        // with two new ones.
        JSONObject rule = written(change("change-award.json", 11), "src_project_rule").getJSONObject(0);
        assertEquals("2", rule.getString("ratiotype"));
        JSONArray rows = rule.getJSONArray("entryentity");
        assertEquals(2, rows.size());
        assertEquals(2, rows.getJSONObject(0).getIntValue("entrywinerqty"));
        assertEquals(100, rows.getJSONObject(1).getIntValue("orderratio01"));
    }

    @Test
    public void winnerCountChangeUpdatesProjectRule() throws Exception {
        // Bill 12 sets the winner count to 2 and the bidder count to 4 on the project rule.
        JSONObject rule = written(change("change-award.json", 12), "src_project_rule").getJSONObject(0);
        assertEquals(2, rule.getIntValue("winerqty"));
        assertEquals(4, rule.getIntValue("biderqty"));
    }

    @Test
    public void awardChangesAreRefusedWhileTheDecisionIsInTheWrongStatus() throws Exception {
        JSONObject out = change("change-award.json", 15);
        // Bill 15 is refused because the decision bill is not audited.
        assertEquals("定标单未审核，不允许变更。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
        out = change("change-award.json", 16);
        // Bill 16 fails two checks, for the pre-decision and the decision. Both messages are
        // returned in that order, joined by a newline, so validation goes on after the first
        // failure.
        assertEquals("预定标单已提交或已审核，不允许变更。\n定标单已提交或已审核，不允许变更。",
                out.getJSONObject("result").getString("validateMessage"));
        assertNull(out.getJSONObject("result").get("handleSuccess"));
    }

    @Test
    public void awardChangesOfAProjectWithoutDecisionBillsAreCheckedWithoutThem() throws Exception {
        // changedCopy hands the parsed data to the lambda for editing. Here both decision arrays
        // are removed, so the project has no decision bills at all.
        String file = changedCopy("examples/data/change-award.json", data -> {
            data.remove("src_decision");
            data.remove("src_predecision");
        });
        // Without decision bills, bill 12 still applies its winner count and bill 15 still gets
        // the same refusal, so the status checks do not depend on the bills being present.
        assertEquals(2, written(SrcRunner.run("change", file, "id=12"), "src_project_rule").getJSONObject(0).getIntValue("winerqty"));
        assertEquals("定标单未审核，不允许变更。",
                SrcRunner.run("change", file, "id=15").getJSONObject("result").getString("validateMessage"));
    }

    @Test
    public void schemeChangeSetsRuleAndRecalculatesOpenedProject() throws Exception {
        // Bill 13 sets scheme 802 and win rule 812 on the rule. Because the project is already
        // opened, a recalculation log row is written too.
        JSONObject out = change("change-award.json", 13);
        JSONObject rule = written(out, "src_project_rule").getJSONObject(0);
        assertEquals(802L, rule.getLongValue("scheme"));
        assertEquals(812L, rule.getLongValue("winrule"));
        assertEquals("综合计算成功", written(out, "src_bidassess_log").getJSONObject(0).getString("remark"));
    }

    @Test
    public void shareChangeWritesNewSharesToLines() throws Exception {
        JSONObject out = change("change-award.json", 14);
        JSONArray lines = written(out, "src_purlistf7");
        // The new shares of 70 and 30 percent go onto the two lines, and one contract row is
        // written as well.
        assertEquals(70, lines.getJSONObject(0).getIntValue("orderratio"));
        assertEquals(30, lines.getJSONObject(1).getIntValue("orderratio"));
        assertEquals(1, written(out, "src_contract").size());
    }

    @Test
    public void schemeAndScorerChangeUpdatesAptitudeConfigs() throws Exception {
        // Scheme 802 and its total of 100 go onto the first aptitude config with 3 experts. The
        // second config gets two scorers and is reset to status A.
        JSONArray configs = written(change("change-bidscheme.json", 11), "src_aptitudeconfigf7");
        assertEquals(802L, configs.getJSONObject(0).getLongValue("scheme"));
        assertEquals(100, configs.getJSONObject(0).getIntValue("sumscore"));
        assertEquals(3, configs.getJSONObject(0).getIntValue("expertcount"));
        assertEquals(2, configs.getJSONObject(1).getJSONArray("scorer").size());
        assertEquals("A", configs.getJSONObject(1).getString("entrystatus"));
    }

    @Test
    public void schemeChangeWithoutNewSchemeOrScorerIsRefused() throws Exception {
        // Bill 12 neither changes the scheme nor adds scorers, so the no-change validator refuses
        // it.
        JSONObject out = change("change-bidscheme.json", 12);
        assertEquals("变更单没有变化，不允许提交。", out.getJSONObject("result").getString("validateMessage"));
    }

    @Test
    public void retenderReopensBothTendersForAnotherRound() throws Exception {
        JSONObject out = change("change-retender.json", 11);
        // Both tenders are returned. The second is numbered 2 for the new round and is open for
        // quoting.
        JSONArray tenders = written(out, "tnd_tenderbill");
        assertEquals(2, tenders.size());
        assertEquals(2, tenders.getJSONObject(1).getIntValue("number"));
        assertTrue(tenders.getJSONObject(1).getBooleanValue("isquote"));
        // The first tender's deadline and the project base's stop-bid date both become 2030-01-15
        // 10:00:00.
        assertEquals("2030-01-15 10:00:00", tenders.getJSONObject(0).getString("deadline"));
        // the returned tenders are unaudited (the tender module's unaudit step)
        assertEquals("A", tenders.getJSONObject(0).getString("billstatus"));
        // Both tenders end in status A, like the first one.
        assertEquals("A", tenders.getJSONObject(1).getString("billstatus"));
        assertEquals("2030-01-15 10:00:00", written(out, "src_project_base").getJSONObject(0).getString("stopbiddate"));
    }

    @Test
    public void retenderOfTheTechnicalBidResetsOpeningAndScoring() throws Exception {
        JSONObject out = change("change-retender.json", 11);
        // Returning the technical bid sets the open status back to "1". It rewrites one opening
        // package row, clears the bid push flag of the second opening supplier, ends the second
        // score task and resets config and assessment to A.
        assertEquals("1", written(out, "src_project").getJSONObject(0).getString("openstatus"));
        assertEquals(1, written(out, "src_bidopenpackage").size());
        assertEquals("0", written(out, "src_bidopensupplier").getJSONObject(1).getString("isbidpush"));
        assertEquals("E", written(out, "src_scoretask").getJSONObject(1).getString("bizstatus"));
        assertEquals("A", written(out, "src_aptitudeconfigf7").getJSONObject(0).getString("entrystatus"));
        assertEquals("A", written(out, "src_bidassess").getJSONObject(0).getString("billstatus"));
        // Technical assessment 39 and one decision-sum supplier row are deleted.
        assertEquals(39L, out.getJSONObject("deleted").getJSONArray("src_bidassess_tec").getJSONObject(0).getLongValue("id"));
        assertEquals(1, out.getJSONObject("deleted").getJSONArray("src_decisionsum_sup").size());
    }

    @Test
    public void retenderWithSameTenderTwiceIsRefused() throws Exception {
        // Bill 12 lists the same tender twice. The message names the rows as 1 and 2, counting
        // from one.
        JSONObject out = change("change-retender.json", 12);
        assertEquals("分录第1行与第2行数据重复。", out.getJSONObject("result").getString("validateMessage"));
    }

    @Test
    public void feeChangeByPackageRebuildsPaymentLines() throws Exception {
        JSONObject out = change("change-feeconfig.json", 11);
        // The two old payment rows are deleted and two new ones written: 300 for the first package
        // and 500 for package 32.
        assertEquals(2, out.getJSONObject("deleted").getJSONArray("src_payment").size());
        JSONArray payments = written(out, "src_payment");
        assertEquals(2, payments.size());
        assertEquals(300, payments.getJSONObject(0).getIntValue("feeamount"));
        assertEquals(32L, payments.getJSONObject(1).getJSONObject("package").getLongValue("id"));
        assertEquals(500, payments.getJSONObject(1).getIntValue("feeamount"));
    }

    @Test
    public void itemInfoChangeRewritesQuoteAndContractLines() throws Exception {
        JSONObject out = change("change-material.json", 11);
        // Both lines are rewritten. The second gets material 502 and its new name, the first a
        // price2 of 0, and the contract entry follows with material 502.
        JSONArray lines = written(out, "src_purlistf7");
        assertEquals(2, lines.size());
        assertEquals(502L, lines.getJSONObject(1).getLongValue("material"));
        assertEquals("Ergonomic office chair", lines.getJSONObject(1).getString("materialnane"));
        assertEquals(0, lines.getJSONObject(0).getIntValue("price2"));
        assertEquals(502L, written(out, "src_contractentry").getJSONObject(0).getLongValue("material"));
    }

    @Test
    public void categoryChangeSetsNewCategoryOnItemLines() throws Exception {
        JSONObject out = change("change-material.json", 12);
        // Bill 12 sets category 552 on both the item line and the contract entry.
        assertEquals(552L, written(out, "src_purlistf7").getJSONObject(0).getLongValue("category"));
        assertEquals(552L, written(out, "src_contractentry").getJSONObject(0).getLongValue("category"));
    }

    @Test
    public void projectInfoChangeRenamesProject() throws Exception {
        JSONObject out = change("change-projectinfo.json", 11);
        // Bill 11 writes only the new project name checked here.
        assertEquals("Office chairs and desks 2026", written(out, "src_project").getJSONObject(0).getString("bidname"));
    }

    @Test
    public void memberChangeReplacesCreatorAndOneMember() throws Exception {
        JSONObject out = change("change-projectinfo.json", 12);
        // Bill 12 puts person 92 in as creator and as the first member, with the new position. The
        // second member becomes person 93.
        assertEquals(92L, written(out, "src_project").getJSONObject(0).getJSONObject("projectcreator").getLongValue("id"));
        JSONArray members = written(out, "src_project_man").getJSONObject(0).getJSONArray("entryentity");
        assertEquals(92L, members.getJSONObject(0).getJSONObject("bidder").getLongValue("id"));
        assertEquals("Senior buyer", members.getJSONObject(0).getString("position"));
        assertEquals(93L, members.getJSONObject(1).getJSONObject("bidder").getLongValue("id"));
    }

    @Test
    public void negotiationDeadlineMovesQuotesOfItsRoundOnly() throws Exception {
        JSONObject out = change("change-negotiate.json", 11);
        // The negotiation's new deadline, 2030-01-20 10:00:00, is copied onto the quote of its
        // round and onto the project's stop-bid date.
        assertEquals("2030-01-20 10:00:00", written(out, "src_negotiatebill").getJSONObject(0).getString("deadline"));
        JSONArray quotes = written(out, "tnd_quotebill");
        // Two quotes are written, and the second, id 92, is the one checked for the new deadline.
        assertEquals(2, quotes.size());
        assertEquals(92L, quotes.getJSONObject(1).getLongValue("id"));
        assertEquals("2030-01-20 10:00:00", quotes.getJSONObject(1).getString("deadline"));
        assertEquals("2030-01-20 10:00:00", written(out, "src_projectf7").getJSONObject(0).getString("stopbiddate"));
    }

    @Test
    public void negotiationEndClosesNegotiationAndQuotes() throws Exception {
        JSONObject out = change("change-negotiate.json", 12);
        JSONObject negotiation = written(out, "src_negotiatebill").getJSONObject(0);
        // Ending the negotiation sets its status to D and its opened flag to "1", and closes its
        // quote with status C.
        assertEquals("D", negotiation.getString("bizstatus"));
        assertEquals("1", negotiation.getString("isquotebidopen"));
        assertEquals("C", written(out, "tnd_quotebill").getJSONObject(0).getString("billstatus"));
    }

    @Test
    public void openedNegotiationDeadlineCannotChange() throws Exception {
        // Bill 13 targets a negotiation that is already opened, so the deadline change is refused.
        JSONObject out = change("change-negotiate.json", 13);
        assertEquals("该议价单已开标，不允许进行变更。", out.getJSONObject("result").getString("validateMessage"));
    }

    @Test
    public void batchDecisionAuditDecidesLinesAndAuditsDecision() throws Exception {
        // The extra "opkey=audit" argument picks the audit path. The second line is decided and
        // the decision bill goes to C.
        JSONObject out = SrcRunner.run("change", "examples/data/change-batchdecision.json", "id=11", "opkey=audit");
        JSONArray lines = written(out, "src_purlistf7");
        assertEquals(2, lines.size());
        assertTrue(lines.getJSONObject(1).getBooleanValue("isdecision"));
        assertEquals("C", written(out, "src_decision").getJSONObject(0).getString("billstatus"));
    }

    @Test
    public void batchDecisionUnauditUndecidesLineAndUnauditsDecision() throws Exception {
        // With "opkey=unaudit", only one line is written, it is undecided, and the decision
        // returns to A.
        JSONObject out = SrcRunner.run("change", "examples/data/change-batchdecision.json", "id=12", "opkey=unaudit");
        JSONArray lines = written(out, "src_purlistf7");
        assertEquals(1, lines.size());
        assertFalse(lines.getJSONObject(0).getBooleanValue("isdecision"));
        assertEquals("A", written(out, "src_decision").getJSONObject(0).getString("billstatus"));
    }

    @Test
    public void engineRunsHandlersInOrderAndNamesTheOneThatFails() throws Exception {
        // The engine case: validators pass, but a later handler fails on an empty entry.
        JSONObject out = change("change-engine.json", 11);
        JSONObject result = out.getJSONObject("result");
        assertTrue(result.getBooleanValue("validateSuccess"));
        assertFalse(result.getBooleanValue("handleSuccess"));
        // handleMessage is the failing handler's name, a colon, then its message.
        assertEquals("Replace bid documents: 变更失败，变更单分录为空。", result.getString("handleMessage"));
        // The date handler ran before the failure, and its row is still in "written".
        assertEquals("2026-04-08 10:00:00", written(out, "src_projectf7").getJSONObject(0).getString("stopbiddate"));
    }

    @Test
    public void engineRunsNoHandlerWhenALaterValidatorFails() throws Exception {
        // Bill 12 fails only at a later validator, yet no handler ran and nothing is written.
        JSONObject out = change("change-engine.json", 12);
        assertEquals("该项目供应商已投标，不允许变更招标文件。", out.getJSONObject("result").getString("validateMessage"));
        assertNull(out.getJSONObject("result").get("handleSuccess"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void autoCreatedChangeBillEndsTheSchemeItems() throws Exception {
        // The auto-create start takes "project=" instead of a bill id. It writes an audited change
        // bill (C) built from template 201, with condition 301 and a single handler, 401.
        JSONObject out = SrcRunner.run("change-auto-create", "examples/data/change-autocreate.json", "project=1");
        JSONObject bill = written(out, "src_bidchange").getJSONObject(0);
        assertEquals("C", bill.getString("billstatus"));
        assertEquals(201L, bill.getLongValue("template"));
        assertEquals(301L, bill.getJSONArray("validateentry").getJSONObject(0).getLongValue("condition"));
        assertEquals(1, bill.getJSONArray("handleentry").size());
        assertEquals(401L, bill.getJSONArray("handleentry").getJSONObject(0).getLongValue("handler"));
        JSONObject comp = written(out, "src_materialend").getJSONObject(0);
        assertEquals(612L, comp.getLongValue("scheme"));
        JSONArray rows = comp.getJSONArray("entryentity");
        assertEquals(2, rows.size());
        assertEquals(62L, rows.getJSONObject(1).getLongValue("purlist"));
    }

    @Test
    public void autoCreateReusesTheProjectsUnauditedChangeBill() throws Exception {
        // Project 2 already has unaudited bill 15, so that bill is written again. No second bill
        // is created and no item-end component is written.
        JSONObject out = SrcRunner.run("change-auto-create", "examples/data/change-autocreate.json", "project=2");
        JSONArray bills = written(out, "src_bidchange");
        assertEquals(1, bills.size());
        assertEquals(15L, bills.getJSONObject(0).getLongValue("id"));
        assertNull(out.getJSONObject("written").get("src_materialend"));
    }

    @Test
    public void projectOpensItsUnauditedChangeBill() throws Exception {
        // The "form" start runs the named page class for an "op" event on project 1. It opens the
        // project's existing unaudited bill 12 and passes org 100 along.
        JSONObject out = SrcRunner.run("form", "examples/data/change-open.json", "class=kd.scm.src.common.change.OpenChangePage",
                "entity=src_project", "id=1", "event=op", "opkey=bidchange");
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("src_bidchange", form.getString("formId"));
        assertEquals(12L, form.getLongValue("pkId"));
        assertEquals(100L, form.getJSONObject("customParams").getLongValue("org"));
    }

    @Test
    public void projectListOpensNewChangeBillOrRefusesASecond() throws Exception {
        // From the list, project 2 has no pending bill, so a new one opens (no pkId) with the
        // project passed as a parameter.
        JSONObject out = SrcRunner.run("form", "examples/data/change-open.json", "class=kd.scm.src.common.change.ListOpenChangePage",
                "entity=src_project", "selected=2", "event=op", "opkey=bidchange");
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertNull(form.get("pkId"));
        assertEquals(2L, form.getJSONObject("customParams").getLongValue("project"));

        out = SrcRunner.run("form", "examples/data/change-open.json", "class=kd.scm.src.common.change.ListOpenChangePage",
                "entity=src_project", "selected=1", "event=op", "opkey=bidchange");
        // Project 1 already has a pending bill, so no form opens. The refusal is the second entry
        // of "messages".
        assertTrue(out.getJSONArray("forms").isEmpty());
        assertEquals("该寻源项目已有未处理的变更单,请先处理。", out.getJSONArray("messages").getJSONObject(1).getString("message"));
    }

    @Test
    public void changeHistoryListsProjectChangesByDateWithoutBatchDecisions() throws Exception {
        // The "change-query" start lists project 1's changes in date order. Two rows remain once
        // batch decisions are left out, and the project name is returned beside them.
        JSONObject out = SrcRunner.run("change-query", "examples/data/change-open.json", "entity=src_project", "id=1");
        JSONArray rows = out.getJSONObject("result").getJSONArray("entryentity");
        assertEquals(2, rows.size());
        assertEquals("CHG-011", rows.getJSONObject(0).getString("billno"));
        assertEquals(12L, rows.getJSONObject(1).getLongValue("billid"));
        assertEquals("Office chairs 2026", out.getJSONObject("result").getString("bidname"));
    }

    @Test
    public void changeHistoryLinkOpensBillOnlyWithPermission() throws Exception {
        // "row=1" counts from zero. It opens bill 12, the billid of rows[1] in the history case
        // above, in VIEW status.
        JSONObject out = SrcRunner.run("change-query", "examples/data/change-open.json", "entity=src_project", "id=1",
                "event=link", "field=billno", "row=1");
        assertEquals(12L, out.getJSONArray("forms").getJSONObject(0).getLongValue("pkId"));
        assertEquals("VIEW", out.getJSONArray("forms").getJSONObject(0).getString("billStatus"));

        out = SrcRunner.run("change-query", "examples/data/change-open.json", "entity=src_project", "id=1",
                "event=link", "field=billno", "row=1", "user=2");
        assertTrue(out.getJSONArray("forms").isEmpty());
        assertEquals("无“项目变更”的新增权限，请联系管理员。", out.getJSONArray("messages").getJSONObject(0).getString("message"));
    }

    @Test
    public void demandQuantityChangeScalesAmountsAndSums() throws Exception {
        JSONObject out = change("change-demandqty.json", 11);
        JSONObject line = written(out, "src_demandf7two").getJSONObject(0);
        // Worked figures: a quantity of 6 gives an amount of 600, so 100 per unit. The demand's
        // tax sum becomes 1130, its scene amount 1000, which the project row shares, and the quote
        // line's tax amount becomes 678.
        assertEquals(6, line.getIntValue("qty"));
        assertEquals("600", line.getBigDecimal("amount").toPlainString());
        JSONObject demand = written(out, "src_demand").getJSONObject(0);
        assertEquals("1130", demand.getBigDecimal("sumtaxamount").toPlainString());
        assertEquals("1000", demand.getJSONArray("entry").getJSONObject(0).getBigDecimal("sceneamount").toPlainString());
        assertEquals("1000", written(out, "src_projectf7").getJSONObject(0).getBigDecimal("sceneamount").toPlainString());
        assertEquals("678", written(out, "src_purlistf7").getJSONObject(0).getBigDecimal("taxamount").toPlainString());
    }

    @Test
    public void changesWithNothingToApplyAreRefusedByTheirValidators() throws Exception {
        // Supplier bill 12 has an empty supplier entry, and project-info bill 13 changes nothing;
        // each is refused by its own validator.
        assertEquals("供应商分录不能为空。", change("change-supplier.json", 12).getJSONObject("result").getString("validateMessage"));
        assertEquals("变更单没有变化，不允许提交。", change("change-projectinfo.json", 13).getJSONObject("result").getString("validateMessage"));
    }

    @Test
    public void feeChangeOnProjectWithoutFeeSettingsIsRefused() throws Exception {
        // Bill 12's project has no fee-settings component, so it is refused before anything is
        // written.
        JSONObject out = change("change-feeconfig.json", 12);
        assertEquals("本项目没有收费设置组件，不能进行收费设置变更。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void itemEndWithSameSupplierAndItemTwiceIsRefused() throws Exception {
        // Bill 12 has the same supplier and item on two rows and gets the duplicate-row refusal.
        JSONObject out = change("change-materialend.json", 12);
        assertEquals("分录第1行与第2行数据重复。", out.getJSONObject("result").getString("validateMessage"));
    }

    @Test
    public void itemReSourcedWithoutSourcingFlowIsRefused() throws Exception {
        // Bill 14 switches on re-sourcing for row 1 but gives no sourcing flow.
        JSONObject out = change("change-materialend.json", 14);
        assertEquals("第1行分录标的开启了“是否重新寻源”按钮，寻源流程不允许为空。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void batchDecisionWithoutOperationDecidesLinesButLeavesDecision() throws Exception {
        // With no opkey, the lines are still decided but no decision bill is written.
        JSONObject out = change("change-batchdecision.json", 11);
        assertEquals(2, written(out, "src_purlistf7").size());
        assertNull(out.getJSONObject("written").get("src_decision"));
    }

    @Test
    public void bidDocChangeWithOnlyANewNameIsRefused() throws Exception {
        // A bid-doc change that only renames counts as no change.
        JSONObject out = change("change-biddoc.json", 12);
        assertEquals("变更单没有变化，不允许提交。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void dateChangeAfterBidsAreOpenedIsRefused() throws Exception {
        // Bill 12 comes after the technical bid is opened and is refused.
        JSONObject out = change("change-date.json", 12);
        assertEquals("项目已开技术标，不允许变更。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void dateChangeValidatorsRefuseLateOrMisorderedDates() throws Exception {
        // The date messages embed the dates they compare: a stop date already passed, a stop date
        // after the expected opening, an aptitude deadline after the stop date, and a stop date
        // after the auction start.
        assertEquals("投标截止时间(2026-03-01 10:00:00)已过，不允许进行变更。",
                change("change-date.json", 13).getJSONObject("result").getString("validateMessage"));
        assertEquals("投标截止时间(2030-04-10 10:00:00)不能晚于预计开标时间(2030-04-09 10:00:00)，请重新设置。",
                change("change-date.json", 14).getJSONObject("result").getString("validateMessage"));
        assertEquals("资审截止时间(2030-04-05 10:00:00)不能晚于投标截止时间(2030-04-01 10:00:00)，请重新设置。",
                change("change-date.json", 15).getJSONObject("result").getString("validateMessage"));
        JSONObject out = change("change-date.json", 16);
        assertEquals("投标截止时间(2030-04-01 10:00:00)不能晚于预计竞价开始时间(2030-03-30 10:00:00)，请重新设置。",
                out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void bidDocChangeOfAnOpenedProjectIsRefused() throws Exception {
        // Bill 13 targets a project that is already opened, so the bid documents cannot change.
        JSONObject out = change("change-biddoc.json", 13);
        assertEquals("该项目已开标，不允许变更招标文件。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void addedSupplierGetsTenderBillOpenControlTasksAndAptitudeTask() throws Exception {
        JSONObject out = change("change-supplier.json", 11);
        // Adding the supplier also makes a tender bill for package 31, opening and encryption
        // control rows and an aptitude score task for supplier 72. handleMessage carries the
        // aptitude task's success text.
        assertEquals("发布资审协同任务成功。", out.getJSONObject("result").getString("handleMessage"));
        JSONArray tenders = written(out, "tnd_tenderbill");
        assertEquals(1, tenders.size());
        assertEquals(72L, tenders.getJSONObject(0).getJSONObject("supplier").getLongValue("id"));
        assertEquals(31L, tenders.getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).getJSONObject("package").getLongValue("id"));
        assertEquals(9L, written(out, "pds_bidopendetail").getJSONObject(0).getJSONObject("bidder").getLongValue("id"));
        assertEquals(12L, written(out, "pds_encryptdetail").getJSONObject(0).getJSONObject("bidder").getLongValue("id"));
        JSONObject task = written(out, "src_scoretask").getJSONObject(0);
        assertEquals(72L, task.getLongValue("supplier"));
        assertTrue(task.getBooleanValue("isaptitude"));
    }

    @Test
    public void packageAddingOnAFlowWithoutPublishOnEnrolmentIsRefused() throws Exception {
        // Bill 14 adds a package on a flow where suppliers cannot bid right after enrolling.
        JSONObject out = change("change-supplier.json", 14);
        assertEquals("该项目不是报名后即可投标，不允许供应商补充标段。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void supplierInvalidationOfAnOpenedPackageOrAfterAnAuditedDecisionIsRefused() throws Exception {
        // Bill 13 would drop an already opened package, named in the message. Bill 14 comes after
        // an audited decision.
        JSONObject out = change("change-invalid.json", 13);
        assertEquals("标段Desks已开标,不允许弃标段。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
        assertEquals("该项目的定标单已审核，请先反审核定标单，再进行废标处理。",
                change("change-invalid.json", 14).getJSONObject("result").getString("validateMessage"));
    }

    @Test
    public void projectEndWithSameNumberCopiesTheProjectAndItsComponentsUnderANewVersion() throws Exception {
        // Bill 13 keeps the bill number P-003 and copies the project as version 2, with the new
        // name and tax type. The package entries go under the new id and the rule keeps win count
        // 2.
        JSONObject out = change("change-projectend.json", 13);
        JSONObject project = written(out, "src_project").getJSONObject(0);
        assertEquals("P-003", project.getString("billno"));
        assertEquals(2, project.getIntValue("version"));
        assertEquals("Lamps, again", project.getString("bidname"));
        assertEquals("2", project.getString("taxtype"));
        assertEquals(project.getLongValue("id"), written(out, "src_projectend").getJSONObject(0).getLongValue("newproject"));
        JSONObject packages = written(out, "src_projectpackage").getJSONObject(0);
        assertEquals(project.getLongValue("id"), packages.getLongValue("parentid"));
        assertEquals("Floor lamps", packages.getJSONArray("entryentity").getJSONObject(1).getString("packagename"));
        assertEquals(2, written(out, "src_project_rule").getJSONObject(0).getIntValue("winnum"));
        // a template without the package row: the package is still copied first, the rule under its own key
        out = SrcRunner.run("change", replacedCopy("examples/data/change-projectend.json",
                "{\"id\": 3001, \"tmp_bizobject\": \"src_projectpackage\"}, ", ""), "id=13");
        assertEquals(2, written(out, "src_projectpackage").getJSONObject(0).getJSONArray("entryentity").size());
        assertEquals(2, written(out, "src_project_rule").getJSONObject(0).getIntValue("winnum"));
    }

    @Test
    public void projectEndIsRefusedWithoutNewSourcingInApprovalOrAfterContractPush() throws Exception {
        // Three refusals: re-sourcing without a new flow and name, a project still in workflow
        // approval, and a project already pushed to contracts or orders.
        JSONObject out = change("change-projectend.json", 14);
        assertEquals("重新寻源时，新寻源流程、新寻源名称不能为空。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
        assertEquals("本项目正在工作流审批中，请撤销或完成审批后再终止项目。",
                change("change-projectend.json", 15).getJSONObject("result").getString("validateMessage"));
        assertEquals("该项目已经下推采购合同/采购订单/价目表/货源清单/协议签订，不允许进行此操作。",
                change("change-projectend.json", 16).getJSONObject("result").getString("validateMessage"));
    }

    @Test
    public void itemEndOfEveryRemainingItemIsRefused() throws Exception {
        // Bill 15 would end every remaining item, so it is refused.
        JSONObject out = change("change-materialend.json", 15);
        assertEquals("本项目所有标的均要被流标，可能导致流程无法执行，请用 项目终止/废标 进行变更。",
                out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void itemEndReturnsOneItemToItsDemandAndResourcesTheOtherInANewProject() throws Exception {
        // One item goes back to its demand: the detail returns to A with no source number and the
        // demand line gets D. The other is re-sourced as a new project holding the Desk with
        // quantity 4, and the component row is linked to it.
        JSONObject out = change("change-materialend.json", 13);
        JSONObject detail = written(out, "src_detail").getJSONObject(0);
        assertEquals("A", detail.getString("demandstatus"));
        assertNull(detail.get("sourceno"));
        assertEquals("D", written(out, "src_demandf7two").getJSONObject(0).getString("entrystatus11"));
        JSONObject project = written(out, "src_project").getJSONObject(0);
        assertEquals("Desks, new round", project.getString("bidname"));
        JSONObject items = written(out, "src_purlist_stand").getJSONObject(0);
        assertEquals(project.getLongValue("id"), items.getLongValue("parentid"));
        JSONObject item = items.getJSONArray("entryentity").getJSONObject(0);
        assertEquals("Desk", item.getString("material"));
        assertEquals(4, item.getIntValue("qty"));
        assertEquals(project.getLongValue("id"),
                written(out, "src_materialend").getJSONObject(0).getJSONArray("entryentity").getJSONObject(1).getLongValue("project"));
    }

    @Test
    public void retenderIsRefusedForAuctionsSubmittedDecisionsAndBusinessOnlyReturnsOutOfOrder() throws Exception {
        // Bills 13 to 15 are refused for the sourcing method, for a submitted decision, and for an
        // opening order other than technical then business.
        JSONObject out = change("change-retender.json", 13);
        assertEquals("寻源方式必须为“招标/自主招标/定向招标/比选”，才允许退回重新投标。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
        assertEquals("本项目定标单已提交或已审核，不允许退回重新投标。",
                change("change-retender.json", 14).getJSONObject("result").getString("validateMessage"));
        assertEquals("开标顺序为先开技术后开商务，才允许退回重新投标。",
                change("change-retender.json", 15).getJSONObject("result").getString("validateMessage"));
    }
}
