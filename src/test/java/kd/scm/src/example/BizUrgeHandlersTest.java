/*
 * Runs each business urge handler class through the bizurge start on one shared data file and
 * checks verifyOk, the message, the fieldid count and dates, and the sent entries. The URGES table
 * drives the main loop, one row per handler. Further tests cover times taken from the urged bills,
 * copying urge fields into a row, refusals for the wrong project, and a changed copy of the data.
 * The urge and urgeOn helpers build every runner call, always with plugin row 1.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * U1: each business urge handler on the shared input examples/data/urge-handlers.json (the bid
 * project 11, the bidding project 12), through the runner's bizurge start.
 */
public class BizUrgeHandlersTest {

    /**
     * Tests that need other states build a changed copy of this file instead of editing it.
     */
    private static final String DATA = "examples/data/urge-handlers.json";

    /** Class, project, the names or text urged, the count, the start of the message sent. */
    private static final String[][] URGES = {
        {"SrcBizUrgeEncrypt", "11", "开标员", "1", "sendmsg pds_encryptdetail [231]"},
        {"SrcBizUrgeNoticeConfirm", "11", "华东钢铁", "1", "urgemessage tnd_inviteletter [261]"},
        {"SrcBizUrgeSorerAssess", "11", "评标专家", "1", "urgemessage src_scoreanalyse [211]"},
        {"SrcBizUrgeScoreConfirm", "11", "开技术标的评标结果未审核。", "1", "urgemessage pds_sendmessage [11]"},
        {"SrcBizUrgeWinNoticeConfirm", "11", "南方电缆", "1", "urgemessage tnd_winnotice [271]"},
        {"SrcBizUrgeDecision", "11", "项目待定标", "1", "urgemessage3 pds_sendmessage [11]"},
        {"SrcBizUrgeSendInviteMessage", "11", "本项目需要发邀请函，请及时发送，否则供应商将无法投标。", "1",
            "urgemessage2 pds_sendmessage [11]"},
        {"SrcBizUrgeFeeConfirm", "11", "华东钢铁", "1", "urgemessage src_payment [281]"},
        {"SrcBizUrgeSupplierEnroll", "11", "华东钢铁,南方电缆", "2", "urgemessage src_publishnotice [11]"},
        {"SrcBizUrgeBidOpen", "11", "采购员,开标员", "2", "sendmsg pds_bidopendetail [241, 242]"},
        {"SrcBizUrgeSupplierTender", "11", "华东钢铁,南方电缆", "2", "urgemessage tnd_tenderbill [321, 322]"},
        {"SrcBizUrgeSupQuestion", "11", "华东钢铁,南方电缆", "1", "urgemessage tnd_question [331]"},
        {"SrcBizUrgeSupEncrypt", "11", "北方机械", "1", "sendmsg tnd_supencryptdetail [251]"},
        {"SrcBizUrgeQuestionPriceClarify", "11", "南方电缆", "1", "urgemessage src_question [341]"},
        {"SrcBizUrgeSupFeeSubmit", "11", "北方机械,南方电缆", "2", "urgemessage tnd_payment [291, 292]"},
        {"SrcBizUrgeSupplierVie", "12", "北方机械", "1", "urgemessage tnd_quotebill [372]"},
    };

    /**
     * Urges on the unchanged shared data file.
     */
    private static JSONObject urge(String handler, String project, String... more) throws Exception {
        return urgeOn(DATA, handler, project, more);
    }

    private static JSONObject urgeOn(String data, String handler, String project, String... more) throws Exception {
        // The five fixed arguments come first, and any extras such as send or row follow from
        // index 5.
        String[] args = new String[5 + more.length];
        args[0] = "bizurge";
        args[1] = data;
        args[2] = "project=" + project;
        args[3] = "plugin=1";
        args[4] = "class=kd.scm.src.common.bizurge." + handler;
        System.arraycopy(more, 0, args, 5, more.length);
        // Only the result section is returned, so callers read verifyOk, message, fieldid, sent
        // and row directly.
        return SrcRunner.run(args).getJSONObject("result");
    }

    @Test
    public void eachHandlerUrgesItsOwnPendingReceiversAndSendsItsOwnMessage() throws Exception {
        for (String[] expected : URGES) {
            JSONObject result = urge(expected[0], expected[1], "send=true");
            // The handler name is passed as the assertion message, so a failure names the row of
            // the table that broke.
            assertTrue(result.getBooleanValue("verifyOk"), expected[0]);
            assertEquals(expected[2], result.getString("message"), expected[0]);
            assertEquals(Integer.parseInt(expected[3]), result.getJSONObject("fieldid").getIntValue("count"), expected[0]);
            assertEquals(1, result.getJSONArray("sent").size(), expected[0]);
            assertTrue(result.getJSONArray("sent").getString(0).startsWith(expected[4]), expected[0]);
        }
    }

