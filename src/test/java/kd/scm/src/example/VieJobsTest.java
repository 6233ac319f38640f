/*
 * Tests for competitive bidding that start each job through SrcRunner.run the way the platform
 * would, using a job name, a fixture file and key=value arguments. Each run returns one JSON
 * object, and the assertions read four parts of it: "result" holds what the job hands back,
 * "written" holds the rows saved per entity, "messages" holds the user notices, and "forms" holds
 * the pages it opens. Fixtures are shared between jobs, so a project id such as 4 or 5 has the
 * same status in every test that uses the same file. Tests with a time-sensitive case rebuild
 * their fixture through changedCopy with dates relative to the clock.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * V1-V7: competitive bidding, started through the runner as the platform starts it: the hall of a
 * project, its countdown and timeout refresh, the actions of its exception page, the finish, the
 * round-start helpers and the hall opened from a project.
 */
public class VieJobsTest {

    /**
     * Walks result, then hall, then entryentity to reach the hall's supplier rows; fastjson
     * returns null for a missing level, so a job that builds no hall fails here with a
     * NullPointerException rather than an assertion.
     */
    private static JSONArray hallRows(JSONObject out) {
        return out.getJSONObject("result").getJSONObject("hall").getJSONArray("entryentity");
    }

    @Test
    public void openHallLoadsSupplierRowsWithBidsLeft() throws Exception {
        // Project 1 of the open fixture is bidding and has two suppliers, so two rows are expected
        // in fixture order, with the first row belonging to supplier 501.
        JSONObject out = SrcRunner.run("vie-open", "examples/data/vie-open.json", "project=1");
        JSONArray rows = hallRows(out);
        assertEquals(2, rows.size());
        assertEquals(501L, rows.getJSONObject(0).getJSONObject("supplier").getLongValue("id"));
        assertEquals(1, rows.getJSONObject(0).getIntValue("restofbidcount"));
        assertEquals(2, rows.getJSONObject(1).getIntValue("restofbidcount"));
        JSONObject labels = out.getJSONObject("result").getJSONObject("labels");
        assertEquals("当前状态：竞价中", labels.getString("bidstatus"));
        assertEquals("Pipes reverse auction （发起方：East Plant）", labels.getString("title"));
        // Opening the hall only reads, so the written map must stay empty.
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void countdownRefreshRanksTheLatestBids() throws Exception {
        // The refresh job ranks the bids, so row order no longer follows rank: the first row is
        // second and the second row is first at a price of 93.
        JSONObject out = SrcRunner.run("vie-refresh", "examples/data/vie-refresh.json", "project=1");
        JSONArray rows = hallRows(out);
        assertEquals(2, rows.getJSONObject(0).getIntValue("rank"));
        assertEquals(1, rows.getJSONObject(1).getIntValue("rank"));
        // Uses compareTo instead of equals so that a scale difference such as 93.00 against 93
        // still counts as equal.
        assertEquals(0, rows.getJSONObject(1).getBigDecimal("price").compareTo(new BigDecimal("93")));
        assertEquals(502L, rows.getJSONObject(0).getJSONObject("optimalsupplier").getLongValue("id"));
    }

    @Test
    public void timeoutWithoutLateBidFinishesTheBidding() throws Exception {
        JSONObject out = SrcRunner.run("vie-timeout", "examples/data/vie-timeout.json", "project=1");
        // The timeout fixture's bidding time has already run out with no late bid, so the job
        // finishes the bidding instead of extending it.
        JSONObject vieBill = written(out, "src_vie_rule").getJSONObject(0);
        assertEquals("E", vieBill.getString("bidstatus"));
        assertEquals(0, vieBill.getIntValue("addtimecount"));
        // Only the second quote bill's status is checked; finishing moves it to C.
        assertEquals("C", written(out, "tnd_quotebill").getJSONObject(1).getString("billstatus"));
        assertEquals(1, out.getJSONArray("messages").size());
        assertEquals("竞价处理已成功。", out.getJSONArray("messages").getJSONObject(0).getString("message"));
    }

    @Test
    public void timeoutAfterALateBidAddsTimeInsteadOfFinishing() throws Exception {
        // the 30 minutes ran out a minute ago; supplier 501 bid 75 seconds ago, inside the last 2 minutes
        long now = System.currentTimeMillis();
        // Builds the timestamps in the same pattern the fixture uses, formatted in the local time
        // zone, so that the job parses them back to the same instants.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String open = format.format(new Date(now - 31 * 60_000L));
        String lateBid = format.format(new Date(now - 75_000L));
        // Edits a copy of the fixture instead of the shared file, moving the open date, the last
        // quote date, the round open date and the first detail's quote date relative to now.
        String file = changedCopy("examples/data/vie-timeout.json", data -> {
            JSONObject vieRule = data.getJSONArray("src_vie_rule").getJSONObject(0);
            vieRule.put("opendate", open);
            vieRule.put("lastquotedate", format.format(new Date(now - 10 * 60_000L)));
            vieRule.getJSONArray("turnsentity").getJSONObject(0).put("turnsopendate", open);
            data.getJSONArray("src_vie_detailf7").getJSONObject(0).put("quotedate", lateBid);
        });
        JSONObject out = SrcRunner.run("vie-timeout", file, "project=1");
        JSONObject vieBill = written(out, "src_vie_rule").getJSONObject(0);
        assertEquals("C", vieBill.getString("bidstatus"));
        // The late bid earns one five-minute extension, the status stays C, and the last quote
        // date moves to the late bid's time.
        assertEquals(5L, vieBill.getLongValue("addtime"));
        assertEquals(1, vieBill.getIntValue("addtimecount"));
        assertEquals(lateBid, vieBill.getString("lastquotedate"));
        // Only src_vie_rule is written; no quote bill is closed because the bidding goes on.
        assertEquals(1, out.getJSONObject("written").size());
        // the hall counts down to the new end: open + 30 + 5 minutes, about 4 minutes from now
        long restOfTime = out.getJSONObject("result").getJSONObject("hall").getLongValue("restoftime");
        // The end time works out as open plus 35 minutes, which is now minus 31 plus 35, or now
        // plus 4 minutes, that is 240 seconds; the lower bound of 180 allows for time passing
        // during the run.
        assertTrue(restOfTime > 3 * 60 && restOfTime <= 4 * 60, "rest of time " + restOfTime);
    }

    @Test
    public void timeoutWithTimeLeftDoesNothing() throws Exception {
        // The open fixture's bidding still has time left, so the timeout job writes nothing.
        JSONObject out = SrcRunner.run("vie-timeout", "examples/data/vie-open.json", "project=1");
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void pauseKeepsTheTimeLeftAndIsLoggedForTheSuppliers() throws Exception {
        // Project 4 in the handle fixture is bidding; type A pauses it, and the opinion argument
        // becomes both the saved opinion and the log reason.
        JSONObject out = SrcRunner.run("vie-handle", "examples/data/vie-handle.json", "project=4", "type=A",
                "opinion=network-down");
        assertEquals("竞价暂停成功。", out.getJSONObject("result").getString("message"));
        JSONObject vieBill = written(out, "src_vie_rule").getJSONObject(0);
        assertEquals("D", vieBill.getString("bidstatus"));
        assertEquals("D", vieBill.getJSONArray("turnsentity").getJSONObject(0).getString("turnsbidstatus"));
        assertEquals("network-down", vieBill.getString("opinion"));
        // A paused bill has to keep a positive remaining time so that a restart can continue from
        // it.
        assertTrue(vieBill.getLongValue("bidrestoftime") > 0L);
        JSONObject log = written(out, "pds_bizoperatelog").getJSONObject(0);
        assertEquals("竞价暂停", log.getString("optype"));
        assertEquals("network-down", log.getString("reason"));
        // The operation log names both of the project's suppliers.
        assertEquals(2, log.getJSONArray("supplier").size());
    }

    @Test
    public void actionWithoutPermissionIsRefusedAndNotLogged() throws Exception {
        // User 11 has no pause right: the job reports authority false and writes neither the bill
        // nor the log.
        JSONObject out = SrcRunner.run("vie-handle", "examples/data/vie-handle.json", "project=4", "type=A", "user=11");
        JSONObject result = out.getJSONObject("result");
        assertFalse(result.getBooleanValue("authority"));
        assertEquals("您没有竞价暂停操作的权限，请到 用户权限--竞价准备 进行授权。", result.getString("message"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void pauseAndRestartNeedTheRightStatus() throws Exception {
        // Project 5 is not bidding, so a pause is refused; only the absence of a vie-rule write is
        // asserted.
        JSONObject pause = SrcRunner.run("vie-handle", "examples/data/vie-handle.json", "project=5", "type=A");
        assertEquals("只有竞价中的项目才能暂停。", pause.getJSONObject("result").getString("message"));
        assertFalse(pause.getJSONObject("written").containsKey("src_vie_rule"));

        // Project 4 is not paused, so a restart (type E) is refused in the same way.
        JSONObject restart = SrcRunner.run("vie-handle", "examples/data/vie-handle.json", "project=4", "type=E");
        assertEquals("不是暂停状态的无需启动。", restart.getJSONObject("result").getString("message"));
        assertFalse(restart.getJSONObject("written").containsKey("src_vie_rule"));
    }

    @Test
    public void restartOfPausedBiddingResumesIt() throws Exception {
        // Project 5 is paused, so type E returns both the bill and its first round to C.
        JSONObject out = SrcRunner.run("vie-handle", "examples/data/vie-handle.json", "project=5", "type=E");
        assertEquals("竞价启动成功。", out.getJSONObject("result").getString("message"));
        JSONObject vieBill = written(out, "src_vie_rule").getJSONObject(0);
        assertEquals("C", vieBill.getString("bidstatus"));
        assertEquals("C", vieBill.getJSONArray("turnsentity").getJSONObject(0).getString("turnsbidstatus"));
        assertNotNull(vieBill.getString("pausestarttime"));
    }

    @Test
    public void addTimeForALateBidAndDelayByMinutes() throws Exception {
        // Type D gives one five-minute extension and moves the last quote date forward by those
        // five minutes.
        JSONObject add = SrcRunner.run("vie-handle", "examples/data/vie-handle.json", "project=4", "type=D");
        JSONObject vieBill = written(add, "src_vie_rule").getJSONObject(0);
        assertEquals(5L, vieBill.getLongValue("addtime"));
        assertEquals(1, vieBill.getIntValue("addtimecount"));
        assertEquals("2026-03-02 10:05:00", vieBill.getString("lastquotedate"));

        // Type F delays by the minutes passed in delay; 10 minutes is 10 × 60 × 1000 = 600000 ms
        // of remaining time, and the log reason starts with a line break.
        JSONObject delay = SrcRunner.run("vie-handle", "examples/data/vie-handle.json", "project=4", "type=F", "delay=10");
        vieBill = written(delay, "src_vie_rule").getJSONObject(0);
        assertEquals(10L, vieBill.getLongValue("addtime"));
        assertEquals(600000L, vieBill.getLongValue("bidrestoftime"));
        assertEquals("\n竞价延长时间: 10(分钟)", written(delay, "pds_bizoperatelog").getJSONObject(0).getString("reason"));
    }

    @Test
    public void terminateIsOnlyLogged() throws Exception {
        // Type C touches no bill; the operation log is the single written entity.
        JSONObject out = SrcRunner.run("vie-handle", "examples/data/vie-handle.json", "project=4", "type=C");
        assertEquals(1, out.getJSONObject("written").size());
        assertEquals("竞价终止", written(out, "pds_bizoperatelog").getJSONObject(0).getString("optype"));
    }

    @Test
    public void finishFromExceptionPageKeepsTheOpinion() throws Exception {
        // Type B finishes from the exception page, and the given opinion is saved on the finished
        // bill.
        JSONObject out = SrcRunner.run("vie-handle", "examples/data/vie-handle.json", "project=4", "type=B",
                "opinion=all-bids-in");
        JSONObject vieBill = written(out, "src_vie_rule").getJSONObject(0);
        assertEquals("E", vieBill.getString("bidstatus"));
        assertEquals("all-bids-in", vieBill.getString("opinion"));
        assertEquals("竞价处理已成功。", out.getJSONArray("messages").getJSONObject(0).getString("message"));
    }

    @Test
    public void finishSavesWhatTheFinishHandlersPrepared() throws Exception {
        // The finish job saves the rows that each finish step prepared across several entities;
        // for each entity one row is checked, by index.
        JSONObject out = SrcRunner.run("vie-finish", "examples/data/vie-finish.json", "project=1");
        assertEquals("E", out.getJSONObject("result").getString("bidstatus"));
        assertEquals("E", written(out, "src_vie_rule").getJSONObject(0).getString("bidstatus"));
        JSONObject tender = written(out, "src_bidopensupplier").getJSONObject(1);
        assertEquals("1", tender.getString("istender"));
        // The second bid-open supplier row is marked as tendered and carries the supplier's IP
        // from the fixture.
        assertEquals("10.0.0.6", tender.getString("supplierip"));
        assertEquals("1", written(out, "src_bidopenpackage").getJSONObject(0).getString("isbizopen"));
        assertEquals("1", written(out, "src_negotiatebill").getJSONObject(0).getString("isquotebidopen"));
        assertEquals("B", written(out, "src_quote_detailsf7").getJSONObject(0).getString("entrystatus"));
        assertEquals("C", written(out, "tnd_costdetail").getJSONObject(0).getString("billstatus"));
        assertEquals("C", written(out, "src_vie_detailf7").getJSONObject(0).getString("entrystatus"));
        assertEquals(1101L, written(out, "src_planitemf7").getJSONObject(0).getLongValue("bizbillid"));
    }

    @Test
    public void finishChecksStopIt() throws Exception {
        // Project 5 of the handle fixture is not bidding, so the finish stops with a status
        // message and nothing is written.
        JSONObject paused = SrcRunner.run("vie-finish", "examples/data/vie-handle.json", "project=5");
        assertEquals("该项目的状态不是竞价中，不能进行完成处理。", paused.getJSONArray("messages").getJSONObject(0).getString("message"));
        assertTrue(paused.getJSONObject("written").isEmpty());

        // Project 1 of the open fixture is still missing two attachments, so the finish stops and
        // writes nothing.
        JSONObject noAttachments = SrcRunner.run("vie-finish", "examples/data/vie-open.json", "project=1");
        assertEquals("该项目还有(2)个标的附件未提交。", noAttachments.getJSONArray("messages").getJSONObject(0).getString("message"));
        assertTrue(noAttachments.getJSONObject("written").isEmpty());
    }

    @Test
    public void roundStartMovesBillsToTheNewRound() throws Exception {
        // Starts round 2 for project 6 by its id 61: result lists the bidding suppliers, here only
        // 501, and the three quote entries involved.
        JSONObject out = SrcRunner.run("vie-round", "examples/data/vie-round.json", "project=6", "id=61");
        JSONObject result = out.getJSONObject("result");
        assertEquals("[501]", result.getJSONArray("vie").toJSONString());
        assertEquals(3, result.getJSONArray("quote").size());
        JSONObject vieBill = written(out, "src_vie_rule").getJSONObject(0);
        assertEquals("C", vieBill.getString("bidstatus"));
        assertEquals("2026-04-01 09:00:00", vieBill.getJSONArray("turnsentity").getJSONObject(1).getString("turnsopendate"));
        // Only two quote bills are written, even though result lists three: the first is moved to
        // round 2, and the second gets status B.
        JSONArray quotes = written(out, "tnd_quotebill");
        assertEquals(2, quotes.size());
        assertEquals("2", quotes.getJSONObject(0).getString("vieturns"));
        assertEquals("B", quotes.getJSONObject(1).getString("billstatus"));
        assertEquals("A", written(out, "tnd_costdetail").getJSONObject(1).getString("billstatus"));
    }

    @Test
    public void hallOpensOnItsLatestRoundOnlyWhileBidding() throws Exception {
        // Opening from project 7 shows the online hall form on its latest round, which is 2.
        JSONObject out = SrcRunner.run("vie-hall-open", "examples/data/vie-hall-open.json", "entity=src_project",
                "id=7", "project=7");
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("src_vie_online", form.getString("formId"));
        assertEquals("2", form.getJSONObject("customParams").getString("vieturns"));

        // Project 8 in the fixture is not bidding, so no form opens and no vie rule is written.
        JSONObject evaluating = SrcRunner.run("vie-hall-open", "examples/data/vie-hall-open.json", "entity=src_project",
                "id=8", "project=8");
        assertTrue(evaluating.getJSONArray("forms").isEmpty());
        assertNull(evaluating.getJSONObject("written").get("src_vie_rule"));
    }
}
