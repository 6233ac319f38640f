/*
 * Runs the business-event plug-ins and the score-by-supplier pages against JSON inputs, and checks
 * which users each message reaches and which links it carries. The event helper puts the event
 * start, the data file and the plug-in class of kd.scm.src.common.event in front of the caller's
 * arguments and returns the result part. That result usually maps bill ids to user id lists under
 * userIds and to links under urls. Plug-ins that speak for the whole event give one userIds array
 * and one url instead. The scoring tests use the handler and score-by-supplier starts and read the
 * messages, forms, rows and written parts.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * E1, E2: the receivers and links that every business-event plug-in of event/ gives for its
 * bills, through the runner's event start; E3: scoring by supplier.
 */
public class EventJobsTest {

    /**
     * Input for the notice-letter and supplier-bill events (src_notice, src_supnotice).
     */
    private static final String NOTICE = "examples/data/event-notice.json";

    /**
     * Input for the events of project-supplier bills: bid changes, payments, publish notices,
     * supplier selection, questions and negotiation.
     */
    private static final String SUPPLIER = "examples/data/event-supplier.json";

    /**
     * Input for events sent to internal users: project creators, members, roles and scorers.
     */
    private static final String INTERNAL = "examples/data/event-internal.json";

    /**
     * Builds the argument array: three fixed arguments first, then the caller's args copied after
     * them. For example, event(NOTICE, "SrcNoticeSendMeg", "entity=src_notice") gives {"event",
     * NOTICE, "class=kd.scm.src.common.event.SrcNoticeSendMeg", "entity=src_notice"}.
     */
    private static JSONObject event(String data, String plugin, String... args) throws Exception {
        String[] all = new String[args.length + 3];
        all[0] = "event";
        all[1] = data;
        all[2] = "class=kd.scm.src.common.event." + plugin;
        System.arraycopy(args, 0, all, 3, args.length);
        return SrcRunner.run(all).getJSONObject("result");
    }

    /**
     * The key is the bill id as a string. fastjson returns null for a missing key, so the tests
     * that expect no users rely on the plug-in giving an empty array for that bill.
     */
    private static List<Long> users(JSONObject result, String billId) {
        JSONArray ids = result.getJSONObject("userIds").getJSONArray(billId);
        return ids.toJavaList(Long.class);
    }

    /**
     * Sorts in place with a null comparator (natural order) and returns the same list, so
     * comparisons do not depend on the order in which a plug-in collects users.
     */
    private static List<Long> sorted(List<Long> ids) {
        ids.sort(null);
        return ids;
    }

    @Test
    public void noticeLettersGoToTheSuppliersOfTheirLetterType() throws Exception {
        String[] bills = {"entity=src_notice", "id=51,52"};
        // row 511 invite, 512 won (result 1) with a named user, 513 lost (result 3), 514 not sent, 521 pre-win
        assertEquals(Arrays.asList(11L), users(event(NOTICE, "SrcNoticeSendMeg", bills), "51"));
        assertEquals(Arrays.asList(14L), users(event(NOTICE, "SrcNoticeSendMegToFailSup", bills), "51"));
        assertEquals(Arrays.asList(12L, 13L), sorted(users(event(NOTICE, "SrcNoticeSendMegToWinSup", bills), "51")));
        // The pre-win letter reaches user 14 on bill 52, while bill 51 still has a key, holding an
        // empty list.
        JSONObject preWin = event(NOTICE, "SrcPreWinNoticeSendMeg", bills);
        assertEquals(Arrays.asList(14L), users(preWin, "52"));
        assertTrue(users(preWin, "51").isEmpty());
        // The win notice reaches 12, 13 and 14 on bill 51, one more than the winning-supplier
        // letter's 12 and 13.
        assertEquals(Arrays.asList(12L, 13L, 14L), sorted(users(event(NOTICE, "SrcWinNoticeSendMeg", bills), "51")));
        // The link of bill 52 opens form tnd_project with key 1, not the notice itself.
        assertTrue(preWin.getJSONObject("urls").getString("52").contains("formId=tnd_project&pkId=1"));
    }

