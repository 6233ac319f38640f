/*
 * Runs the contract jobs of the sourcing runner against fixed JSON inputs and checks what each job
 * writes, deletes, reports or returns. Each test calls SrcRunner.run with a start name, one of the
 * data files below and key=value arguments. It then reads the "written", "deleted", "result" or
 * "messages" part of the returned JSON object. The audit, unaudit, push-check, push and
 * external-system groups each use their own input file.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * K1-K5: contract lines on decision audit and unaudit, the pushed-downstream check, the contract
 * form helpers and the external-system contract handlers.
 */
public class ContractJobsTest {

    /**
     * Input for the decision-audit runs; the three audit tests below share it and all make the
     * same call.
     */
    private static final String ENTRY = "examples/data/contract-entry.json";

    /**
     * Input for the decision-unaudit runs, holding decisions 1 and 2 with their projects and
     * contract lines.
     */
    private static final String UNAUDIT = "examples/data/contract-unaudit.json";

    private static final String HASPUSH = "examples/data/contract-haspush.json";

    /**
     * Input for the push runs of contract 1, whose rows are checked for material, supplier and
     * purchase info.
     */
    private static final String PUSH = "examples/data/contract-push.json";

    /**
     * Input for the external-system handlers and the unaudit validator; contract 1 is external
     * here and contract 2 is not.
     */
    private static final String EXOSYS = "examples/data/contract-exosys.json";

    @Test
    public void decisionAuditCreatesContractLinesOfWonLinesNotYetOnContract() throws Exception {
        // The audit operation key on decision 1 of project 1 drives contract creation through the
        // contract-create start.
        JSONObject out = SrcRunner.run("contract-create", ENTRY, "entity=src_decision", "id=1", "project=1", "opkey=audit");
        JSONObject written = out.getJSONObject("written");
        JSONArray entries = written.getJSONArray("src_contractentry");
        // line 13 lost (result 3), line 14 is already on the contract
        assertEquals(2, entries.size());
        // The written lines are checked by index, so these assertions also fix their order: 11
        // before 12.
        assertEquals(11L, entries.getJSONObject(0).getLongValue("id"));
        assertEquals(12L, entries.getJSONObject(1).getLongValue("id"));
        // The tier, item, decision-summary and attachment tables each get two rows, the same count
        // as the two new lines.
        assertEquals(2, written.getJSONArray("src_contract_tiered").size());
        assertEquals(2, written.getJSONArray("src_contractitem").size());
        assertEquals(2, written.getJSONArray("src_decisionsumsup2").size());
        assertEquals(2, written.getJSONArray("bos_attachment").size());
        // After the audit run the contract header carries bill status C.
        assertEquals("C", written.getJSONArray("src_contract").getJSONObject(0).getString("billstatus"));
    }

    @Test
    public void contractLinePriceIsDividedByUnitRateAtCurrencyPricePrecision() throws Exception {
        // This is the same run as the previous test; only the first written line is inspected.
        JSONObject out = SrcRunner.run("contract-create", ENTRY, "entity=src_decision", "id=1", "project=1", "opkey=audit");
        JSONObject line = written(out, "src_contractentry").getJSONObject(0);
        // price 100 and tax price 113 at unit rate 3, to the 2 places of currency 7
        assertEquals(new BigDecimal("33.33"), line.getBigDecimal("price"));
        assertEquals(new BigDecimal("37.67"), line.getBigDecimal("taxprice"));
        // The supplier, org and supplier name on the line must match these input values.
        assertEquals(201L, line.getLongValue("bdsupplier"));
        assertEquals(100L, line.getLongValue("entry_org"));
        assertEquals("Supplier One", line.getString("suppliername"));
    }

    @Test
    public void decisionSummaryCopiesOnlyRowsOfChildBills() throws Exception {
        JSONObject out = SrcRunner.run("contract-create", ENTRY, "entity=src_decision", "id=1", "project=1", "opkey=audit");
        // The two summary rows are read by index, so their order is fixed too; the second one
        // belongs to bill 1.
        JSONArray sums = written(out, "src_decisionsumsup2");
        assertEquals(10050, sums.getJSONObject(0).getIntValue("sumamount"));
        assertEquals(1000, sums.getJSONObject(1).getIntValue("sumamount"));
        assertEquals(1L, sums.getJSONObject(1).getLongValue("billid"));
    }

