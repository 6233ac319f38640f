/*
 * Exercises the question form, the reply form, the question audit plugin and the undo-reply
 * operation through SrcRunner's question-form, question-reply-verify, plugin and form starts, each
 * against its own data file. Form events are chosen with event= (open, change, f7, save) together
 * with field, value, user, rows and param.* arguments. The form's result object exposes the bill,
 * control states, list filters and custom parameters, while operation tests read succed, message
 * or cancel from the result together with the written and deleted maps. Two helpers build the
 * common argument lists for the question form and the reply check.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Q1-Q4: the question form, a question after audit, reply and undo reply, price clarification,
 * through the runner's starts.
 */
public class QuestionJobsTest {

    /**
     * Puts the start name and the question-form data file in front of the caller's arguments and
     * returns only the result object, dropping written and deleted; tests that check writes call
     * SrcRunner.run directly instead.
     */
    private static JSONObject question(String... args) throws Exception {
        String[] all = new String[args.length + 2];
        all[0] = "question-form";
        all[1] = "examples/data/question-form.json";
        // The caller's arguments go after the two fixed slots; with four arguments the array has 6
        // slots, 0 and 1 already filled.
        System.arraycopy(args, 0, all, 2, args.length);
        return SrcRunner.run(all).getJSONObject("result");
    }

    /**
     * ids is passed as a whole argument, so callers write the ids= key themselves; only the result
     * object with succed and message comes back.
     */
    private static JSONObject replyVerify(String ids) throws Exception {
        return SrcRunner.run("question-reply-verify", "examples/data/question-reply.json", "entity=src_question", ids)
                .getJSONObject("result");
    }

    @Test
    public void questionFormOpenedForAProjectTakesAndLocksItAndHidesWhatTheBuyerMayNotUse() throws Exception {
        // param.project=2 hands the project in as an opening parameter, and the opened bill's
        // project then reads id 2.
        JSONObject result = question("entity=src_question", "id=301", "event=open", "param.project=2");
        assertEquals(2L, result.getJSONObject("bill").getJSONObject("project").getLongValue("id"));
        JSONObject controls = result.getJSONObject("controls");
        // Control states come back as text of the form "visible X, enable Y", where null means
        // that property was not set; here the project field is disabled and its visibility is left
        // alone.
        assertEquals("visible null, enable false", controls.getString("project"));
        assertEquals("visible false, enable null", controls.getString("bar_unreply"));
        assertEquals("visible false, enable null", controls.getString("pl_objectinfo"));
        // A control missing from controls was not touched at all, so bar_save keeps the form's own
        // state for the bill's user, unlike the user=9 case below.
        assertNull(controls.get("bar_save"));
    }

    @Test
    public void questionOfAnotherUserHidesSaveSubmitAndAudit() throws Exception {
        // user=9 opens the same bill 301 as a different user, and only then are the save and audit
        // buttons hidden.
        JSONObject controls = question("entity=src_question", "id=301", "event=open", "user=9").getJSONObject("controls");
        assertEquals("visible false, enable null", controls.getString("bar_save"));
        assertEquals("visible false, enable null", controls.getString("bar_audit"));
    }

    @Test
    public void changingTheProjectClearsPackageAndScopeAndTakesOrgAndNode() throws Exception {
        // A change event on project with value 2 clears package and supplier scope, and org and
        // current node are filled as 101 and 62.
        JSONObject bill = question("entity=src_question", "id=301", "event=change", "field=project", "value=2")
                .getJSONObject("bill");
        assertNull(bill.get("package"));
        assertNull(bill.get("supplierscope"));
        assertEquals(101L, bill.getLongValue("org"));
        assertEquals(62L, bill.getLongValue("currentnode"));
    }

    @Test
    public void supplierScopeSelectionOffersTheSuppliersOfTheProjectPackage() throws Exception {
        JSONObject show = question("entity=src_question", "id=301", "event=f7", "field=supplierscope");
        // An f7 event returns the selection list setup rather than a bill; the first quick filter
        // for supplierscope holds the allowed supplier ids, here just 31, compared as JSON text.
        assertEquals("[31]", show.getJSONObject("listFilterParameter").getJSONArray("qFilters").getJSONObject(0)
                .getJSONArray("value").toJSONString());
        // The custom parameter comes back as the string "true", so it is compared as text.
        assertEquals("true", show.getJSONObject("customParams").getString("setSupStatusShowAll"));
        JSONObject projects = question("entity=src_question", "id=301", "event=f7", "field=project");
        // For the project field the first filter's value is the single code B instead of an id
        // list.
        assertEquals("B", projects.getJSONObject("listFilterParameter").getJSONArray("qFilters").getJSONObject(0)
                .getString("value"));
    }