    @Test
    public void supplierBillsGoToTheSupplierAdminsAndNamedUsers() throws Exception {
        String[] bills = {"entity=src_supnotice", "id=61,62"};
        // The urge of supplier notice 61 reaches 12 and 13, and that of 62 reaches no one.
        JSONObject urge = event(NOTICE, "SrcNoticeUrgeSendMeg", bills);
        assertEquals(Arrays.asList(12L, 13L), sorted(users(urge, "61")));
        assertTrue(users(urge, "62").isEmpty());
        assertEquals(Arrays.asList(11L), users(event(NOTICE, "SrcPayMentConfirmSendMeg", bills), "62"));
        JSONObject payment = event(NOTICE, "SrcPaymentUrgeMsgToSup", bills);
        assertEquals(Arrays.asList(12L, 13L), sorted(users(payment, "61")));
        // The payment link carries the form tnd_payment and the key of the bill itself, 61.
        assertTrue(payment.getJSONObject("urls").getString("61").contains("formId=tnd_payment&pkId=61"));
        assertTrue(event(NOTICE, "SrcQuoteUrgeMsgToSup", bills).getJSONObject("urls").getString("62").contains("formId=tnd_quotebill"));
        assertEquals(Arrays.asList(11L), users(event(NOTICE, "SrcTenderUrgeMsgToSup", bills), "62"));
        // The win-notice urge is the reverse of the plain urge: nothing for 61, user 11 for 62.
        JSONObject winUrge = event(NOTICE, "SrcWinNoticeUrgeSendMeg", bills);
        assertTrue(users(winUrge, "61").isEmpty());
        assertEquals(Arrays.asList(11L), users(winUrge, "62"));
        JSONObject encrypt = event(NOTICE, "SrcSupEncryptSendMsg", bills);
        assertEquals(Arrays.asList(12L, 13L), sorted(users(encrypt, "61")));
        // The encryption link names its form with billFormId rather than formId.
        assertTrue(encrypt.getJSONObject("urls").getString("61").contains("billFormId=tnd_supencryptdetail"));
    }

    @Test
    public void projectSupplierMessagesGoToTheSuppliersOfTheirSource() throws Exception {
        // Bid change 71 gives two different sets, 11 to 13 and 12 to 14, so the two plug-ins read
        // different supplier rows of the same bill.
        assertEquals(Arrays.asList(11L, 12L, 13L), sorted(users(event(SUPPLIER, "SrcBidChangeSendMsg", "entity=src_bidchange", "id=71"), "71")));
        assertEquals(Arrays.asList(12L, 13L, 14L), sorted(users(event(SUPPLIER, "SrcInviteSupChgSendMeg", "entity=src_bidchange", "id=71"), "71")));
        // One event covers pay bills 1 and 2, and each gets its own list.
        JSONObject pay = event(SUPPLIER, "SrcPayManageSendMeg", "entity=src_paymanage", "id=1,2");
        assertEquals(Arrays.asList(11L, 12L, 13L), sorted(users(pay, "1")));
        // fee way C020701 sends nothing
        assertTrue(users(pay, "2").isEmpty());
        JSONObject publish = event(SUPPLIER, "SrcPubNoticeUrgeSendMeg", "entity=src_publishnotice", "id=1");
        assertEquals(Arrays.asList(11L, 14L), sorted(users(publish, "1")));
        // The publish-notice link opens tnd_apply.
        assertTrue(publish.getJSONObject("urls").getString("1").contains("formId=tnd_apply"));
        assertEquals(Arrays.asList(12L, 13L), sorted(users(event(SUPPLIER, "SrcSelectSupSendMsgSendMeg", "entity=src_selectsupplier", "id=1"), "1")));
        // every version of the question (same number) counts
        assertEquals(Arrays.asList(11L, 14L), sorted(users(event(SUPPLIER, "SrcQuestionSendMeg", "entity=src_question", "id=81"), "81")));
        // Each question bill of the urge gets its own list: 11 for 81 and 14 for 82.
        JSONObject questionUrge = event(SUPPLIER, "SrcQuestionUrgeSendMeg", "entity=src_question", "id=81,82");
        assertEquals(Arrays.asList(11L), users(questionUrge, "81"));
        assertEquals(Arrays.asList(14L), users(questionUrge, "82"));
    }

