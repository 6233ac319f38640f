/*
 * Drives the runner's refer-price, notice-table, notify-supplier, bizurge, bizquery, earlywarn and
 * plugin starts over fixed example data files and checks the JSON each start returns. Every test
 * passes a start name, a data path and key=value arguments to SrcRunner.run. It then reads back
 * the result, messages, forms, written or deleted section. The stop-time test builds a changed
 * copy of the bid-opening data through JobOutput.changedCopy, so that close times lie relative to
 * the current clock. The other tests read their files unchanged.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * U1-U7: business urge reminders, business query, reference prices, notice-template tables,
 * notify supplier, early warning and supplier recommendation, through the runner's starts.
 */
public class BizJobsTest {

    @Test
    public void referPriceTakesLastAndLowestContractPriceAndOrderPricePerMaterialAndUnit() throws Exception {
        // The entity and id arguments pick the demand bill whose rows are priced, and result holds
        // one row per material and unit. This test checks the first two rows in order.
        JSONObject out = SrcRunner.run("refer-price", "examples/data/urge-referprice.json", "entity=src_demand", "id=100");
        JSONArray rows = out.getJSONArray("result");
        JSONObject steel = rows.getJSONObject(0);
        // The price fields are compared with BigDecimal.equals, which also compares scale, so a
        // value of 95.00 would not match 95.
        assertEquals(new BigDecimal("95"), steel.getBigDecimal("price12"));
        assertEquals(new BigDecimal("90"), steel.getBigDecimal("price14"));
        assertEquals(new BigDecimal("92"), steel.getBigDecimal("price2"));
        JSONObject bolt = rows.getJSONObject(1);
        assertEquals(new BigDecimal("2"), bolt.getBigDecimal("price12"));
        // get returns null for an absent key, so this asserts that the second row carries no
        // price2 at all.
        assertNull(bolt.get("price2"));
    }

    @Test
    public void decisionNoticeListsTheSuppliersSelectedRowsInOrderWithResultName() throws Exception {
        // class picks the custom data handler, supplier limits the rows to one supplier, and
        // custom names the template's custom entity whose rows are built.
        JSONObject out = SrcRunner.run("notice-table", "examples/data/notice-decision.json",
                "class=kd.scm.src.common.notice.SrcDecisionPurListCustomDataHandle", "entity=src_decision", "id=1",
                "supplier=31", "custom=src_purlist_stand");
        JSONArray rows = out.getJSONArray("result");
        assertEquals(2, rows.size());
        // Result keys join the custom entity, a dollar sign and the entry field. Expecting id 42
        // before 41 checks the handler's row order, which is not ascending by id.
        assertEquals("42", rows.getJSONObject(0).getString("src_purlist_stand$entryentity.id"));
        assertEquals("41", rows.getJSONObject(1).getString("src_purlist_stand$entryentity.id"));
        assertEquals("中标", rows.getJSONObject(0).getString("src_purlist_stand$entryentity.result"));
    }

    @Test
    public void decisionSummaryNoticeGivesTheSuppliersSumWithReferenceNames() throws Exception {
        JSONObject out = SrcRunner.run("notice-table", "examples/data/notice-decision.json",
                "class=kd.scm.src.common.notice.SrcDecisionSumSupCustomDataHandle", "entity=src_decision", "id=1",
                "supplier=32", "custom=src_decisionsum_sup");
        JSONArray rows = out.getJSONArray("result");
        // Supplier 32 yields a single summed row, with the supplier given by name and the tax
        // amount read as a string.
        assertEquals(1, rows.size());
        assertEquals("北方机械", rows.getJSONObject(0).getString("src_decisionsum_sup$entryentity.supplier"));
        assertEquals("1084.8", rows.getJSONObject(0).getString("src_decisionsum_sup$entryentity.taxamount"));
    }

