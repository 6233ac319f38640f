/*
 * Drives the change plug-ins for award, decision, bid scheme, fee, item, demand-quantity and
 * member change bills through the change helper. The helper takes a fixture file name and the id
 * of the change bill to process. The tests then check the handle or validate message and the rows
 * written or deleted. Refusal cases also require written to stay empty, so a rejected change
 * leaves no data behind. The batch-decision cases call the runner's change start directly with
 * opkey audit or unaudit.
 */
package kd.scm.src.example;

import static kd.scm.src.example.ChangeJobsTest.change;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * X10, X11, X13-X15, X17: the change plug-ins added to the change bills of their change types.
 */
public class ChangeAwardContentJobsTest {

    @Test
    public void shareMethodAndWinnerCountChangesRecalculateTheOpenedProject() throws Exception {
        // Bills 11 and 12 of this fixture are a share-method change and a winner-count change.
        // Each handle message reports a successful recalculation, and a log row records it.
        JSONObject out = change("change-award.json", 11);
        assertEquals("定标份额分配方式--变更后处理--综合计算成功。", out.getJSONObject("result").getString("handleMessage"));
        assertEquals("综合计算成功", written(out, "src_bidassess_log").getJSONObject(0).getString("remark"));
        out = change("change-award.json", 12);
        assertEquals("中标供应商数量--变更后处理--综合计算成功。", out.getJSONObject("result").getString("handleMessage"));
        assertEquals("综合计算成功", written(out, "src_bidassess_log").getJSONObject(0).getString("remark"));
    }

