package kd.scm.src.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * K1-K5: contract lines on decision audit and unaudit, the pushed-downstream check, the contract
 * form helpers and the external-system contract handlers.
 */
public class ContractJobsTest {

    private static final String ENTRY = "examples/data/contract-entry.json";

    private static final String UNAUDIT = "examples/data/contract-unaudit.json";

    @Test
    public void decisionAuditCreatesContractLinesOfWonLinesNotYetOnContract() throws Exception {
        JSONObject out = SrcRunner.run("contract-create", ENTRY, "entity=src_decision", "id=1", "project=1", "opkey=audit");
        JSONObject written = out.getJSONObject("written");
        JSONArray entries = written.getJSONArray("src_contractentry");
        // line 13 lost (result 3), line 14 is already on the contract
        assertEquals(2, entries.size());
        assertEquals(11L, entries.getJSONObject(0).getLongValue("id"));
        assertEquals(12L, entries.getJSONObject(1).getLongValue("id"));
        assertEquals(2, written.getJSONArray("src_contract_tiered").size());
        assertEquals(2, written.getJSONArray("src_contractitem").size());
        assertEquals(2, written.getJSONArray("src_decisionsumsup2").size());
        assertEquals(2, written.getJSONArray("bos_attachment").size());
        assertEquals("C", written.getJSONArray("src_contract").getJSONObject(0).getString("billstatus"));
    }

    @Test
    public void contractLinePriceIsDividedByUnitRate() throws Exception {
        JSONObject out = SrcRunner.run("contract-create", ENTRY, "entity=src_decision", "id=1", "project=1", "opkey=audit");
        JSONObject line = out.getJSONObject("written").getJSONArray("src_contractentry").getJSONObject(0);
        // price 100 and tax price 113 at unit rate 3
        assertEquals(0, new BigDecimal("33.333333").compareTo(line.getBigDecimal("price")));
        assertEquals(0, new BigDecimal("37.666667").compareTo(line.getBigDecimal("taxprice")));
        assertEquals(201L, line.getLongValue("bdsupplier"));
        assertEquals("Supplier One", line.getString("suppliername"));
    }

    @Test
    public void decisionSummaryCopiesOnlyRowsOfChildBills() throws Exception {
        JSONObject out = SrcRunner.run("contract-create", ENTRY, "entity=src_decision", "id=1", "project=1", "opkey=audit");
        JSONArray sums = out.getJSONObject("written").getJSONArray("src_decisionsumsup2");
        assertEquals(10050, sums.getJSONObject(0).getIntValue("sumamount"));
        assertEquals(1000, sums.getJSONObject(1).getIntValue("sumamount"));
        assertEquals(1L, sums.getJSONObject(1).getLongValue("billid"));
    }

    @Test
    public void decisionUnauditRemovesUndecidedContractLinesAndUnauditsContract() throws Exception {
        JSONObject out = SrcRunner.run("contract-delete", UNAUDIT, "entity=src_decision", "id=1", "project=1", "opkey=unaudit");
        JSONObject deleted = out.getJSONObject("deleted");
        // line 12 is still decided and keeps its contract line and tier
        assertEquals(1, deleted.getJSONArray("src_contractentry").size());
        assertEquals(11L, deleted.getJSONArray("src_contractentry").getJSONObject(0).getLongValue("id"));
        assertEquals(41L, deleted.getJSONArray("src_contract_tiered").getJSONObject(0).getLongValue("id"));
        assertEquals(2, deleted.getJSONArray("src_contractitem").size());
        assertEquals(1, deleted.getJSONArray("src_decisionsumsup2").size());
        JSONObject contract = out.getJSONObject("written").getJSONArray("src_contract").getJSONObject(0);
        assertEquals("A", contract.getString("billstatus"));
        assertEquals("C", contract.getString("bizstatus"));
    }

    @Test
    public void unauditWithoutContractNodeSetsContractBackToSavedAndProcessing() throws Exception {
        JSONObject out = SrcRunner.run("contract-delete", UNAUDIT, "entity=src_decision", "id=2", "project=2", "opkey=unaudit");
        JSONObject contract = out.getJSONObject("written").getJSONArray("src_contract").getJSONObject(0);
        assertEquals("A", contract.getString("billstatus"));
        assertEquals("B", contract.getString("bizstatus"));
        JSONObject deleted = out.getJSONObject("deleted");
        assertEquals(21L, deleted.getJSONArray("src_contractentry").getJSONObject(0).getLongValue("id"));
        assertEquals(53L, deleted.getJSONArray("src_contractitem").getJSONObject(0).getLongValue("id"));
    }
}