    @Test
    public void noticeTableOfAnotherCustomEntityOrTemplateIsEmpty() throws Exception {
        // The handler and data are the same as before, but custom names the summary entity, and
        // nothing is built for it.
        JSONObject otherKey = SrcRunner.run("notice-table", "examples/data/notice-decision.json",
                "class=kd.scm.src.common.notice.SrcDecisionPurListCustomDataHandle", "entity=src_decision", "id=1",
                "supplier=31", "custom=src_decisionsum_sup");
        assertEquals(0, otherKey.getJSONArray("result").size());
        // Here the template entity changes to src_project while the custom key matches, and the
        // result is again empty.
        JSONObject otherTemplate = SrcRunner.run("notice-table", "examples/data/notice-decision.json",
                "class=kd.scm.src.common.notice.SrcDecisionPurListCustomDataHandle", "entity=src_project", "id=1",
                "supplier=31", "custom=src_purlist_stand");
        assertEquals(0, otherTemplate.getJSONArray("result").size());
    }

    @Test
    public void notifySupplierShowsTheTipThenOpensTheDecisionsNoticeInItsStatus() throws Exception {
        // letters picks the notice letter type, tip is the message shown first, and opkey must be
        // a registered operation (see the last notify test).
        JSONObject out = SrcRunner.run("notify-supplier", "examples/data/notice-notify.json", "entity=src_decision", "id=1",
                "opkey=notifysupplier", "letters=1", "tip=请通知中标供应商");
        assertEquals("请通知中标供应商", out.getJSONArray("messages").getJSONObject(0).getString("message"));
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("pds_noticesupplier", form.getString("formId"));
        // Letter type 1 matches an existing notice in the data, so notice 60 is opened in its
        // stored status instead of being created.
        assertEquals(60L, form.getLongValue("pkId"));
        assertEquals("SUBMIT", form.getString("billStatus"));
    }

    @Test
    public void notifySupplierOpensANewNoticeWhenNoneHasTheLetterType() throws Exception {
        // Letter type 9 matches no notice, so the form's custom params flag a new notice and carry
        // the source bill type and letter type.
        JSONObject out = SrcRunner.run("notify-supplier", "examples/data/notice-notify.json", "entity=src_decision", "id=1",
                "opkey=notifysupplier", "letters=9", "tip=请通知");
        JSONObject params = out.getJSONArray("forms").getJSONObject(0).getJSONObject("customParams");
        assertEquals("1", params.getString("noticesupplier_isnew"));
        assertEquals("src_decision", params.getString("srcbilltype"));
        assertEquals("9", params.getString("letterstype"));
    }

    @Test
    public void notifySupplierOfAnUnregisteredOperationDoesNothing() throws Exception {
        // opkey=notify is not registered, so neither the tip message nor any form is produced.
        JSONObject out = SrcRunner.run("notify-supplier", "examples/data/notice-notify.json", "entity=src_decision", "id=1",
                "opkey=notify", "tip=请通知");
        assertEquals(0, out.getJSONArray("messages").size());
        assertEquals(0, out.getJSONArray("forms").size());
    }

    @Test
    public void questionUrgeNamesTheSuppliersOfUnrepliedQuestionsTakesThePlanTimesAndSendsOnce() throws Exception {
        // plugin picks the urge plan row, class names the handler, and send=true makes the runner
        // send as well as compute the urge.
        JSONObject out = SrcRunner.run("bizurge", "examples/data/urge-question.json", "project=1", "plugin=501",
                "class=kd.scm.src.common.bizurge.SrcBizUrgeQuestion", "send=true");
        JSONObject result = out.getJSONObject("result");
        // The suppliers of the unreplied questions are joined by commas, and count in fieldid is
        // the number of names, 2 here.
        assertEquals("华东钢铁,北方机械", result.getString("message"));
        assertEquals(2, result.getJSONObject("fieldid").getIntValue("count"));
        assertEquals("2026-12-01 09:00:00", result.getJSONObject("fieldid").getString("begindate"));
        assertEquals(1, result.getJSONArray("sent").size());
        // Each sent entry starts with the message kind, the entity and the bill ids, so this entry
        // is one message covering question 301.
        assertTrue(result.getJSONArray("sent").getString(0).startsWith("urgemessage src_question [301]"));
    }