    @Test
    public void schemeChangeIsRefusedWhenTheSchemeStaysTheSame() throws Exception {
        // Bill 17 names the same scheme before and after the change, so validation rejects it.
        JSONObject out = change("change-award.json", 17);
        assertEquals("推荐方案(变更后)与推荐方案(变更前)相同，不允许变更推荐方案。",
                out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void decisionChangeUpdatesTenderSumsAndResetsNotices() throws Exception {
        JSONObject out = change("change-decision.json", 11);
        JSONArray tenders = written(out, "tnd_tenderbill");
        // setScale(2) without a rounding mode throws if the sum has further non-zero decimals, so
        // the string check also pins the value to cents.
        assertEquals("678.00", tenders.getJSONObject(0).getBigDecimal("sumtaxamount").setScale(2).toPlainString());
        assertEquals("480.00", tenders.getJSONObject(1).getBigDecimal("sumtaxamount").setScale(2).toPlainString());
        JSONObject decision = written(out, "src_decision").getJSONObject(0);
        // The decision is flagged to invite again, and its win-notice flag is reset to false.
        assertEquals("1", decision.getString("isneedinvite"));
        assertFalse(decision.getBooleanValue("iswinnotice"));
        assertEquals("定标结果、份额和价格变更--变更后处理--综合计算成功。", out.getJSONObject("result").getString("handleMessage"));
    }

    @Test
    public void schemeChangeDeletesOldResultsAndOpenTasksAndResetsPushFlags() throws Exception {
        JSONObject out = change("change-bidscheme.json", 11);
        JSONObject deleted = out.getJSONObject("deleted");
        // Both old aptitude results are deleted, but only task 61 among the score tasks.
        assertEquals(2, deleted.getJSONArray("src_aptituderesultf7").size());
        JSONArray tasks = deleted.getJSONArray("src_scoretask");
        assertEquals(1, tasks.size());
        assertEquals(61L, tasks.getJSONObject(0).getLongValue("id"));
        // The push flags of the bid-opening supplier and the enrolled supplier are both set back
        // to A.
        assertEquals("A", written(out, "src_bidopensupplier").getJSONObject(0).getString("isaptpush"));
        assertEquals("A", written(out, "src_enrollsupplier").getJSONObject(0).getString("isaptpush"));
    }

    @Test
    public void schemeChangeIsRefusedAfterTheAuditLeftSavedOrAScorerScored() throws Exception {
        JSONObject out = change("change-bidscheme.json", 13);
        assertEquals("该寻源项目的资质审查为非暂存状态，不允许变更方案和评委。", out.getJSONObject("result").getString("validateMessage"));
        out = change("change-bidscheme.json", 14);
        // The expected text names the package and the aptitude in brackets and ends with a
        // newline, so it must match character for character.
        assertEquals("该寻源项目的(Tables)标段(Basic aptitude)评委已评分，不允许变更方案和评委。\n",
                out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void feeChangeIsRefusedWhenTheSettingsStayTheSame() throws Exception {
        JSONObject out = change("change-feeconfig.json", 13);
        assertEquals("收费设置数据没有变化，不允许进行变更，请修改后再提交。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void newItemOfAnItemChangeBecomesAnOriginalLine() throws Exception {
        // The new item 503 is saved as an original row (billtype 1) with purlistseq 2 and quantity
        // 4.
        JSONObject line = written(change("change-material.json", 11), "src_purlistf7_save").getJSONObject(0);
        assertEquals(503L, line.getJSONObject("material").getLongValue("id"));
        assertEquals("1", line.getString("billtype"));
        assertEquals(2, line.getIntValue("purlistseq"));
        assertEquals(4, line.getIntValue("qty"));
    }

    @Test
    public void itemChangesAreRefusedAfterAnAuditedDecisionOrWithoutProject() throws Exception {
        JSONObject out = change("change-material.json", 13);
        assertEquals("该项目已定标审核，且该寻源流程在定标后不允许再修改标的信息，所以不允许进行此操作。",
                out.getJSONObject("result").getString("validateMessage"));
        // Bill 14 has no project. Only the failed validation is checked here, not its message.
        out = change("change-material.json", 14);
        assertFalse(out.getJSONObject("result").getBooleanValue("validateSuccess"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void demandQuantityChangeIsRefusedOnceTheProjectOpenedBids() throws Exception {
        JSONObject out = change("change-demandqty.json", 12);
        assertEquals("该项目对应的寻源项目已开标，不允许变更。", out.getJSONObject("result").getString("validateMessage"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void memberChangeHandsTheOpeningTaskToTheNewMember() throws Exception {
        // Opening task 51 is handed to the new member 92, and no encryption rows are expected.
        JSONObject out = change("change-projectinfo.json", 12);
        JSONArray tasks = written(out, "pds_bidopendetail");
        assertEquals(1, tasks.size());
        assertEquals(51L, tasks.getJSONObject(0).getLongValue("id"));
        assertEquals(92L, tasks.getJSONObject(0).getJSONObject("bidder").getLongValue("id"));
        assertTrue(written(out, "pds_encryptdetail").isEmpty());
    }

    @Test
    public void batchDecisionAuditCreatesContractLinesAndPutsTheContractInProcess() throws Exception {
        // Auditing batch decision 11 writes two contract rows and moves the contract to bizstatus
        // B.
        JSONObject out = SrcRunner.run("change", "examples/data/change-batchdecision.json", "id=11", "opkey=audit");
        JSONArray entries = written(out, "src_contractentry");
        assertEquals(2, entries.size());
        assertEquals(60L, entries.getJSONObject(0).getLongValue("purlist"));
        assertEquals(72L, entries.getJSONObject(1).getLongValue("supplier"));
        assertEquals("B", written(out, "src_contract").getJSONObject(0).getString("bizstatus"));
    }

    @Test
    public void batchDecisionUnauditDeletesTheContractLineOfTheUndecidedLine() throws Exception {
        // Unauditing bill 12 deletes only contract row 64, the one for the row that is no longer
        // decided.
        JSONObject out = SrcRunner.run("change", "examples/data/change-batchdecision.json", "id=12", "opkey=unaudit");
        JSONArray deleted = out.getJSONObject("deleted").getJSONArray("src_contractentry");
        assertEquals(1, deleted.size());
        assertEquals(64L, deleted.getJSONObject(0).getLongValue("id"));
    }
}
