/*
 * Drives the scoring jobs end to end through SrcRunner.run, which takes a job name, a JSON data
 * file and key=value arguments and returns a JSON result. Each test reads back the job's "result",
 * its "messages" and the rows it wrote per entity under "written". Variants of the shared data
 * files come from replacedCopy, a text substitution, or changedCopy, an edit of the parsed JSON.
 * The tests then check the written rows against hand-worked numbers. Each run starts from its own
 * file, so no state passes between tests.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static kd.scm.src.example.JobOutput.replacedCopy;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * S1-S9: scoring tasks pushed, the scoring workbench loaded, edited, saved and submitted, automatic
 * scoring, the package review-status roll-up, returns for re-scoring and the scorer filter, each
 * through the runner's start of the job.
 */
public class ScoreJobsTest {

    /**
     * Data file shared by the load, input, save and submit tests, and the base for their edited
     * copies.
     */
    private static final String WORKBENCH = "examples/data/score-workbench.json";

    /**
     * Runs a workbench job on scorer workbench record 1, with any extra key=value arguments such
     * as row= and value= added after the fixed four.
     */
    private static JSONObject workbench(String job, String... more) throws Exception {
        // The first four slots hold the job, file, entity and id; the extra arguments fill the
        // rest in order.
        String[] args = new String[4 + more.length];
        args[0] = job;
        args[1] = WORKBENCH;
        args[2] = "entity=src_scoreassist";
        args[3] = "id=1";
        System.arraycopy(more, 0, args, 4, more.length);
        return SrcRunner.run(args);
    }