    @Test
    public void handlersWithoutAPlanRowTakeTheirTimesFromTheUrgedBills() throws Exception {
        // send=false is enough to compute fieldid. The fee handler takes both dates from the urged
        // fee bills.
        JSONObject fee = urge("SrcBizUrgeFeeConfirm", "11", "send=false").getJSONObject("fieldid");
        assertEquals("2026-12-02 09:00:00", fee.getString("begindate"));
        assertEquals("2026-12-15 17:00:00", fee.getString("enddate"));
        JSONObject vie = urge("SrcBizUrgeSupplierVie", "12", "send=false").getJSONObject("fieldid");
        assertEquals("2026-12-10 11:00:00", vie.getString("enddate"));
        // The bid-open handler leaves begindate unset, so it comes back null.
        assertNull(urge("SrcBizUrgeBidOpen", "11", "send=false").getJSONObject("fieldid").get("begindate"));
    }

    @Test
    public void setExtFieldValueCopiesTheUrgeFieldsIntoTheGivenRow() throws Exception {
        // row=2 names the target row, which receives the count and the begin and end dates the
        // handler computed.
        JSONObject row = urge("SrcBizUrgeNoticeConfirm", "11", "send=false", "row=2").getJSONObject("row");
        assertEquals(1, row.getIntValue("count"));
        assertEquals("2026-12-01 10:00:00", row.getString("begindate"));
        assertEquals("2026-12-04 17:00:00", row.getString("enddate"));
    }

    @Test
    public void handlersRefuseAProjectOfAnotherSourcingTypeOrStateAndSendNothing() throws Exception {
        // Handler names and project ids alternate, pairing each handler with a project it must
        // refuse.
        String[] refused = {"SrcBizUrgeSupplierVie", "11", "SrcBizUrgeSupplierEnroll", "12", "SrcBizUrgeScoreConfirm", "12",
            "SrcBizUrgeQuestionPriceClarify", "12", "SrcBizUrgeDecision", "12", "SrcBizUrgeSendInviteMessage", "12"};
        for (int i = 0; i < refused.length; i += 2) {
            JSONObject result = urge(refused[i], refused[i + 1], "send=true");
            assertFalse(result.getBooleanValue("verifyOk"), refused[i]);
            assertEquals(0, result.getJSONArray("sent").size(), refused[i]);
        }
    }

    @Test
    public void scoreAndDecisionUrgesWaitUntilEveryTaskIsScoredAndEnrollUrgeEndsWhenAllHaveEnrolled() throws Exception {
        // The copy adds score task 203 with bizstatus B for project 11, plus enroll rows for
        // suppliers 31 and 33 on bill 11.
        String file = changedCopy(DATA, data -> {
            data.getJSONArray("src_scoretask").add(JSON.parseObject("{\"id\": 203, \"project\": {\"entity\": \"src_project\", "
                    + "\"id\": 11}, \"bizstatus\": \"B\", \"indextype\": {\"entity\": \"pds_indextype\", \"id\": 75}}"));
            data.getJSONArray("src_enrollsupplier").add(JSON.parseObject("{\"id\": 312, \"billid\": 11, "
                    + "\"supplier\": {\"entity\": \"bd_supplier\", \"id\": 31}}"));
            data.getJSONArray("src_enrollsupplier").add(JSON.parseObject("{\"id\": 313, \"billid\": 11, "
                    + "\"supplier\": {\"entity\": \"bd_supplier\", \"id\": 33}}"));
        });
        JSONObject score = urgeOn(file, "SrcBizUrgeScoreConfirm", "11", "send=true");
        JSONObject decision = urgeOn(file, "SrcBizUrgeDecision", "11", "send=true");
        JSONObject enroll = urgeOn(file, "SrcBizUrgeSupplierEnroll", "11", "send=true");
        // With a task still pending, both the score and decision urges fail verify. The enroll
        // urge still verifies but has nobody left, so its message is empty and nothing is sent.
        assertFalse(score.getBooleanValue("verifyOk"));
        assertFalse(decision.getBooleanValue("verifyOk"));
        assertEquals(0, decision.getJSONArray("sent").size());
        assertTrue(enroll.getBooleanValue("verifyOk"));
        assertEquals("", enroll.getString("message"));
        assertEquals(0, enroll.getJSONArray("sent").size());
    }
}