    @Test
    public void quoteUrgeTakesItsTimesFromTheQuoteBillsWithoutAPlanRowAndSendsToAll() throws Exception {
        // Plugin 502 has no plan row, so enddate comes from the quote bills, and both bills 401
        // and 402 go into one message.
        JSONObject out = SrcRunner.run("bizurge", "examples/data/urge-question.json", "project=1", "plugin=502",
                "class=kd.scm.src.common.bizurge.SrcBizUrgeSupplierQuote", "send=true");
        JSONObject result = out.getJSONObject("result");
        assertEquals("2026-12-20 17:00:00", result.getJSONObject("fieldid").getString("enddate"));
        assertTrue(result.getJSONArray("sent").getString(0).startsWith("urgemessage tnd_quotebill [401, 402]"));
    }

    @Test
    public void currentNodeUrgeNamesTheNodeAndTheProjectsPeopleAndSendsOnce() throws Exception {
        // Project 3 is at its bid-opening node. The message is the node name followed by the
        // project's people, and the send uses urgemessage2.
        JSONObject result = SrcRunner.run("bizurge", "examples/data/urge-question.json", "project=3", "plugin=503",
                "class=kd.scm.src.common.bizurge.SrcBizUrgeCurrentHandler", "send=true").getJSONObject("result");
        assertEquals("开标：采购员、开标员", result.getString("message"));
        assertEquals(1, result.getJSONObject("fieldid").getIntValue("count"));
        assertTrue(result.getJSONArray("sent").getString(0).startsWith("urgemessage2 src_bidopen [3]"));
    }

    @Test
    public void urgeOfAProjectWithoutAuditedQuestionsFailsVerifyAndSendsNothing() throws Exception {
        // Project 2 has no audited questions, so verify fails. The sent array is still present,
        // just empty.
        JSONObject out = SrcRunner.run("bizurge", "examples/data/urge-question.json", "project=2", "plugin=501",
                "class=kd.scm.src.common.bizurge.SrcBizUrgeQuestion", "send=true");
        assertFalse(out.getJSONObject("result").getBooleanValue("verifyOk"));
        assertEquals(0, out.getJSONObject("result").getJSONArray("sent").size());
    }

    @Test
    public void urgeQueryWithoutSendingSendsNothing() throws Exception {
        // With send=false the message is still computed, but sent stays empty.
        JSONObject out = SrcRunner.run("bizurge", "examples/data/urge-question.json", "project=1", "plugin=501",
                "class=kd.scm.src.common.bizurge.SrcBizUrgeQuestion", "send=false");
        assertEquals("华东钢铁,北方机械", out.getJSONObject("result").getString("message"));
        assertEquals(0, out.getJSONObject("result").getJSONArray("sent").size());
    }

    @Test
    public void applyQueryOfAProjectOpensTheListOfItsApplies() throws Exception {
        // The opkey names the entity to query after the bar. Project 1 has two applies, so a list
        // opens filtered on their ids.
        JSONObject out = SrcRunner.run("bizquery", "examples/data/urge-query.json", "entity=src_project", "id=1",
                "project=1", "opkey=businessquery|src_apply");
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("src_apply", form.getString("billFormId"));
        // The value array of the first quick filter is serialized, so one compare checks both the
        // ids and their order.
        assertEquals("[71,72]", form.getJSONObject("listFilterParameter").getJSONArray("qFilters").getJSONObject(0)
                .getJSONArray("value").toJSONString());
    }

    @Test
    public void applyQueryWithOneApplyOpensThatBillAndSkipsBlankSourceRows() throws Exception {
        // A single matching apply opens that bill directly in VIEW status instead of a list. Rows
        // with a blank source are not counted.
        JSONObject out = SrcRunner.run("bizquery", "examples/data/urge-query.json", "entity=src_project", "id=2",
                "project=2", "opkey=businessquery|src_apply");
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals(71L, form.getLongValue("pkId"));
        assertEquals("VIEW", form.getString("billStatus"));
    }