    @Test
    public void decisionUnauditRemovesUndecidedContractLinesAndUnauditsContract() throws Exception {
        // Unaudit goes through the contract-delete start with the same decision and project ids as
        // the audit test, but with its own input file.
        JSONObject out = SrcRunner.run("contract-delete", UNAUDIT, "entity=src_decision", "id=1", "project=1", "opkey=unaudit");
        JSONObject deleted = out.getJSONObject("deleted");
        // line 12 is still decided and keeps its contract line and tier
        assertEquals(1, deleted.getJSONArray("src_contractentry").size());
        assertEquals(11L, deleted.getJSONArray("src_contractentry").getJSONObject(0).getLongValue("id"));
        assertEquals(41L, deleted.getJSONArray("src_contract_tiered").getJSONObject(0).getLongValue("id"));
        assertEquals(2, deleted.getJSONArray("src_contractitem").size());
        assertEquals(1, deleted.getJSONArray("src_decisionsumsup2").size());
        JSONObject contract = written(out, "src_contract").getJSONObject(0);
        // The header returns to bill status A; its business status C here differs from the B of
        // the next test.
        assertEquals("A", contract.getString("billstatus"));
        assertEquals("C", contract.getString("bizstatus"));
    }

    @Test
    public void unauditWithoutContractNodeSetsContractBackToSavedAndProcessing() throws Exception {
        // Decision 2 of project 2 has no contract node, and that changes only the business status
        // the contract gets: B instead of C.
        JSONObject out = SrcRunner.run("contract-delete", UNAUDIT, "entity=src_decision", "id=2", "project=2", "opkey=unaudit");
        JSONObject contract = written(out, "src_contract").getJSONObject(0);
        assertEquals("A", contract.getString("billstatus"));
        assertEquals("B", contract.getString("bizstatus"));
        JSONObject deleted = out.getJSONObject("deleted");
        assertEquals(21L, deleted.getJSONArray("src_contractentry").getJSONObject(0).getLongValue("id"));
        assertEquals(53L, deleted.getJSONArray("src_contractitem").getJSONObject(0).getLongValue("id"));
    }

    @Test
    public void projectWithPushedContractLineIsReportedAndFiltered() throws Exception {
        // The push check takes the project itself; its result holds a message and a scheme filter.
        JSONObject result = SrcRunner.run("contract-haspush", HASPUSH, "entity=src_project", "id=1").getJSONObject("result");
        assertEquals("该项目已经下推采购合同/采购订单/价目表/货源清单/协议签订，不允许进行此操作。", result.getString("message"));
        // The qfilter value "1" here, against "0" for project 2 in the next test, marks whether
        // the project has a pushed line.
        assertEquals("1", result.getJSONObject("schemefilter").getJSONObject("qfilter").getString("value"));
    }

    @Test
    public void projectWithoutPushGivesNoMessageAndChangeBillIsCheckedOnItsProject() throws Exception {
        JSONObject project = SrcRunner.run("contract-haspush", HASPUSH, "entity=src_project", "id=2").getJSONObject("result");
        assertNull(project.get("message"));
        assertEquals("0", project.getJSONObject("schemefilter").getJSONObject("qfilter").getString("value"));
        // Change bill 31 is checked through its project; the message is not null because that
        // project has a pushed line.
        JSONObject change = SrcRunner.run("contract-haspush", HASPUSH, "entity=src_bidchange", "id=31").getJSONObject("result");
        assertNotNull(change.get("message"));
    }

    @Test
    public void contractPushOfTickedRowCopiesOnlyThatRow() throws Exception {
        // rows=0 ticks the first contract row, and target names the downstream bill to push into.
        JSONObject out = SrcRunner.run("contract-push", PUSH, "entity=src_contract", "id=1", "rows=0", "target=pm_purorderbill");
        JSONObject result = out.getJSONObject("result");
        // push and generatevisible both come back true when the push goes ahead.
        assertEquals(Boolean.TRUE, result.getBoolean("push"));
        assertEquals(Boolean.TRUE, result.getBoolean("generatevisible"));
        // Only the ticked row reaches the order: one entry row, carrying material 301.
        JSONArray rows = written(out, "pm_purorderbill").getJSONObject(0).getJSONArray("entryentity");
        assertEquals(1, rows.size());
        assertEquals(301L, rows.getJSONObject(0).getJSONObject("material").getLongValue("id"));
    }

    @Test
    public void contractPushWithoutTickedRowsChecksEveryRowAndIsCancelled() throws Exception {
        // Without ticked rows every row is checked; each failing check reports 1-based row numbers
        // joined by commas. Here row 3 has no material, row 2 a potential supplier, and rows 2 and
        // 3 no purchase info.
        JSONObject out = SrcRunner.run("contract-push", PUSH, "entity=src_contract", "id=1", "target=pm_purorderbill");
        JSONObject result = out.getJSONObject("result");
        assertEquals("3", result.getString("emptymaterial"));
        assertEquals("2", result.getString("potentialsupplier"));
        assertEquals("2,3", result.getString("nopurchaseinfo"));
        // The failed checks set cancel, leave push unset, and nothing is written for the target
        // bill.
        assertEquals(Boolean.TRUE, result.getBoolean("cancel"));
        assertNull(result.get("push"));
        // The message uses the same "2,3" that the nopurchaseinfo value holds.
        assertEquals("第2,3行分录物料在物料采购信息中不存在，请先维护物料采购信息再下推下游单据。",
                out.getJSONArray("messages").getJSONObject(0).getString("message"));
        assertNull(out.getJSONObject("written").get("pm_purorderbill"));
    }

