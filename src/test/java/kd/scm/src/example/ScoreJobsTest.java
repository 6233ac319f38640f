package kd.scm.src.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * S1-S9: scoring tasks pushed, the scoring workbench loaded, edited, saved and submitted, automatic
 * scoring, the package review-status roll-up, returns for re-scoring and the scorer filter, each
 * through the runner's start of the job.
 */
public class ScoreJobsTest {

    private static final String WORKBENCH = "examples/data/score-workbench.json";

    private static JSONObject workbench(String job, String... more) throws Exception {
        String[] args = new String[4 + more.length];
        args[0] = job;
        args[1] = WORKBENCH;
        args[2] = "entity=src_scoreassist";
        args[3] = "id=1";
        System.arraycopy(more, 0, args, 4, more.length);
        return SrcRunner.run(args);
    }

    private static JSONArray written(JSONObject out, String entity) {
        return out.getJSONObject("written").getJSONArray(entity);
    }

    private static JSONObject byId(JSONArray rows, long id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).getLongValue("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static String firstMessage(JSONObject out) {
        return out.getJSONArray("messages").getJSONObject(0).getString("message");
    }

    @Test
    public void pushCreatesOneTaskPerTenderedSupplierAndPackage() throws Exception {
        JSONObject out = SrcRunner.run("score-push", "examples/data/score-push.json", "entity=src_bidassess", "id=1",
                "opkey=pushscore");
        assertTrue(out.getJSONObject("result").getBooleanValue("succed"));
        JSONArray tasks = written(out, "src_scoretask");
        assertEquals(3, tasks.size());
        assertEquals(6, written(out, "src_scoretask_detail").size());
        assertEquals("1", byId(written(out, "src_bidopensupplier"), 602).getString("isbidpush"));
        assertEquals("B", byId(written(out, "src_bidopenconfig"), 401).getString("entrystatus"));
    }

    @Test
    public void loadShowsTheCurrentScorersRowOfEachSupplier() throws Exception {
        JSONArray rows = workbench("score-load").getJSONArray("result");
        assertEquals(2, rows.size());
        assertEquals("Acme Chairs", rows.getJSONObject(0).getString("suppliername"));
        assertEquals("Best Seats", rows.getJSONObject(1).getString("suppliername"));
        assertEquals(1111L, rows.getJSONObject(0).getLongValue("detailid"));
        assertNull(rows.getJSONObject(0).get("value"));
    }

    @Test
    public void editedRowGetsItsScoreAndWeightedScorerScore() throws Exception {
        JSONObject row = workbench("score-input", "row=0", "value=30").getJSONArray("result").getJSONObject(0);
        assertEquals(0, new BigDecimal("30").compareTo(row.getBigDecimal("score")));
        // 30 x class ratio 60/100 x scorer weight 50/100
        assertEquals(0, new BigDecimal("9").compareTo(row.getBigDecimal("scorerscore")));
        assertTrue(row.getBooleanValue("scorerscored"));
    }

    @Test
    public void saveWritesTheDraftValueOfTheEditedRowOnly() throws Exception {
        JSONObject out = workbench("score-save", "row=0", "value=30");
        JSONArray details = written(out, "src_scoretask_scorerf7");
        assertEquals(1, details.size());
        assertEquals("30", details.getJSONObject(0).getString("value"));
        assertEquals(0, new BigDecimal("9").compareTo(details.getJSONObject(0).getBigDecimal("scorerscore")));
        assertEquals("评分保存成功。", firstMessage(out));
    }

    @Test
    public void reasonsOfTheSelectedRowsGoToTheirScoredRecords() throws Exception {
        JSONObject out = SrcRunner.run("score-reason", "examples/data/score-return.json",
                "entity=src_scorereturnlist", "id=1", "rows=1", "target=src_scoreanalyse");
        JSONArray rows = written(out, "src_scoreanalyse");
        assertEquals(1, rows.size());
        assertEquals("Offer misread", byId(rows, 902).getString("reason"));
    }

    @Test
    public void submitWritesTheScoredDetailsAndReloadsTheSubmittedTasks() throws Exception {
        JSONObject out = workbench("score-submit", "row=0", "value=30,25");
        JSONArray details = written(out, "src_score_detail");
        assertEquals(2, details.size());
        assertTrue(byId(details, 1211).getBooleanValue("scorerscored"));
        assertEquals(0, new BigDecimal("7.5").compareTo(byId(details, 1211).getBigDecimal("scorerscore")));
        assertTrue(firstMessage(out).startsWith("已提交的记录数：2"));
        assertEquals(2, out.getJSONArray("result").size());
    }

    @Test
    public void autoScoringTakesEachSuppliersGivenScore() throws Exception {
        JSONObject out = SrcRunner.run("score-auto", "examples/data/score-auto.json", "entity=src_bidassess", "id=1",
                "project=1");
        JSONArray rows = written(out, "src_scoreanalyse");
        assertEquals(0, new BigDecimal("8").compareTo(byId(rows, 901).getBigDecimal("value")));
        // 8 x index ratio 20/100 x class ratio 60/100
        assertEquals(0, new BigDecimal("0.96").compareTo(byId(rows, 901).getBigDecimal("scorerscore")));
        assertEquals(0, new BigDecimal("6").compareTo(byId(rows, 902).getBigDecimal("value")));
        assertEquals("共自动评分：2 个指标。", firstMessage(out));
    }

    @Test
    public void rollUpMarksOnlyTheFullyScoredPackageAssessed() throws Exception {
        JSONObject result = SrcRunner.run("score-assess-status", "examples/data/score-assess.json", "id=1",
                "opkey=scoresubmit").getJSONObject("result");
        JSONArray packages = result.getJSONArray("packages");
        assertEquals(1, packages.size());
        assertEquals(201L, packages.getJSONObject(0).getLongValue("id"));
        assertEquals("1", packages.getJSONObject(0).getString("istecassess"));
        assertFalse(result.getBooleanValue("finishScore"));
    }

    @Test
    public void returnClearsTheSelectedScoresAndReopensTheirTasks() throws Exception {
        JSONObject out = SrcRunner.run("score-return", "examples/data/score-return.json",
                "entity=src_scorereturnlist", "parent=src_scorertask", "selected=901,902");
        assertFalse(out.getJSONObject("result").getBooleanValue("cancel"));
        JSONArray rows = written(out, "src_scoreanalyse");
        assertEquals(2, rows.size());
        assertEquals("0", byId(rows, 901).getString("scored"));
        assertEquals("B", byId(written(out, "src_scoretaskf7"), 12).getString("bizstatus"));
        assertEquals(2, written(out, "src_scorereturn").size());
        assertFalse(byId(written(out, "src_bidopenpackage"), 201).getBooleanValue("istecassess"));
    }

    @Test
    public void scorerSeesOwnAgentAndManagedProjectRows() throws Exception {
        JSONObject result = SrcRunner.run("score-filter", "examples/data/score-filter.json",
                "entity=src_score_detail").getJSONObject("result");
        JSONArray ids = result.getJSONArray("ids");
        assertEquals(3, ids.size());
        assertEquals(1111L, ids.getJSONObject(0).getLongValue("id"));
        assertEquals(1112L, ids.getJSONObject(1).getLongValue("id"));
        assertEquals(1211L, ids.getJSONObject(2).getLongValue("id"));
    }
}