    @Test
    public void unregisteredQueryOpensTheEntityListByProjectOrTellsThereIsNone() throws Exception {
        // There is no dedicated src_question query, so the entity list filtered by project opens.
        // Project 2 has none and gets a message instead of a form.
        JSONObject found = SrcRunner.run("bizquery", "examples/data/urge-query.json", "entity=src_project", "id=1",
                "project=1", "opkey=businessquery|src_question");
        assertEquals("src_question", found.getJSONArray("forms").getJSONObject(0).getString("billFormId"));
        JSONObject none = SrcRunner.run("bizquery", "examples/data/urge-query.json", "entity=src_project", "id=2",
                "project=2", "opkey=businessquery|src_question");
        assertEquals(0, none.getJSONArray("forms").size());
        assertEquals("无符合条件的记录。", none.getJSONArray("messages").getJSONObject(0).getString("message"));
    }

    /**
     * Three handler classes are joined by commas into a single runner argument.
     */
    private static final String WARN_HANDLERS = "handlers=kd.scm.src.common.warn.SrcEarlyWarnCreatorAndUserReceiver,"
            + "kd.scm.src.common.warn.SrcEarlyWarnMessageURLHandler,kd.scm.src.common.warn.SrcWarnTenderSupplierMessage";

    @Test
    public void earlyWarningOfOpenBidOpeningsNamesCreatorAndUserLinksTheBillAndCountsTenderers() throws Exception {
        // The scheme names the warning filter row in the data, and result holds one entry per
        // warned bill, in bill order.
        JSONObject out = SrcRunner.run("earlywarn", "examples/data/warn-bidopen.json", "entity=src_bidopen",
                "scheme=src_bidopen_warn", WARN_HANDLERS);
        JSONArray warned = out.getJSONArray("result");
        assertEquals(2, warned.size());
        JSONObject first = warned.getJSONObject(0);
        // The first bill warns receivers 7 and 8, and its URL carries the bill's form id and pk
        // id.
        assertEquals("[7,8]", first.getJSONArray("receivers").toJSONString());
        assertTrue(first.getString("url").contains("formId=src_bidopen&pkId=1"));
        // The two counts come back as strings, 3 and 2 for the first bill.
        assertEquals("3", first.getJSONObject("values").getString("allsupplier"));
        assertEquals("2", first.getJSONObject("values").getString("bidsupplier"));
        assertEquals("[7]", warned.getJSONObject(1).getJSONArray("receivers").toJSONString());
    }