    @Test
    public void contractListPushChecksTheSelectedLinesInTheirOrder() throws Exception {
        JSONObject out = SrcRunner.run("contract-push", PUSH, "entity=src_contract", "id=1", "rows=0", "entries=11,12");
        // A failing check on the list path sets listcancel rather than cancel.
        assertEquals(Boolean.TRUE, out.getJSONObject("result").getBoolean("listcancel"));
        // line 12 (the second selected) has no purchase info for org 100
        assertEquals("第2行分录物料在物料采购信息中不存在，请先维护物料采购信息再下推下游单据。",
                out.getJSONArray("messages").getJSONObject(0).getString("message"));
    }

    @Test
    public void externalContractBeforeSyncMarksEarlierNodesDone() throws Exception {
        // The generic handler start loads the class named in the class argument and runs it on
        // contract 1.
        JSONObject written = SrcRunner.run("handler", EXOSYS, "class=kd.scm.src.common.extplugin.SrcContractExoSysBeforeHandler",
                "entity=src_contract", "id=1").getJSONObject("written");
        JSONObject project = written.getJSONArray("src_project").getJSONObject(0);
        // The project comes out with bill status C and business status A, and the decision with C
        // for both.
        assertEquals("C", project.getString("billstatus"));
        assertEquals("A", project.getString("bizstatus"));
        JSONObject decision = written.getJSONArray("src_decision").getJSONObject(0);
        assertEquals("C", decision.getString("billstatus"));
        assertEquals("C", decision.getString("bizstatus"));
    }

    @Test
    public void externalContractAfterSyncKeepsGivenCreatorAndFillsEmptyUsers() throws Exception {
        JSONObject written = SrcRunner.run("handler", EXOSYS, "class=kd.scm.src.common.extplugin.SrcContractExoSysAfterHandler",
                "entity=src_contract", "id=1").getJSONObject("written");
        assertEquals("C", written.getJSONArray("src_decision").getJSONObject(0).getString("bizstatus"));
        JSONObject contract = written.getJSONArray("src_contract").getJSONObject(0);
        // Creator 10 and the create time from the input are kept. The empty auditor comes out as 9
        // and an audit date is set.
        assertEquals(10L, contract.getJSONObject("creator").getLongValue("id"));
        assertEquals("2026-12-01 09:00:00", contract.getString("createtime"));
        assertEquals(9L, contract.getLongValue("auditor"));
        assertNotNull(contract.get("auditdate"));
    }

    @Test
    public void externalContractDeleteRemovesProjectNodeBills() throws Exception {
        JSONObject deleted = SrcRunner.run("handler", EXOSYS, "class=kd.scm.src.common.extplugin.SrcContractDelExoSysAfterHandler",
                "entity=src_contract", "id=1", "targets=1").getJSONObject("deleted");
        assertEquals(1L, deleted.getJSONArray("src_decision").getJSONObject(0).getLongValue("id"));
        assertEquals(1L, deleted.getJSONArray("src_contract").getJSONObject(0).getLongValue("id"));
        assertNull(deleted.get("src_project"));
    }

    @Test
    public void externalContractMayNotBeUnauditedUnlessTheOperationSkipsTheCheck() throws Exception {
        String validator = "class=kd.scm.src.common.contract.SrcContractExosysUnauditValidator";
        // Contract 1 has an external source type and fails; "succed" is the spelling of the result
        // key.
        JSONObject external = SrcRunner.run("validator", EXOSYS, validator, "entity=src_contract", "id=1").getJSONObject("result");
        assertEquals(Boolean.FALSE, external.getBoolean("succed"));
        assertEquals("来源类型是外部系统的数据，不允许反审核。", external.getString("message"));
        JSONObject skipped = SrcRunner.run("validator", EXOSYS, validator, "entity=src_contract", "id=1",
                "option.isskipsystypevalidate=true").getJSONObject("result");
        assertEquals(Boolean.TRUE, skipped.getBoolean("succed"));
        // Contract 2 is not external and passes without the option.
        JSONObject own = SrcRunner.run("validator", EXOSYS, validator, "entity=src_contract", "id=2").getJSONObject("result");
        assertEquals(Boolean.TRUE, own.getBoolean("succed"));
    }
}