    @Test
    public void messagesOfWholeEventGoToTheSuppliersOfTheProject() throws Exception {
        // The whole-event plug-ins return a single userIds array and a single url, so these are
        // read directly and not through users().
        JSONObject nego = event(SUPPLIER, "SrcNegoSendMsgToSupplier", "entity=src_negotiatebill", "id=91");
        assertEquals(Arrays.asList(11L, 12L, 13L), sorted(nego.getJSONArray("userIds").toJavaList(Long.class)));
        assertTrue(nego.getString("url").contains("formId=tnd_project&pkId=1"));
        // source passes the event's source rows as a JSON array string; here the row points to
        // bill 1 through srcbillid.
        JSONObject notice = event(SUPPLIER, "SrcNoticeSendMsgToSup", "entity=pds_noticesupplier", "id=97",
                "source=[{\"srcbillid\":\"1\"}]");
        assertEquals(Arrays.asList(11L, 13L), sorted(notice.getJSONArray("userIds").toJavaList(Long.class)));
        // user 14 has no permission on projects of org 100
        JSONObject project = event(SUPPLIER, "SrcProjectSendMsgToSup", "entity=src_project", "id=1",
                "source=[{\"org\":{\"id\":100}}]");
        // After the permission check on org 100, users 11, 12 and 13 remain.
        assertEquals(Arrays.asList(11L, 12L, 13L), sorted(project.getJSONArray("userIds").toJavaList(Long.class)));
    }

    @Test
    public void scoredProjectGoesToTheRolesOfTheOperationAndTheCreator() throws Exception {
        // The operation key picks the roles: 9 and 21 appear for both keys, while 22 appears only
        // under tecallscored and 23 only under bizallscored.
        JSONObject tec = event(INTERNAL, "SrcAllScoredSendMsg", "entity=src_project", "id=1", "opkey=tecallscored");
        assertEquals(Arrays.asList(9L, 21L, 22L), sorted(users(tec, "1")));
        assertTrue(tec.getJSONObject("urls").getString("1").contains("formId=src_bidassess"));
        JSONObject biz = event(INTERNAL, "SrcAllScoredSendMsg", "entity=src_project", "id=1", "opkey=bizallscored");
        assertEquals(Arrays.asList(9L, 21L, 23L), sorted(users(biz, "1")));
        // a project with no member rows still tells its creator
        String noMembers = changedCopy(INTERNAL, data -> data.remove("src_memberclarify"));
        assertEquals(Arrays.asList(9L), users(event(noMembers, "SrcAllScoredSendMsg", "entity=src_project", "id=2", "opkey=tecallscored"), "2"));
        // The decision urge of project 1 reaches 9 and 21.
        assertEquals(Arrays.asList(9L, 21L), sorted(users(event(INTERNAL, "SrcIsDecisionUrgeSendMeg", "entity=src_project", "id=1"), "1")));
        JSONObject invite = event(INTERNAL, "SrcIsNeedInivteUrgeSendMeg", "entity=src_project", "id=1");
        assertEquals(Arrays.asList(9L, 21L), sorted(users(invite, "1")));
        assertTrue(invite.getJSONObject("urls").getString("1").contains("formId=src_project&pkId=1"));
        // This plug-in's class name starts with a lower-case letter, and the class argument must
        // match it exactly.
        JSONObject node = event(INTERNAL, "srcNodeUserUrgeSendMsg", "entity=src_project", "id=1");
        assertEquals(Arrays.asList(21L), users(node, "1"));
    }

    @Test
    public void clarificationsGoToMembersWhoHaveNotStarted() throws Exception {
        // Over projects 1 and 2 the clarify message reaches 21, 22 and 23, and the send plug-in
        // reaches only 22 and 23.
        JSONObject message = event(INTERNAL, "SrcProjectClarifyMessage", "entity=src_project", "id=1,2");
        assertEquals(Arrays.asList(21L, 22L, 23L), sorted(message.getJSONArray("userIds").toJavaList(Long.class)));
        JSONObject send = event(INTERNAL, "SrcProjectClarifySendMsg", "entity=src_project", "id=1,2");
        assertEquals(Arrays.asList(22L, 23L), sorted(send.getJSONArray("userIds").toJavaList(Long.class)));
        JSONObject encrypt = event(INTERNAL, "SrcEncryptSendMsg", "entity=src_encrypt", "id=51");
        // The encrypt event sets no userIds at all; its only output checked here is the link to
        // src_memberclarify key 1.
        assertNull(encrypt.get("userIds"));
        assertTrue(encrypt.getJSONObject("urls").getString("51").contains("billFormId=src_memberclarify&pkId=1"));
    }