    @Test
    public void stopTimeFilterWarnsOnlyOfBillsClosingAroundTheConfiguredHoursAhead() throws Exception {
        // now is read once, so all three close times share one reference point. The runner's own
        // clock reading comes slightly later, well inside the 35-minute offset.
        long now = System.currentTimeMillis();
        String file = changedCopy("examples/data/warn-bidopen.json", data -> {
            // The added filter row sets earlywarn to 24,0 and offsettimes to 35 for the stop-time
            // filter plugin.
            data.getJSONArray("pds_extfilter").add(JSON.parseObject("{\"id\": 97, \"number\": \"src_bidopen_stop\", "
                    + "\"enable\": \"1\", \"status\": \"C\", \"order\": 1, \"filter\": \"\", \"earlywarn\": \"24,0\", "
                    + "\"offsettimes\": 35, \"basedata\": {\"entity\": \"bos_entityobject\", \"id\": 95}, "
                    + "\"pluginname\": \"kd.scm.src.common.warn.SrcEarlyWarnBidStopTimeFilter\"}"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONArray bills = data.getJSONArray("src_bidopen");
            // Bill 1 closes 24h20m ahead and bill 3 closes 23h40m ahead, each 20 minutes off 24
            // hours. Bill 2 is 50 minutes off, so with offsettimes 35 only bills 1 and 3 are
            // expected.
            bills.getJSONObject(0).put("stopbiddate", format.format(new Date(now + 24 * 3600_000L + 20 * 60_000L)));
            bills.getJSONObject(1).put("stopbiddate", format.format(new Date(now + 24 * 3600_000L + 50 * 60_000L)));
            bills.getJSONObject(2).put("stopbiddate", format.format(new Date(now + 23 * 3600_000L + 40 * 60_000L)));
        });
        // This run uses only one receiver handler, so no URL or count values are checked.
        JSONObject out = SrcRunner.run("earlywarn", file, "entity=src_bidopen", "scheme=src_bidopen_stop",
                "handlers=kd.scm.src.common.warn.SrcEarlyWarnCreatorReceiver");
        JSONArray warned = out.getJSONArray("result");
        assertEquals(2, warned.size());
        assertEquals(1L, warned.getJSONObject(0).getLongValue("id"));
        assertEquals(3L, warned.getJSONObject(1).getLongValue("id"));
        // With the single handler, bill 3's receivers hold only 8.
        assertEquals("[8]", warned.getJSONObject(1).getJSONArray("receivers").toJSONString());
    }

    @Test
    public void recommendationByAmountSelectsTheCheapestSuppliersUpToTheBidderCountAndListsThemForOpening() throws Exception {
        // key names the plugin. result reports succed and a message, written holds saved rows per
        // entity, and deleted holds removed rows.
        JSONObject out = SrcRunner.run("plugin", "examples/data/recommend-supplier.json", "key=ISrcRecommendSupplier",
                "entity=src_project", "id=1", "project=1");
        assertTrue(out.getJSONObject("result").getBooleanValue("succed"));
        JSONArray invites = written(out, "src_supplierinvite");
        // Ranking by amount puts the second invite first and the first invite second, and leaves
        // the third invite unselected.
        assertEquals(2, invites.getJSONObject(0).getIntValue("currentrank"));
        assertEquals(1, invites.getJSONObject(1).getIntValue("currentrank"));
        assertEquals("0", invites.getJSONObject(2).getString("isselect"));
        JSONArray tenderers = written(out, "src_bidopensupplier");
        assertEquals(2, tenderers.size());
        // The two selected suppliers become bid-opening tenderer rows carrying the supplier and
        // package 15. The three earlier assessment rows are deleted.
        assertEquals(31L, tenderers.getJSONObject(0).getJSONObject("supplier").getLongValue("id"));
        assertEquals(15L, tenderers.getJSONObject(0).getLongValue("package_id"));
        assertEquals(3, out.getJSONObject("deleted").getJSONArray("src_bidassess_biz").size());
    }

    @Test
    public void recommendationBySchemeTakesTheAssessmentRanks() throws Exception {
        // The _scheme key ranks by the assessment results instead, which gives the first invite
        // rank 3 and selects the third.
        JSONObject out = SrcRunner.run("plugin", "examples/data/recommend-supplier.json", "key=ISrcRecommendSupplier_scheme",
                "entity=src_project", "id=1", "project=1");
        JSONArray invites = written(out, "src_supplierinvite");
        assertEquals(3, invites.getJSONObject(0).getIntValue("currentrank"));
        assertEquals("0", invites.getJSONObject(0).getString("isselect"));
        assertEquals("1", invites.getJSONObject(2).getString("isselect"));
    }

    @Test
    public void recommendationWithoutQuotesOrAssessmentsStopsWithItsMessage() throws Exception {
        JSONObject byAmount = SrcRunner.run("plugin", "examples/data/recommend-supplier.json", "key=ISrcRecommendSupplier",
                "entity=src_project", "id=2", "project=2");
        // Project 2 has neither quotes nor assessments. Both keys fail with their own message and
        // write nothing.
        assertFalse(byAmount.getJSONObject("result").getBooleanValue("succed"));
        assertEquals("没有符合条件的采购清单，可能是供应商未报价。", byAmount.getJSONObject("result").getString("message"));
        assertTrue(byAmount.getJSONObject("written").isEmpty());
        JSONObject byScheme = SrcRunner.run("plugin", "examples/data/recommend-supplier.json", "key=ISrcRecommendSupplier_scheme",
                "entity=src_project", "id=2", "project=2");
        assertEquals("没有符合条件的评标结果，可能是供应商未报价。", byScheme.getJSONObject("result").getString("message"));
    }
}