    /**
     * Scans the rows in order and returns the first whose "id" matches, or null if no row has that
     * id.
     */
    private static JSONObject byId(JSONArray rows, long id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).getLongValue("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Reads the first entry of "messages", so it expects the job to have reported at least one
     * message.
     */
    private static String firstMessage(JSONObject out) {
        return out.getJSONArray("messages").getJSONObject(0).getString("message");
    }

    @Test
    public void pushCreatesOneTaskPerTenderedSupplierAndPackage() throws Exception {
        // The push reads assessment record 1 under the pushscore operation.
        JSONObject out = SrcRunner.run("score-push", "examples/data/score-push.json", "entity=src_bidassess", "id=1",
                "opkey=pushscore");
        assertTrue(out.getJSONObject("result").getBooleanValue("succed"));
        JSONArray tasks = written(out, "src_scoretask");
        // Three tasks and six detail rows come from the tendered suppliers and packages in the
        // push data file.
        assertEquals(3, tasks.size());
        assertEquals(6, written(out, "src_scoretask_detail").size());
        // the index rows and their scorer rows are the task's entry.subentry, where the workbench reads them
        JSONArray indexRows = tasks.getJSONObject(0).getJSONArray("entry");
        assertEquals(2, indexRows.size());
        // The second scorer row of the first index row belongs to user 2.
        assertEquals(2L, indexRows.getJSONObject(0).getJSONArray("subentry").getJSONObject(1).getLongValue("scorer"));
        // Supplier 602 is flagged as pushed, and config row 401 moves to entry status B.
        assertEquals("1", byId(written(out, "src_bidopensupplier"), 602).getString("isbidpush"));
        assertEquals("B", byId(written(out, "src_bidopenconfig"), 401).getString("entrystatus"));
    }

    @Test
    public void pushRoundsEachWeightedIndexScoreToSixDecimals() throws Exception {
        // Index weight 60 becomes 33.3333, a ratio of 0.333333, and one index score drops from 20
        // to 7.5, so the rounding can be seen.
        String data = replacedCopy(replacedCopy("examples/data/score-push.json", "\"weight\": 60.0", "\"weight\": 33.3333"),
                "\"id\": 61}, \"score\": 20.0}", "\"id\": 61}, \"score\": 7.5}");
        JSONObject out = SrcRunner.run("score-push", data, "entity=src_bidassess", "id=1", "opkey=pushscore");
        // 40 x 0.333333 + 7.5 x 0.333333, the second product rounded from 2.4999975
        assertEquals(0, new BigDecimal("15.833318").compareTo(written(out, "src_scoretask").getJSONObject(0).getBigDecimal("billindexscore")));
    }

    @Test
    public void loadShowsTheCurrentScorersRowOfEachSupplier() throws Exception {
        // For score-load, "result" is the list of rows itself, one per supplier.
        JSONArray rows = workbench("score-load").getJSONArray("result");
        assertEquals(2, rows.size());
        assertEquals("Acme Chairs", rows.getJSONObject(0).getString("suppliername"));
        assertEquals("Best Seats", rows.getJSONObject(1).getString("suppliername"));
        assertEquals(1111L, rows.getJSONObject(0).getLongValue("detailid"));
        // A row that has not been scored yet carries no value.
        assertNull(rows.getJSONObject(0).get("value"));
        // a business task stays hidden while no project has opened its business bids
        String file = changedCopy(WORKBENCH, data -> {
            // Adds an enabled index class of base type "2", then points the second task at it.
            data.getJSONArray("src_indexclass").add(JSON.parseObject("{\"id\": 62, \"number\": \"BIZ\", \"basetype\": \"2\", \"enable\": \"1\"}"));
            data.getJSONArray("src_scoretask").getJSONObject(1).put("indextype", JSON.parseObject("{\"entity\": \"src_indexclass\", \"id\": 62}"));
        });
        rows = SrcRunner.run("score-load", file, "entity=src_scoreassist", "id=1").getJSONArray("result");
        // Only the first supplier is left, since its task is not a business task.
        assertEquals(1, rows.size());
        assertEquals("Acme Chairs", rows.getJSONObject(0).getString("suppliername"));
    }

    @Test
    public void editedRowGetsItsScoreAndWeightedScorerScore() throws Exception {
        // A value of 30 on row 0 goes through the same validation and weighting that save and
        // submit use.
        JSONObject row = workbench("score-input", "row=0", "value=30").getJSONArray("result").getJSONObject(0);
        assertEquals(0, new BigDecimal("30").compareTo(row.getBigDecimal("score")));
        // 30 x class ratio 60/100 x scorer weight 50/100
        assertEquals(0, new BigDecimal("9").compareTo(row.getBigDecimal("scorerscore")));
        assertTrue(row.getBooleanValue("scorerscored"));
    }

    @Test
    public void saveWritesTheDraftValueOfTheEditedRowOnly() throws Exception {
        // Save writes only row 0's scorer row and keeps its value as the string entered.
        JSONObject out = workbench("score-save", "row=0", "value=30");
        JSONArray details = written(out, "src_scoretask_scorerf7");
        assertEquals(1, details.size());
        assertEquals("30", details.getJSONObject(0).getString("value"));
        // The stored weighted score matches the input job: 30 x 0.6 x 0.5 = 9.
        assertEquals(0, new BigDecimal("9").compareTo(details.getJSONObject(0).getBigDecimal("scorerscore")));
        assertEquals("评分保存成功。", firstMessage(out));
    }

    @Test
    public void reasonsOfTheSelectedRowsGoToTheirScoredRecords() throws Exception {
        // "rows=1" selects the return-list row whose reason is copied to its scored record 902.
        JSONObject out = SrcRunner.run("score-reason", "examples/data/score-return.json",
                "entity=src_scorereturnlist", "id=1", "rows=1", "target=src_scoreanalyse");
        JSONArray rows = written(out, "src_scoreanalyse");
        assertEquals(1, rows.size());
        assertEquals("Offer misread", byId(rows, 902).getString("reason"));
    }

    @Test
    public void submitScoresTheTasksFromAllTheirScorersRows() throws Exception {
        // "value=30,25" gives the row's two scorer rows their values in order.
        JSONObject out = workbench("score-submit", "row=0", "value=30,25");
        JSONArray details = written(out, "src_score_detail");
        assertEquals(2, details.size());
        assertTrue(byId(details, 1211).getBooleanValue("scorerscored"));
        // The second scorer row gets 25 x 0.6 x 0.5 = 7.5.
        assertEquals(0, new BigDecimal("7.5").compareTo(byId(details, 1211).getBigDecimal("scorerscore")));
        assertTrue(firstMessage(out).startsWith("已提交的记录数：2"));
        JSONArray tasks = written(out, "src_scoretask");
        // the average of both scorers' weighted scores: (9 + 10.5) / 2
        assertEquals(0, new BigDecimal("9.75").compareTo(byId(tasks, 11).getBigDecimal("sumscore")));
        // The scored task 11 moves to status D, while task 12 is marked valid.
        assertEquals("D", byId(tasks, 11).getString("bizstatus"));
        assertEquals("1", byId(tasks, 12).getString("isvalid"));
        // the reloaded workbench keeps no task that is scored
        assertEquals(0, out.getJSONArray("result").size());
    }

    @Test
    public void submitTakesAScoredDeductSystemIndexOffTheTaskSum() throws Exception {
        String file = changedCopy(WORKBENCH, data -> {
            // Adds an enabled deduct index with a fixed score of 10, then adds a scored system row
            // for it to the first task.
            data.getJSONArray("src_index").add(JSON.parseObject("{\"id\": 73, \"number\": \"I-03\", \"name\": \"Late delivery\","
                    + " \"scoretype\": \"2\", \"isdeduct\": true, \"scoremethod\": \"2\", \"score\": 10, \"enable\": \"1\"}"));
            data.getJSONArray("src_scoretask").getJSONObject(0).getJSONArray("entry").add(JSON.parseObject(
                    "{\"id\": 112, \"seq\": 2, \"index\": {\"entity\": \"src_index\", \"id\": 73}, \"sysscore\": -5, \"indexscored\": true}"));
        });
        JSONObject task = byId(written(SrcRunner.run("score-submit", file, "entity=src_scoreassist", "id=1", "row=0", "value=30,25"),
                "src_scoretask"), 11);
        // 9.75 from the scorers less the deduction of 5, stored negative by an earlier submit
        assertEquals(0, new BigDecimal("4.75").compareTo(task.getBigDecimal("sumscore")));
        // The system score stays at -5 on resubmit and is not negated a second time.
        assertEquals(0, new BigDecimal("-5").compareTo(task.getJSONArray("entry").getJSONObject(1).getBigDecimal("sysscore")));
        // a third index that its scorer vetoes: the sum rebuilt without it still takes the deduction off
        file = changedCopy(file, data -> data.getJSONArray("src_scoretask").getJSONObject(0).getJSONArray("entry").add(JSON.parseObject(
                "{\"id\": 113, \"seq\": 3, \"index\": {\"entity\": \"src_index\", \"id\": 72}, \"veto\": \"9\", \"subentry\": [{\"id\": 1131,"
                + " \"scorer\": {\"entity\": \"bos_user\", \"id\": 2}, \"scorerweight\": 100, \"scorerscore\": 8, \"scorerveto\": \"3\", \"scorerscored\": true}]}")));
        // The second submit runs on the copy that also holds the vetoed index row.
        task = byId(written(SrcRunner.run("score-submit", file, "entity=src_scoreassist", "id=1", "row=0", "value=30,25"),
                "src_scoretask"), 11);
        // The vetoed index row gets no final score.
        assertNull(task.getJSONArray("entry").getJSONObject(2).get("finalscore"));
        assertEquals(0, new BigDecimal("4.75").compareTo(task.getBigDecimal("sumscore")));
    }

    @Test
    public void analysisAveragesEachIndexAndMarksOutliersAndMissedThresholds() throws Exception {
        // The analysis runs over project 1 and writes one analysis row per scored record, five in
        // all.
        JSONObject out = SrcRunner.run("score-analyse", "examples/data/score-analyse.json", "project=1");
        JSONArray rows = written(out, "src_scoreanalyse");
        assertEquals(5, rows.size());
        assertEquals(0, new BigDecimal("24").compareTo(byId(rows, 901).getBigDecimal("average")));
        // 10 is 58% off the average 24: over the default offset of 50%
        assertEquals("1", byId(rows, 903).getString("invalid"));
        // Record 902 lies within the offset and so stays valid.
        assertEquals("0", byId(rows, 902).getString("invalid"));
        assertFalse(byId(rows, 901).getBooleanValue("isoverthreshold"));
        // average 21 below the threshold 25
        assertTrue(byId(rows, 904).getBooleanValue("isoverthreshold"));
    }

    @Test
    public void autoScoringTakesEachSuppliersGivenScore() throws Exception {
        // Automatic scoring takes the supplier scores in the data file and writes them into the
        // analysis rows.
        JSONObject out = SrcRunner.run("score-auto", "examples/data/score-auto.json", "entity=src_bidassess", "id=1",
                "project=1");
        JSONArray rows = written(out, "src_scoreanalyse");
        assertEquals(0, new BigDecimal("8").compareTo(byId(rows, 901).getBigDecimal("value")));
        // 8 x index ratio 20/100 x class ratio 60/100
        assertEquals(0, new BigDecimal("0.96").compareTo(byId(rows, 901).getBigDecimal("scorerscore")));
        // The second index takes its own supplier score of 6.
        assertEquals(0, new BigDecimal("6").compareTo(byId(rows, 902).getBigDecimal("value")));
        // The message counts two automatically scored indexes.
        assertEquals("共自动评分：2 个指标。", firstMessage(out));
    }

    @Test
    public void rollUpMarksOnlyTheFullyScoredPackageAssessed() throws Exception {
        // Runs the review-status roll-up for record 1 under the scoresubmit operation.
        JSONObject result = SrcRunner.run("score-assess-status", "examples/data/score-assess.json", "id=1",
                "opkey=scoresubmit").getJSONObject("result");
        JSONArray packages = result.getJSONArray("packages");
        assertEquals(1, packages.size());
        // Only package 201 is reported, because its tasks are all scored.
        assertEquals(201L, packages.getJSONObject(0).getLongValue("id"));
        assertEquals("1", packages.getJSONObject(0).getString("istecassess"));
        // The scorer task is not finished while any task in the data file is still in status C;
        // the later roll-up test changes every C to D.
        assertFalse(result.getBooleanValue("finishScore"));
    }

    @Test
    public void returnClearsTheSelectedScoresAndReopensTheirTasks() throws Exception {
        // "selected" lists the analysis record ids to return for re-scoring.
        JSONObject out = SrcRunner.run("score-return", "examples/data/score-return.json",
                "entity=src_scorereturnlist", "parent=src_scorertask", "selected=901,902");
        assertFalse(out.getJSONObject("result").getBooleanValue("cancel"));
        JSONArray rows = written(out, "src_scoreanalyse");
        assertEquals(2, rows.size());
        // Each returned record is marked as not scored.
        assertEquals("0", byId(rows, 901).getString("scored"));
        // The task of a returned record goes back to status B, so it shows on the workbench again.
        assertEquals("B", byId(written(out, "src_scoretaskf7"), 12).getString("bizstatus"));
        JSONArray log = written(out, "src_scorereturn");
        // One return-log row per returned record, keeping the old note and value.
        assertEquals(2, log.size());
        assertEquals("good", log.getJSONObject(0).getString("note"));
        assertEquals(0, new BigDecimal("30").compareTo(log.getJSONObject(0).getBigDecimal("value")));
        // The package loses its assessed flag once one of its scores is returned.
        assertFalse(byId(written(out, "src_bidopenpackage"), 201).getBooleanValue("istecassess"));
    }

    @Test
    public void scorerSeesOwnAgentAndManagedProjectRows() throws Exception {
        // With no scorer-scored parameter, the filter lets through the user's own rows, agent rows
        // and rows of projects the user manages.
        JSONObject result = SrcRunner.run("score-filter", "examples/data/score-filter.json",
                "entity=src_score_detail").getJSONObject("result");
        JSONArray ids = result.getJSONArray("ids");
        assertEquals(3, ids.size());
        // The ids come back in ascending order: 1111, 1112, 1211.
        assertEquals(1111L, ids.getJSONObject(0).getLongValue("id"));
        assertEquals(1112L, ids.getJSONObject(1).getLongValue("id"));
        assertEquals(1211L, ids.getJSONObject(2).getLongValue("id"));
    }

    @Test
    public void pushWithEveryTenderDiscardedFailsAndCreatesNoTask() throws Exception {
        // Every tender is marked discarded, so no package is left to push.
        String data = replacedCopy("examples/data/score-push.json", "\"isdiscard\": \"0\"", "\"isdiscard\": \"1\"");
        JSONObject out = SrcRunner.run("score-push", data, "entity=src_bidassess", "id=1", "opkey=pushscore");
        JSONObject result = out.getJSONObject("result");
        assertFalse(result.getBooleanValue("succed"));
        assertTrue(result.getString("message").contains("没有需要下达的标段"));
        // Neither scoring tasks nor scorer tasks are written when the push fails.
        assertNull(out.getJSONObject("written").get("src_scoretask"));
        assertNull(out.getJSONObject("written").get("src_scorertask"));
    }

    @Test
    public void workbenchOfAProjectNotYetProcessedIsEmpty() throws Exception {
        // The match includes the trailing org key so that only the project's status changes from C
        // to B.
        String data = replacedCopy(WORKBENCH, "\"bizstatus\": \"C\", \"org\"", "\"bizstatus\": \"B\", \"org\"");
        JSONObject out = SrcRunner.run("score-load", data, "entity=src_scoreassist", "id=1");
        assertEquals(0, out.getJSONArray("result").size());
    }

    @Test
    public void valueAboveTheIndexScoreOrAtTheMinimumWithoutNoteIsRejected() throws Exception {
        // 50 is above the index score of 40, so the value is rejected and the row stays unscored.
        JSONObject out = workbench("score-input", "row=0", "value=50");
        assertEquals("第1行评估值(50)大于指标分值(40.00)，请重新输入。", firstMessage(out));
        assertFalse(out.getJSONArray("result").getJSONObject(0).getBooleanValue("scorerscored"));
        // 0 equals the index minimum, and such a value needs a note, which this row does not have.
        out = workbench("score-input", "row=1", "value=0");
        assertEquals("第2行评估值(0)为最低分(0.00),请填写备注。", firstMessage(out));
    }

    @Test
    public void submitNeedsEveryIndexOfTheProjectScored() throws Exception {
        // With only one value given, one index is still unscored, so the submit writes no detail
        // rows.
        JSONObject out = workbench("score-submit", "row=0", "value=30");
        assertEquals("您提交的项目还有(1)个指标未评分，请把所有指标都评分后再提交。", firstMessage(out));
        assertNull(out.getJSONObject("written").get("src_score_detail"));
        // With no row or value arguments there is nothing to submit.
        out = workbench("score-submit");
        assertEquals("没有符合条件的评分记录，不需要提交。", firstMessage(out));
    }

    @Test
    public void autoScoringWithoutSupplierScoresScoresNothing() throws Exception {
        // Renaming the supplier entry key leaves the job with no supplier scores to read.
        String data = replacedCopy("examples/data/score-auto.json", "supentryentity", "otherentries");
        JSONObject out = SrcRunner.run("score-auto", data, "entity=src_bidassess", "id=1", "project=1");
        // Nothing is scored, no analysis rows are written, and a single message says so.
        assertFalse(out.getJSONObject("result").getBooleanValue("autoScored"));
        assertEquals("没有符合自动评分的指标。", firstMessage(out));
        assertNull(out.getJSONObject("written").get("src_scoreanalyse"));
    }

    @Test
    public void rollUpFinishesTheScorerTaskOnceEveryPackageIsScored() throws Exception {
        // Turns every task status C into D, so that each package counts as fully scored.
        String data = replacedCopy("examples/data/score-assess.json", "\"bizstatus\": \"C\"", "\"bizstatus\": \"D\"");
        JSONObject out = SrcRunner.run("score-assess-status", data, "id=1", "opkey=scoresubmit");
        JSONObject result = out.getJSONObject("result");
        assertTrue(result.getBooleanValue("finishScore"));
        assertEquals(2, result.getJSONArray("packages").size());
        // The scorer task's score status becomes C and a message log row is written under the
        // all-scored event key.
        assertEquals("C", result.getJSONArray("scorertasks").getJSONObject(0).getString("scorestatus"));
        assertEquals("tecallscored", written(out, "pds_messagelog").getJSONObject(0).getString("eventkey"));
    }

    @Test
    public void returnNeedsASelectionOfTheUsersOwnScores() throws Exception {
        // Without a selection the return is cancelled before any change.
        JSONObject out = SrcRunner.run("score-return", "examples/data/score-return.json",
                "entity=src_scorereturnlist", "parent=src_scorertask");
        assertTrue(out.getJSONObject("result").getBooleanValue("cancel"));
        assertEquals("请选择需要退回重评的记录。", firstMessage(out));
        // Record 903 belongs to another scorer, so the whole selection is refused and nothing is
        // written.
        out = SrcRunner.run("score-return", "examples/data/score-return.json",
                "entity=src_scorereturnlist", "parent=src_scorertask", "selected=901,903");
        assertTrue(out.getJSONObject("result").getBooleanValue("cancel"));
        assertEquals("这些评委(Scorer Two)不是当前用户，不允许退回重评。",
                out.getJSONArray("messages").getJSONObject(0).getString("detail"));
        assertNull(out.getJSONObject("written").get("src_scoreanalyse"));
    }

    @Test
    public void scoredRowsFilterKeepsOnlyOwnAndAgentRows() throws Exception {
        // Asking for scored rows drops the managed-project rows and keeps two ids.
        JSONObject result = SrcRunner.run("score-filter", "examples/data/score-filter.json",
                "entity=src_score_detail", "param.scorerscored=1").getJSONObject("result");
        assertEquals(2, result.getJSONArray("ids").size());
        // The filter text that the job builds from the current user, id 1.
        assertEquals("(scorer = 1 or (agent = 1))", result.getString("filter"));
    }

    @Test
    public void submitLeavesOutRowsOfTasksAlreadySubmitted() throws Exception {
        // task statuses B, C and D shown on the workbench; task 12 was submitted with the user's score
        String file = changedCopy(WORKBENCH, data -> {
            // The app parameter lists the workbench task statuses as a comma-delimited string with
            // leading and trailing commas.
            data.put("bos_appparam", JSON.parseArray("[{\"id\": 1, \"appid\": \"0DUM2+6E41IA\", \"scoretask\": \",B,C,D,\"}]"));
            JSONObject task = data.getJSONArray("src_scoretask").getJSONObject(1);
            // Task 12 is already submitted in status D, and its first scorer row is filled as
            // scored with 25, giving 7.5.
            task.put("bizstatus", "D");
            JSONObject row = task.getJSONArray("entry").getJSONObject(0).getJSONArray("subentry").getJSONObject(0);
            row.putAll(JSON.parseObject("{\"value\": \"25\", \"score\": 25.0, \"scorerscore\": 7.5, \"scorerscored\": true}"));
        });

        // The same submit that wrote two rows in the earlier test now writes only row 1111 of task
        // 11.
        JSONObject out = SrcRunner.run("score-submit", file, "entity=src_scoreassist", "id=1", "row=0", "value=30");
        assertTrue(firstMessage(out).startsWith("已提交的记录数：1"));
        JSONArray details = written(out, "src_score_detail");
        assertEquals(1, details.size());
        assertEquals(1111L, details.getJSONObject(0).getLongValue("id"));
    }
}