    @Test
    public void scoreTasksGoToTheScorersOfTheirIndexRows() throws Exception {
        JSONObject evaluate = event(INTERNAL, "SrcEvaluateTaskMsgToScorer", "entity=src_project", "id=1");
        assertEquals(Arrays.asList(22L, 23L), sorted(users(evaluate, "1")));
        // The evaluate-task link opens src_myevaluatetask with key 62, not the project key.
        assertTrue(evaluate.getJSONObject("urls").getString("1").contains("billFormId=src_myevaluatetask&pkId=62"));
        // Assist bills 81 and 82 show a filled and an empty list, and 83 a link ending in
        // basetype=7.
        JSONObject analyse = event(INTERNAL, "SrcScoreAnalyseSendMeg", "entity=src_scorerassist", "id=81,82,83");
        assertEquals(Arrays.asList(22L, 23L), sorted(users(analyse, "81")));
        assertTrue(users(analyse, "82").isEmpty());
        assertTrue(analyse.getJSONObject("urls").getString("83").endsWith("&basetype=7"));
        assertEquals(Arrays.asList(23L), users(event(INTERNAL, "SrcScoreTaskMsgToBizScorer", "entity=src_bidopen_config", "id=1",
                "opkey=sendmsg"), "1"));
        // Technical scorers of config 1 are only 22, the counterpart of the business scorer 23
        // above.
        JSONObject tec = event(INTERNAL, "SrcScoreTaskMsgToTecScorer", "entity=src_bidopen_config", "id=1,2", "opkey=sendmsg");
        assertEquals(Arrays.asList(22L), users(tec, "1"));
        // The combined send gives config 1 both scorers and config 2 only 22.
        JSONObject send = event(INTERNAL, "SrcScoreTaskSendMsg", "entity=src_bidopen_config", "id=1,2", "opkey=sendmsg");
        assertEquals(Arrays.asList(22L, 23L), sorted(users(send, "1")));
        assertEquals(Arrays.asList(22L), users(send, "2"));
        // The same plug-in, under key aptitudeauditsendmsg on an aptitude config, reaches user 24.
        JSONObject aptitude = event(INTERNAL, "SrcScoreTaskSendMsg", "entity=src_aptitudeconfig", "id=1", "opkey=aptitudeauditsendmsg");
        assertEquals(Arrays.asList(24L), users(aptitude, "1"));
        // The project comes from the source row; the link carries basetype=7 and pkId=1.
        JSONObject urge = event(INTERNAL, "SrcScoreTaskSendUrgeMsg", "entity=src_bidopen_config", "id=1",
                "opkey=aptitudeaudit2sendmsg", "source=[{\"project\":{\"id\":1}}]");
        assertTrue(urge.getJSONObject("urls").getString("1").contains("basetype=7&pkId=1"));
    }

    @Test
    public void bizScorerMessageSkipsOnlyTheConfigWithoutBusinessScoring() throws Exception {
        JSONObject result = event(INTERNAL, "SrcScoreTaskMsgToBizScorer", "entity=src_bidopen_config", "id=1,2", "opkey=sendmsg");
        // Comparing the whole JSON string proves that config 2 has no key at all, not an empty
        // list.
        assertEquals("{\"1\":[23]}", result.getJSONObject("userIds").toJSONString());
    }

    /**
     * Input for the score-by-supplier assist bills 1 and 2 and their score rows.
     */
    private static final String SCORE = "examples/data/event-scorebysup.json";

    /**
     * The assist plug-in, passed as the class argument of the handler start.
     */
    private static final String ASSIST = "class=kd.scm.src.common.extplugin.srcoreassist.SrcScoreAssitBySupPlugin";

    @Test
    public void scoringBySupplierOpensPageWithSuppliersInFlowOrder() throws Exception {
        JSONObject out = SrcRunner.run("handler", SCORE, ASSIST, "entity=src_scoreassist", "id=1");
        // The first message opens the page; its params carry the supplier list, detail ids and the
        // per-index supplier maps.
        JSONObject params = out.getJSONArray("messages").getJSONObject(0).getJSONObject("params");
        assertEquals("src_scorebysupplier", out.getJSONArray("messages").getJSONObject(0).getString("formId"));
        // the flow orders by name: Alpha Nuts (202) before Zeta Bolts (201)
        assertEquals(Arrays.asList("202", "201"), params.getJSONArray("supplierList").toJavaList(String.class));
        // The maps isfitted and isautoscore key index ids (302, 303) to supplier ids. These lists
        // are sorted because their order is not fixed.
        assertEquals(Arrays.asList(401L, 402L), sorted(params.getJSONArray("detailid").toJavaList(Long.class)));
        assertEquals(Arrays.asList(201L, 202L), sorted(params.getJSONObject("isfitted").getJSONArray("302").toJavaList(Long.class)));
        assertEquals(Arrays.asList(201L, 202L), sorted(params.getJSONObject("isautoscore").getJSONArray("303").toJavaList(Long.class)));
    }