    @Test
    public void savingAQuestionGivesItANewNumberAndSavesIt() throws Exception {
        JSONObject out = SrcRunner.run("question-form", "examples/data/question-form.json", "entity=src_question", "id=301",
                "event=save");
        assertTrue(out.getJSONObject("result").getBooleanValue("succed"));
        String billno = written(out, "src_question").getJSONObject(0).getString("billno");
        // The new number is checked only by its prefix, since the rest of it is not fixed by the
        // data.
        assertTrue(billno.startsWith("SRC_QUESTION-"));
    }

    @Test
    public void savingAQuestionWithoutPackageContentOrWithAPastDueDateGivesAllMessagesAndSavesNothing() throws Exception {
        JSONObject out = SrcRunner.run("question-form", "examples/data/question-form.json", "entity=src_question", "id=302",
                "event=save");
        assertFalse(out.getJSONObject("result").getBooleanValue("succed"));
        // Bill 302 fails three checks in one save; the message joins all three texts in a fixed
        // order, each ending with its own full stop, and the written map stays empty.
        assertEquals("标段名称不能为空。内容不能为空。答疑截止时间 应晚于当前时间。", out.getJSONObject("result").getString("message"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void supplierSavingAQuestionBecomesItsSupplierAndOnlyScope() throws Exception {
        // A save by user 9 on a tnd_question sets suppliertype to bd_supplier and puts supplier 31
        // both in supplier and as the sole scope entry.
        JSONObject bill = question("entity=tnd_question", "id=401", "event=save", "user=9").getJSONObject("bill");
        assertEquals("bd_supplier", bill.getString("suppliertype"));
        assertEquals(31L, bill.getLongValue("supplier"));
        assertEquals("[31]", bill.getJSONArray("supplierscope").toJSONString());
    }

    @Test
    public void auditedQuestionToThreeSuppliersIsSplitIntoOneBillEachWithItsAttachmentAndMarksThePlanNode() throws Exception {
        // The plugin start runs the audit plugin named by key on bill 301 with opkey audit.
        JSONObject out = SrcRunner.run("plugin", "examples/data/question-audit.json", "key=src_question_audit",
                "entity=src_question", "id=301", "opkey=audit");
        JSONArray bills = written(out, "src_question");
        assertEquals(3, bills.size());
        // The first split bill keeps the original number Q-001, and the others take new numbers
        // with the SRC_QUESTION- prefix.
        assertEquals("Q-001", bills.getJSONObject(0).getString("billno"));
        for (int i = 0; i < 3; i++) {
            JSONArray scope = bills.getJSONObject(i).getJSONArray("supplierscope");
            assertEquals(1, scope.size());
            // 31L + i expects the scope suppliers in ascending order across the bills: i=0 gives
            // 31, i=2 gives 33, each read through fbasedataid_id.
            assertEquals(31L + i, scope.getJSONObject(0).getLongValue("fbasedataid_id"));
        }
        assertTrue(bills.getJSONObject(1).getString("billno").startsWith("SRC_QUESTION-"));
        JSONArray attachments = written(out, "bos_attachment");
        assertEquals(2, attachments.size());
        // The first written attachment carries the second bill's id in finterid, so attachments
        // are copied onto the split-off bills.
        assertEquals(bills.getJSONObject(1).getLongValue("id"), attachments.getJSONObject(0).getLongValue("finterid"));
        JSONObject plan = written(out, "src_planitemf7").getJSONObject(0);
        assertEquals("2026-12-02 15:00:00", plan.getString("enddate2"));
        // The plan node carries the original bill 301 as bizbillid, not the id of any split bill.
        assertEquals(301L, plan.getLongValue("bizbillid"));
    }

    @Test
    public void questionNotYetAuditedIsNotSplitButOtherOperationsLeaveThePlanAlone() throws Exception {
        // Bill 302 under opkey audit writes no split bills but still writes a plan node for 302.
        JSONObject submitted = SrcRunner.run("plugin", "examples/data/question-audit.json", "key=src_question_audit",
                "entity=src_question", "id=302", "opkey=audit");
        assertNull(submitted.getJSONObject("written").get("src_question"));
        assertEquals(302L, written(submitted, "src_planitemf7").getJSONObject(0)
                .getLongValue("bizbillid"));
        JSONObject otherOp = SrcRunner.run("plugin", "examples/data/question-audit.json", "key=src_question_audit",
                "entity=src_question", "id=302", "opkey=submit");
        // The same bill under opkey submit writes nothing, so the plan node depends on the audit
        // key.
        assertTrue(otherOp.getJSONObject("written").isEmpty());
    }

    @Test
    public void replyToTwoSupplierQuestionsCopiesTheReplyAndItsAttachmentToTheOtherAndAddsTheAskerToTheScope() throws Exception {
        // The reply form opens on 303 with param.billid listing 303 and 304, and the save event
        // carries the reply text as the new value of replycontent.
        JSONObject out = SrcRunner.run("question-form", "examples/data/question-reply.json", "form=src_question_reply",
                "entity=src_question", "id=303", "param.billid=303,304", "event=save", "field=replycontent", "value=可以延后一周。");
        JSONArray bills = written(out, "src_question");
        assertEquals(2, bills.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("可以延后一周。", bills.getJSONObject(i).getString("replycontent"));
            assertEquals(7L, bills.getJSONObject(i).getLongValue("responder"));
            // Both bills get the same text, responder 7 and srcbillid 303, so 303 stands as the
            // source for the whole batch.
            assertEquals(303L, bills.getJSONObject(i).getLongValue("srcbillid"));
        }
        JSONArray scope = bills.getJSONObject(0).getJSONArray("supplierscope");
        // The asker, supplier 31, is appended to the first bill's scope at index 1.
        assertEquals(31L, scope.getJSONObject(1).getJSONObject("fbasedataid").getLongValue("id"));
        JSONObject attachment = written(out, "bos_attachment").getJSONObject(0);
        assertEquals("交货计划.pdf", attachment.getString("name"));
        assertEquals(304L, attachment.getLongValue("finterid"));
        // The reply attachment is copied onto bill 304, and attachment 502 is removed in the same
        // run, as the deleted map shows.
        assertEquals(502L, out.getJSONObject("deleted").getJSONArray("bos_attachment").getJSONObject(0).getLongValue("id"));
    }

    @Test
    public void replyFormForTwoQuestionsHidesTheirDetailsAndListsTheirSuppliers() throws Exception {
        JSONObject result = SrcRunner.run("question-form", "examples/data/question-reply.json", "form=src_question_reply",
                "entity=src_question", "id=303", "param.billid=303,304", "event=open").getJSONObject("result");
        // The reply form hides the content field, and supplierscope2 holds one entry per selected
        // question, two here.
        assertEquals("visible false, enable null", result.getJSONObject("controls").getString("content"));
        assertEquals(2, result.getJSONObject("bill").getJSONArray("supplierscope2").size());
    }

    @Test
    public void replyIsAllowedOnlyForUnrepliedSupplierQuestionsOfOneProject() throws Exception {
        // Each pair breaks one rule: 303 and 304 pass, 305 has another publish type, 306 belongs
        // to a different project from 303, and 306 and 307 are already replied; the message text
        // shows which check fired.
        assertTrue(replyVerify("ids=303,304").getBooleanValue("succed"));
        assertEquals("您所选记录的发布类型不是供应商提问，请重新选择。", replyVerify("ids=303,305").getString("message"));
        assertEquals("您所选记录包含多个项目，请选择同一个项目。", replyVerify("ids=303,306").getString("message"));
        assertEquals("您所选记录已经回复了，请重新选择。", replyVerify("ids=306,307").getString("message"));
    }

    @Test
    public void undoReplyClearsTheReplyMarksOfTheWholeBatchButKeepsTheText() throws Exception {
        // The form start loads the named operation class directly; cancel false means the undo
        // went ahead.
        JSONObject out = SrcRunner.run("form", "examples/data/question-reply.json",
                "class=kd.scm.src.common.question.reply.SrcQuestionUnReplyOp", "entity=src_question", "id=306", "opkey=unreply");
        assertFalse(out.getJSONObject("result").getBooleanValue("cancel"));
        JSONArray bills = written(out, "src_question");
        assertEquals(2, bills.size());
        // Undo on 306 also writes 307 of the same batch, at position 1, with responder cleared but
        // the reply text kept.
        assertEquals(307L, bills.getJSONObject(1).getLongValue("id"));
        assertNull(bills.getJSONObject(1).get("responder"));
        assertEquals("木箱包装。", bills.getJSONObject(1).getString("replycontent"));
    }

    @Test
    public void undoReplyAfterTheConfiguredWindowIsCancelled() throws Exception {
        JSONObject out = SrcRunner.run("form", "examples/data/question-reply.json",
                "class=kd.scm.src.common.question.reply.SrcQuestionUnReplyOp", "entity=src_question", "id=308", "opkey=unreply");
        // Bill 308's undo is cancelled and nothing is written.
        assertTrue(out.getJSONObject("result").getBooleanValue("cancel"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void priceClarifyLoadsTheOpenedLinesOfTheProjectWithTheirPricesAsNewValues() throws Exception {
        // Turning isprice on for bill 310 loads three rows, and the third traces to source entry
        // 43.
        JSONArray rows = SrcRunner.run("question-form", "examples/data/question-clarify.json", "entity=src_question", "id=310",
                "event=change", "field=isprice", "value=true").getJSONObject("result").getJSONObject("bill")
                .getJSONArray("entryentity");
        assertEquals(3, rows.size());
        assertEquals(43L, rows.getJSONObject(2).getLongValue("srcentryid"));
        // BigDecimal equals also compares scale, so the copied tax price must be 107.35 with two
        // decimals and the quantity 10 with none.
        assertEquals(new BigDecimal("107.35"), rows.getJSONObject(2).getBigDecimal("taxprice_new"));
        assertEquals(new BigDecimal("10"), rows.getJSONObject(2).getBigDecimal("qty_new"));
        // a project with no opened line leaves the entry empty
        assertTrue(SrcRunner.run("question-form", "examples/data/question-clarify.json", "entity=src_question", "id=310",
                "event=change", "field=project", "value=2").getJSONObject("result").getJSONObject("bill")
                .getJSONArray("entryentity").isEmpty());
    }

    @Test
    public void priceClarifyWithoutQuotedPricesCopiesOnlyTheOtherNewValues() throws Exception {
        JSONObject row = SrcRunner.run("question-form", "examples/data/question-clarify.json", "entity=src_question", "id=310",
                "event=change", "field=project", "value=1").getJSONObject("result").getJSONObject("bill")
                .getJSONArray("entryentity").getJSONObject(1);
        // signum is used so a zero price passes at any scale, unlike the equals check on qty_new,
        // which expects exactly 500.
        assertEquals(0, row.getBigDecimal("price_new").signum());
        assertEquals(new BigDecimal("500"), row.getBigDecimal("qty_new"));
    }

    @Test
    public void savingAPriceClarifySendsOneSupplierBillPerSupplierWithItsSelectedLines() throws Exception {
        // rows=0,2 selects the first and third lines, which belong to two suppliers and so give
        // two tnd_question bills of one line each.
        JSONObject out = SrcRunner.run("question-form", "examples/data/question-clarify.json", "entity=src_question", "id=311",
                "event=save", "rows=0,2");
        JSONArray sent = written(out, "tnd_question");
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            JSONObject bill = sent.getJSONObject(i);
            assertEquals("2", bill.getString("origin"));
            assertEquals("6", bill.getString("publishtype"));
            JSONArray rows = bill.getJSONArray("entryentity");
            assertEquals(1, rows.size());
            assertEquals(bill.getLongValue("supplier"), rows.getJSONObject(0).getJSONObject("supplierpk").getLongValue("id"));
            // Each sent line is numbered again from 1 within its own bill, and its supplierpk
            // matches the bill's supplier.
            assertEquals(1, rows.getJSONObject(0).getIntValue("seq"));
        }
        JSONObject question = written(out, "src_question").getJSONObject(0);
        assertEquals(2, question.getJSONArray("entryentity").size());
        // The buyer's own bill keeps just the two selected lines and a scope of the two suppliers.
        assertEquals(2, question.getJSONArray("supplierscope").size());
    }

    @Test
    public void savingAPriceClarifyWithoutSelectedLinesIsRefused() throws Exception {
        JSONObject out = SrcRunner.run("question-form", "examples/data/question-clarify.json", "entity=src_question", "id=311",
                "event=save");
        // Without rows= no line is selected, so the save is refused with a message and nothing is
        // written.
        assertEquals("请选择需要进行价格澄清的供应商及标的。", out.getJSONObject("result").getString("message"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void auditedPriceClarifyKeepsTheFirstPricesWritesTheNewValuesAndCalculatesTheComparisonAgain() throws Exception {
        // Auditing price clarification 312 writes four purchase lines, read by position.
        JSONObject out = SrcRunner.run("plugin", "examples/data/question-clarify-audit.json", "key=src_question_audit",
                "entity=src_question", "id=312", "opkey=audit");
        JSONObject written = out.getJSONObject("written");
        JSONArray lines = written.getJSONArray("src_purlistf7");
        assertEquals(4, lines.size());
        JSONObject steel = lines.getJSONObject(0);
        // compareTo ignores scale, so 1017 matches 1017.00; the first tax amount of 1017 is 101.7
        // times 10, while the tax amount now reads 960.5.
        assertEquals(0, new BigDecimal("101.7").compareTo(steel.getBigDecimal("firsttaxprice")));
        assertEquals(0, new BigDecimal("1017").compareTo(steel.getBigDecimal("firsttaxamount")));
        assertEquals(0, new BigDecimal("960.5").compareTo(steel.getBigDecimal("taxamount")));
        JSONObject bolts = lines.getJSONObject(1);
        assertEquals(0, new BigDecimal("1130").compareTo(bolts.getBigDecimal("firsttaxamount")));
        assertEquals(0, new BigDecimal("1356").compareTo(bolts.getBigDecimal("taxamount")));
        assertEquals(0, lines.getJSONObject(2).getBigDecimal("firsttaxprice").signum());
        assertEquals(2, steel.getIntValue("rank"));
        assertEquals(1, lines.getJSONObject(2).getIntValue("rank"));
        assertEquals(0, new BigDecimal("30").compareTo(steel.getBigDecimal("orderratio")));
        JSONObject best = written.getJSONArray("src_bidassess_biz").getJSONObject(0);
        // The best bid assessment goes to supplier 32 with maxvalue 2316.5, and the comparison's
        // total tax amount is 2276.95.
        assertEquals(32L, best.getLongValue("supplier_id"));
        assertEquals(0, new BigDecimal("2316.5").compareTo(best.getBigDecimal("maxvalue")));
        JSONObject compare = written.getJSONArray("src_compare").getJSONObject(0);
        assertEquals(0, new BigDecimal("2276.95").compareTo(compare.getBigDecimal("sumtaxamount")));
        JSONObject row = written.getJSONArray("src_question").getJSONObject(0).getJSONArray("entryentity").getJSONObject(1);
        // The question's own second entry row gets amount_new 1200 written back.
        assertEquals(0, new BigDecimal("1200").compareTo(row.getBigDecimal("amount_new")));
    }

    @Test
    public void auditedPriceClarifyOfQuotedLinesWritesTheNewValuesButNoFirstPricesAndCalculatesNothing() throws Exception {
        // This run reads a test resource instead of the examples data, with bill 312 again under
        // the audit key.
        JSONObject out = SrcRunner.run("plugin", "src/test/resources/question-clarify-quoted.json", "key=src_question_audit",
                "entity=src_question", "id=312", "opkey=audit");
        JSONArray lines = written(out, "src_purlistf7");
        assertEquals(2, lines.size());
        assertEquals(0, new BigDecimal("960.5").compareTo(lines.getJSONObject(0).getBigDecimal("taxamount")));
        assertEquals(0, lines.getJSONObject(0).getBigDecimal("firsttaxprice").signum());
        assertEquals(0, new BigDecimal("600").compareTo(lines.getJSONObject(1).getBigDecimal("qty")));
        // Two lines are written, the first with tax amount 960.5 but no first price and the second
        // with quantity 600, and no src_compare key appears in the written map.
        assertNull(out.getJSONObject("written").get("src_compare"));
    }

    @Test
    public void priceClarifyOfAProjectNotBusinessOpenedChangesNoLine() throws Exception {
        JSONObject out = SrcRunner.run("plugin", "examples/data/question-clarify-audit.json", "key=src_question_audit",
                "entity=src_question", "id=313", "opkey=audit");
        // Bill 313's audit leaves the written map empty, so no purchase line, comparison or plan
        // record is changed.
        assertTrue(out.getJSONObject("written").isEmpty());
    }
}
