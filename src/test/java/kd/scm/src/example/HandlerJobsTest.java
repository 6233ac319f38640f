package kd.scm.src.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * F1: the matching-scheme filter; H1, H2: the purchase-list handlers and the other handlers.
 */
public class HandlerJobsTest {

    private static final String SCHEME = "examples/data/filter-scheme.json";

    @Test
    public void ruleTabPicksTheBestMatchingSchemeOfItsProject() throws Exception {
        JSONObject result = SrcRunner.run("scheme-filter", SCHEME, "entity=src_project_rule", "id=1", "project=1")
                .getJSONObject("result");
        // 53 has another sum type, 54 a price with tax; of 51 and 52 (same match) 52 has the lower priority
        assertEquals(52L, result.getLongValue("scheme"));
        String filter = result.getString("filter");
        assertTrue(filter.contains("sumtype in [2, 3]"));
        assertTrue(filter.contains("valuefield not in [taxprice"));
        assertTrue(filter.contains("winrule = 777"));
        // without a view the tax type of the project page is not known
        assertTrue(!result.getString("projectfilter").contains("valuefield"));
    }

    @Test
    public void schemeIsClearedWhenNoSchemeMatchesTheRule() throws Exception {
        JSONObject result = SrcRunner.run("scheme-filter", SCHEME, "entity=src_project_rule", "id=2", "project=1")
                .getJSONObject("result");
        assertTrue(result.getString("filter").contains("vietype = 3"));
        assertNull(result.get("scheme"));
    }

    private static final String PURLIST = "examples/data/handler-purlist.json";

    private static final String LIST = "kd.scm.src.common.extplugin.purlist.";

    private static final String LINK = "kd.scm.src.common.hyperlink.";

    private static JSONObject row(JSONObject out, int index) {
        return out.getJSONObject("result").getJSONArray("rows").getJSONObject(index);
    }

    @Test
    public void confirmedQuantityAndOrderRatioFollowEachOther() throws Exception {
        JSONObject cfm = SrcRunner.run("handler", PURLIST, "class=" + LIST + "SrcPurlistEntryEditHandler", "entity=src_purlist_stand",
                "id=1", "opkey=cfmqty", "entry=entryentity", "row=0");
        // 3 of 7 is 42.86 per cent
        assertEquals(new java.math.BigDecimal("42.86"), row(cfm, 0).getBigDecimal("orderratio"));
        JSONObject ratio = SrcRunner.run("handler", PURLIST, "class=" + LIST + "SrcPurlistEntryEditHandler", "entity=src_purlist_stand",
                "id=1", "opkey=orderratio", "entry=entryentity", "row=1");
        // 50 per cent of 7 kg at the unit's 2 places
        assertEquals(new java.math.BigDecimal("3.50"), row(ratio, 1).getBigDecimal("cfmqty"));
    }

    @Test
    public void editableFieldsAreWrittenBackToTheSourceLines() throws Exception {
        JSONObject out = SrcRunner.run("handler", PURLIST, "class=" + LIST + "SrcPurlistWriteBackSrcEntryPlugin",
                "entity=src_purlist_stand", "id=1");
        com.alibaba.fastjson.JSONArray lines = out.getJSONObject("written").getJSONArray("src_purlistf7");
        assertEquals(2, lines.size());
        JSONObject first = lines.getJSONObject(0);
        assertEquals(0, new java.math.BigDecimal("9.5").compareTo(first.getBigDecimal("price")));
        // the calculated fields go with the editable price
        assertEquals(0, new java.math.BigDecimal("66.5").compareTo(first.getBigDecimal("amount")));
        assertEquals("best offer", first.getString("note"));
    }

    @Test
    public void writeBackStopsOnDuplicateMaterialOfOneSupplier() {
        Exception error = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> SrcRunner.run("handler", PURLIST,
                "class=" + LIST + "SrcPurlistWriteBackSrcEntryPlugin", "entity=src_purlist_stand", "id=2"));
        assertEquals("供应商(Supplier One)存在重复的物料(Bolt)。", error.getMessage());
    }

    @Test
    public void purchaseListMustInputSkipsDiscardedLines() throws Exception {
        JSONObject result = SrcRunner.run("mustinput", PURLIST, "config=602", "entity=src_purlist_stand", "id=3",
                "must.entryentity.price=单价").getJSONObject("result");
        assertEquals(Boolean.FALSE, result.getBoolean("succed"));
        assertEquals("第1行单价不能为空。\r\n第3行单价不能为空。\r\n", result.getString("message"));
    }

    @Test
    public void onlineBidOpeningNeedsNoBidAttachment() throws Exception {
        JSONObject result = SrcRunner.run("mustinput", PURLIST, "config=603", "entity=src_bidopen_config", "id=1",
                "must.entryentity.bidattach=投标附件", "must.entryentity.scorer=评分人").getJSONObject("result");
        assertEquals("第1行评分人不能为空。\r\n", result.getString("message"));
    }

    @Test
    public void hyperlinksOpenThePagesOfTheClickedLine() throws Exception {
        String[] line = {"entity=src_purlist_stand", "id=1", "parent=src_project:1", "entry=entryentity", "row=1"};
        JSONObject history = link("SrcPurListHyperlinkHandler", "link=price14", line);
        assertEquals("src_analysetool", history.getString("formId"));
        assertEquals("locprice,quotedate", history.getJSONObject("params").getString("orderby"));
        assertEquals(302L, history.getJSONObject("params").getLongValue("materialid"));
        JSONObject change = link("SrcPurListHyperlinkHandler2", "link=price", line);
        assertEquals("src_decisionchgf7", change.getString("formId"));
        assertEquals(112L, change.getJSONObject("params").getLongValue("purlistid"));
        JSONObject material = link("SrcPurListHyperlinkMaterialName", "link=materialnane", line);
        assertEquals("src_purlistedit", material.getString("formId"));
        assertEquals("Nut", material.getJSONObject("params").getString("materialnane"));
        JSONObject cost = link("SrcPurListHyperlinkCostDetail", "link=costdetail", line);
        assertEquals(12L, cost.getJSONObject("params").getLongValue("billid"));
    }

    private static JSONObject link(String handler, String field, String[] line) throws Exception {
        String[] args = new String[line.length + 4];
        args[0] = "handler";
        args[1] = PURLIST;
        args[2] = "class=" + LINK + handler;
        args[3] = field;
        System.arraycopy(line, 0, args, 4, line.length);
        return SrcRunner.run(args).getJSONArray("messages").getJSONObject(0);
    }
}