    @Test
    public void scoringBySupplierWithoutRowsShowsMessage() throws Exception {
        // Assist bill 2 has no rows to score: it gives a message and opens no form.
        JSONObject out = SrcRunner.run("handler", SCORE, ASSIST, "entity=src_scoreassist", "id=2");
        assertEquals("您当前没有待评分数据，无需评分。", out.getJSONArray("messages").getJSONObject(0).getString("message"));
        assertTrue(out.getJSONArray("forms").isEmpty());
    }

    @Test
    public void scoringPageLoadsTheScoreRowsOfTheGivenDetails() throws Exception {
        // custom.detailid passes the page's custom parameter, and entry names the entry to fill.
        // The rows follow the given order, so row 1 is detail 402.
        JSONObject result = SrcRunner.run("handler", SCORE, "class=kd.scm.src.common.extplugin.srcoreassist.SrcScoreBySupLoadDataPlugin",
                "entity=src_scorebysupplier", "id=1", "custom.detailid=401,402,411", "entry=score_entry").getJSONObject("result");
        JSONArray rows = result.getJSONArray("rows");
        assertEquals(3, rows.size());
        assertEquals("Zeta Bolts", rows.getJSONObject(0).getString("suppliername"));
        assertEquals(402L, rows.getJSONObject(1).getLongValue("detailid"));
        assertEquals(9, rows.getJSONObject(2).getIntValue("score"));
    }

    /**
     * Returns the given row of the result rows; it fails with a NullPointerException if the run
     * gave no rows.
     */
    private static JSONObject scoreRow(JSONObject out, int index) {
        return out.getJSONObject("result").getJSONArray("rows").getJSONObject(index);
    }

    @Test
    public void scoringPageShowsEachSupplierInAColumnWithPackageSubtotal() throws Exception {
        // Each supplier gets a column named by the prefix and its id, so row 0 holds 7 for
        // supplier 201 and 9 for 202, and row 2 is the subtotal row.
        JSONObject out = SrcRunner.run("score-by-supplier", SCORE, "entity=src_scoreassist", "id=1", "page=2");
        assertEquals("7", scoreRow(out, 0).getString("prefixtext_201"));
        assertEquals("9", scoreRow(out, 0).getString("prefixtext_202"));
        assertEquals(Boolean.TRUE, scoreRow(out, 1).getBoolean("prefixcheckbox_201"));
        assertEquals("小计：", scoreRow(out, 2).getString("indexrule"));
        assertEquals(7, scoreRow(out, 2).getIntValue("prefixtext_201"));
    }

    @Test
    public void editedSupplierScoreUpdatesSubtotalAndIsSavedToTheAssistBill() throws Exception {
        // change, value and row set the cell of supplier 201 in row 0 to 5, and opkey=save then
        // saves the assist bill.
        JSONObject out = SrcRunner.run("score-by-supplier", SCORE, "entity=src_scoreassist", "id=1", "page=2",
                "change=prefixtext_201", "value=5", "row=0", "opkey=save");
        // The subtotal follows the edit: 7 becomes 5.
        assertEquals(5, scoreRow(out, 2).getIntValue("prefixtext_201"));
        JSONArray rows = written(out, "src_scoreassist").getJSONObject(0).getJSONArray("score_entry");
        // On the saved bill score row 0 holds the new 5 and row 3 keeps 9, so only the edited cell
        // changes.
        assertEquals("5", rows.getJSONObject(0).getString("value"));
        assertEquals("9", rows.getJSONObject(3).getString("value"));
    }

    @Test
    public void supplierScoreMustBeANumber() throws Exception {
        JSONObject out = SrcRunner.run("score-by-supplier", SCORE, "entity=src_scoreassist", "id=1", "page=2",
                "change=prefixtext_201", "value=abc", "row=0");
        // The bad value is rejected: the cell keeps 7 and a message is shown.
        assertEquals("7", scoreRow(out, 0).getString("prefixtext_201"));
        assertEquals("输入的值不合法，请录入数字。", out.getJSONArray("messages").getJSONObject(0).getString("message"));
    }
}
