/*
 * Runs the matching-scheme filter, the purchase-list handlers, hyperlinks, must-input checks,
 * other handlers and data upgrades against JSON inputs, and checks their results. Most tests go
 * through the generic handler start with a class argument built from one of the package prefixes
 * below. The link and upgrade helpers assemble those arguments, and the row, scorers and message
 * helpers read parts of the returned object. Expected values are decimals, id lists and message
 * strings taken from the fixed inputs.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * F1: the matching-scheme filter; H1, H2: the purchase-list handlers and the other handlers.
 */
public class HandlerJobsTest {

    private static final String SCHEME = "examples/data/filter-scheme.json";

    @Test
    public void ruleTabPicksTheBestMatchingSchemeOfItsProject() throws Exception {
        // The filter of rule 1 of project 1 returns the chosen scheme and several filter strings.
        JSONObject result = SrcRunner.run("scheme-filter", SCHEME, "entity=src_project_rule", "id=1", "project=1")
                .getJSONObject("result");
        // 53 has another sum type, 54 a price with tax; of 51 and 52 (same match) 52 has the lower priority
        assertEquals(52L, result.getLongValue("scheme"));
        // The tests match the filter only by substrings, so other terms in it do not affect them.
        String filter = result.getString("filter");
        assertTrue(filter.contains("sumtype in [2, 3]"));
        assertTrue(filter.contains("valuefield not in [taxprice"));
        assertTrue(filter.contains("winrule = 777"));
        // without a view the tax type of the project page is not known
        assertTrue(!result.getString("projectfilter").contains("valuefield"));
        // a preset scheme that matches is kept (printed as a record)
        JSONObject kept = SrcRunner.run("scheme-filter", changedCopy(SCHEME, data -> data.getJSONArray("src_project_rule")
                .getJSONObject(0).put("scheme", JSON.parseObject("{\"entity\": \"src_pattern\", \"id\": 51}"))),
                "entity=src_project_rule", "id=1", "project=1").getJSONObject("result");
        assertEquals("SCH-51", kept.getJSONObject("scheme").getString("number"));
    }

    @Test
    public void schemeIsClearedWhenNoSchemeMatchesTheRule() throws Exception {
        // Rule 2 matches no scheme: the filter still names view type 3, and the scheme key is
        // absent.
        JSONObject result = SrcRunner.run("scheme-filter", SCHEME, "entity=src_project_rule", "id=2", "project=1")
                .getJSONObject("result");
        assertTrue(result.getString("filter").contains("vietype = 3"));
        assertNull(result.get("scheme"));
    }

    private static final String PURLIST = "examples/data/handler-purlist.json";

    /**
     * Package prefix of the purchase-list handlers.
     */
    private static final String LIST = "kd.scm.src.common.extplugin.purlist.";

    /**
     * Package prefix of the hyperlink handlers, used by the link helper.
     */
    private static final String LINK = "kd.scm.src.common.hyperlink.";

    private static JSONObject row(JSONObject out, int index) {
        return out.getJSONObject("result").getJSONArray("rows").getJSONObject(index);
    }

    @Test
    public void confirmedQuantityAndOrderRatioFollowEachOther() throws Exception {
        // opkey=cfmqty recalculates the order ratio of row 0 from its confirmed quantity.
        JSONObject cfm = SrcRunner.run("handler", PURLIST, "class=" + LIST + "SrcPurlistEntryEditHandler", "entity=src_purlist_stand",
                "id=1", "opkey=cfmqty", "entry=entryentity", "row=0");
        // 3 of 7 is 42.86 per cent
        assertEquals(new java.math.BigDecimal("42.86"), row(cfm, 0).getBigDecimal("orderratio"));
        // opkey=orderratio works the other way, setting the confirmed quantity of row 1 from its
        // ratio.
        JSONObject ratio = SrcRunner.run("handler", PURLIST, "class=" + LIST + "SrcPurlistEntryEditHandler", "entity=src_purlist_stand",
                "id=1", "opkey=orderratio", "entry=entryentity", "row=1");
        // 50 per cent of 7 kg at the unit's 2 places
        assertEquals(new java.math.BigDecimal("3.5"), row(ratio, 1).getBigDecimal("cfmqty"));
    }

    @Test
    public void editableFieldsAreWrittenBackToTheSourceLines() throws Exception {
        // Writing back bill 1 updates its two source lines in src_purlistf7.
        JSONObject out = SrcRunner.run("handler", PURLIST, "class=" + LIST + "SrcPurlistWriteBackSrcEntryPlugin",
                "entity=src_purlist_stand", "id=1");
        com.alibaba.fastjson.JSONArray lines = written(out, "src_purlistf7");
        assertEquals(2, lines.size());
        JSONObject first = lines.getJSONObject(0);
        // compareTo is used so that a scale difference such as 9.50 against 9.5 does not fail. The
        // amount 66.5 is 9.5 × 7.
        assertEquals(0, new java.math.BigDecimal("9.5").compareTo(first.getBigDecimal("price")));
        // the calculated fields go with the editable price
        assertEquals(0, new java.math.BigDecimal("66.5").compareTo(first.getBigDecimal("amount")));
        assertEquals("best offer", first.getString("note"));
    }

    @Test
    public void writeBackStopsOnDuplicateMaterialOfOneSupplier() {
        // Bill 2 holds the same material twice for one supplier; the handler throws, and the
        // message names both the supplier and the material.
        Exception error = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> SrcRunner.run("handler", PURLIST,
                "class=" + LIST + "SrcPurlistWriteBackSrcEntryPlugin", "entity=src_purlist_stand", "id=2"));
        assertEquals("供应商(Supplier One)存在重复的物料(Bolt)。", error.getMessage());
    }

    @Test
    public void purchaseListMustInputSkipsDiscardedLines() throws Exception {
        // config selects the must-input configuration, and each must.entry.field=label argument
        // adds a required field with the label used in messages. Every message line, the last
        // included, ends in \r\n.
        JSONObject result = SrcRunner.run("mustinput", PURLIST, "config=602", "entity=src_purlist_stand", "id=3",
                "must.entryentity.price=单价").getJSONObject("result");
        assertEquals(Boolean.FALSE, result.getBoolean("succed"));
        assertEquals("第1行单价不能为空。\r\n第3行单价不能为空。\r\n", result.getString("message"));
    }

    @Test
    public void onlineBidOpeningNeedsNoBidAttachment() throws Exception {
        // Config 603 is an online bid opening, so the required bid attachment is not reported and
        // only the scorer is.
        JSONObject result = SrcRunner.run("mustinput", PURLIST, "config=603", "entity=src_bidopen_config", "id=1",
                "must.entryentity.bidattach=投标附件", "must.entryentity.scorer=评分人").getJSONObject("result");
        assertEquals("第1行评分人不能为空。\r\n", result.getString("message"));
    }

    @Test
    public void hyperlinksOpenThePagesOfTheClickedLine() throws Exception {
        // The shared arguments select row 1 of entryentity on bill 1, opened under project 1.
        String[] line = {"entity=src_purlist_stand", "id=1", "parent=src_project:1", "entry=entryentity", "row=1"};
        // The price-history link opens src_analysetool, ordered by locprice then quotedate, for
        // material 302 of the clicked row.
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
        // The cost-detail link is run directly rather than through link(), because the test also
        // reads what it writes.
        JSONObject cost = SrcRunner.run("handler", PURLIST, "class=" + LINK + "SrcPurListHyperlinkCostDetail", "link=costdetail",
                "entity=src_purlist_stand", "id=1", "parent=src_project:1", "entry=entryentity", "row=1");
        // the list is not a sourcing one (issrc unset): the tender cost detail, made for the line before it opens
        assertEquals("tnd_costdetail", cost.getJSONArray("messages").getJSONObject(0).getString("formId"));
        assertEquals(12L, cost.getJSONArray("messages").getJSONObject(0).getJSONObject("params").getLongValue("billid"));
        assertEquals(12L, written(cost, "tnd_costdetail").getJSONObject(0).getJSONObject("purlist").getLongValue("id"));
    }

    /**
     * Builds handler, input, class, link field and then the line arguments, and returns the first
     * message, which describes the form to open.
     */
    private static JSONObject link(String handler, String field, String[] line) throws Exception {
        String[] args = new String[line.length + 4];
        args[0] = "handler";
        args[1] = PURLIST;
        args[2] = "class=" + LINK + handler;
        args[3] = field;
        System.arraycopy(line, 0, args, 4, line.length);
        return SrcRunner.run(args).getJSONArray("messages").getJSONObject(0);
    }

    private static final String OTHER = "examples/data/handler-other.json";

    private static final String UPGRADE = "examples/data/handler-upgrade.json";

    private static final String EXT = "class=kd.scm.src.common.extplugin.";

    /**
     * Collects fbasedataid_id from each scorers row of the first written bill and sorts them, so
     * row order does not matter.
     */
    private static java.util.List<Long> scorers(JSONObject out, String entity) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (Object row : written(out, entity).getJSONObject(0).getJSONArray("scorers")) {
            ids.add(((JSONObject) row).getLongValue("fbasedataid_id"));
        }
        ids.sort(null);
        return ids;
    }

    @Test
    public void validScorersAreTheScorersOfScoredTasksOfTheBillsIndexTypes() throws Exception {
        // expert 23 scored an aptitude index (4) and an unfinished task only; 21 twice
        JSONObject assess = SrcRunner.run("handler", OTHER, EXT + "SrcValidScorerHandler", "entity=src_bidassess", "id=1");
        // Expert 21 scored twice but appears once, so duplicates are merged.
        assertEquals(java.util.Arrays.asList(21L), scorers(assess, "src_bidassess"));
        JSONObject compare = SrcRunner.run("handler", OTHER, EXT + "SrcValidScorerHandler", "entity=src_compare", "id=1");
        assertEquals(java.util.Arrays.asList(22L), scorers(compare, "src_compare"));
    }

    @Test
    public void manageTypesOfferedFollowTheFlowAndSourceType() throws Exception {
        // field names the field whose offered values are returned under the same key.
        JSONObject bid = SrcRunner.run("handler", OTHER, EXT + "project.SrProjectManagetypeHandler", "entity=src_project", "id=1",
                "field=managetype").getJSONObject("result");
        // The bid flow of project 1 offers three manage types, and the inquiry flow of project 2
        // offers only two.
        assertEquals(java.util.Arrays.asList("1", "2", "3"), bid.getJSONArray("managetype").toJavaList(String.class));
        JSONObject inquiry = SrcRunner.run("handler", OTHER, EXT + "project.SrProjectManagetypeHandler", "entity=src_project", "id=2",
                "field=managetype").getJSONObject("result");
        assertEquals(java.util.Arrays.asList("1", "2"), inquiry.getJSONArray("managetype").toJavaList(String.class));
    }

    @Test
    public void projectWithoutFlowGetsTheFirstFlowOfItsScheme() throws Exception {
        JSONObject result = SrcRunner.run("handler", OTHER, EXT + "project.SrProjectSourceFlowHandler", "entity=src_project", "id=3",
                "field=srctype").getJSONObject("result");
        // flows by number descending, the disabled one left out
        assertEquals(502L, result.getLongValue("srctype"));
    }

    @Test
    public void auditedExpertRegistrationIsDispatchedToTheDataService() throws Exception {
        // The first runlog entry records the service call made for the registration.
        String call = SrcRunner.run("handler", OTHER, EXT + "expert.SrcRegExpertAuditAfterHandler", "entity=src_regexpert", "id=1")
                .getJSONObject("result").getJSONArray("runlog").getString(0);
        assertTrue(call.startsWith("service scm.pbd.PurDataHandleService.doPurDataHandle"));
        assertTrue(call.contains("taskConfigId"));
        assertTrue(call.contains("src_regexpert"));
    }

    /**
     * Runs the named dataupgrade handler on upgrade bill id.
     */
    private static JSONObject upgrade(String handler, String id) throws Exception {
        return SrcRunner.run("handler", UPGRADE, EXT + "dataupgrade." + handler, "entity=src_dataupgrade", "id=" + id);
    }

    /**
     * Returns the text of the first message; most upgrades report their counts this way.
     */
    private static String message(JSONObject out) {
        return out.getJSONArray("messages").getJSONObject(0).getString("message");
    }

    @Test
    public void dataUpgradesFillTheMissingValues() throws Exception {
        JSONObject supplier = upgrade("SrcDataUpgradeBdSupplier", "1");
        assertEquals("供应商库(bd_supplier)成功，升级成功条数：1", message(supplier));
        // The supplier upgrade fills bdsupplier 201 on the contract line.
        assertEquals(201L, written(supplier, "src_contractentry").getJSONObject(0).getLongValue("bdsupplier"));
        JSONObject exempt = upgrade("SrcDataUpgradeIsExempt", "1");
        assertEquals(2, written(exempt, "src_bidopensupplier").size());
        JSONObject manage = upgrade("SrcDataUpgradeManagetype", "1");
        assertEquals("1", written(manage, "pds_flowconfig").getJSONObject(0).getString("managetype"));
        // The creator upgrade reports two updated rows.
        assertEquals("升级创建 人成功，升级成功条数：2", message(upgrade("SrcDataUpgradeProjectCreator", "1")));
        JSONObject purlist = upgrade("SrcDataUpgradePurlistProjectId", "1");
        assertEquals(45L, written(purlist, "src_purlistf7").getJSONObject(0).getLongValue("id"));
        assertEquals(0L, written(purlist, "src_purlistf7").getJSONObject(0).getLongValue("project"));
    }

    @Test
    public void previousRoundPricesComeFromTheRoundBefore() throws Exception {
        // Worked example: row 43 takes history price 9 from the round before and first price 10,
        // and three rows are written over the two projects.
        JSONObject out = upgrade("SrcDataUpgradePreviousTurnsPrice", "1");
        assertEquals("处理成功，共处理寻源项目：2", message(out));
        com.alibaba.fastjson.JSONArray rows = written(out, "src_purlistf7");
        // Only row 43 is checked in detail; the other rows are only counted.
        for (Object item : rows) {
            JSONObject row = (JSONObject) item;
            if (row.getLongValue("id") == 43L) {
                assertEquals(0, new java.math.BigDecimal("9").compareTo(row.getBigDecimal("historyprice")));
                assertEquals(0, new java.math.BigDecimal("10").compareTo(row.getBigDecimal("firstprice")));
            }
        }
        assertEquals(3, rows.size());
    }

    @Test
    public void upgradesWithNothingToDoSaySo() throws Exception {
        // Upgrade bill 2 gives the creator upgrade nothing to do.
        assertEquals("没有查询到需要更新的数据。", message(upgrade("SrcDataUpgradeProjectCreator", "2")));
        // the zero-key upgrade reads no bill; the flows of this input hold no row keyed 0
        assertEquals("执行成功，没有需要更新的数据。", message(SrcRunner.run("handler", OTHER, EXT + "dataupgrade.SrcDataUpgradeZeroPk",
                "entity=src_project", "id=1")));
    }

    @Test
    public void entryRowsKeyedZeroTakeTheIdOfTheirBill() throws Exception {
        JSONObject out = upgrade("SrcDataUpgradeZeroPk", "1");
        // The message's detail lists each entity it changed with its count, separated by \r\n.
        JSONObject shown = out.getJSONArray("messages").getJSONObject(0);
        assertEquals("执行成功，详情如下。", shown.getString("message"));
        assertEquals("src_decision_ext:1.\r\nsrc_decision:1.", shown.getString("detail"));
        JSONObject written = out.getJSONObject("written");
        // bill 2 of src_decision keeps its row 5
        assertEquals(1, written.getJSONArray("src_decision").size());
        // In both tables the entry row keyed 0 takes the id of its bill, 1.
        assertEquals(1L, written.getJSONArray("src_decision").getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).getLongValue("id"));
        assertEquals(1L, written.getJSONArray("src_decision_ext").getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).getLongValue("id"));
    }
}
