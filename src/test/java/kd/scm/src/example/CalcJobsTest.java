/*
 * Runs the runner's price-comparison starts (calc-synth, calc-verify, calc-rank, calc-ratio,
 * calc-total, calc-analy) against JSON fixtures and checks the rows each start writes or deletes
 * and what it reports under result. Variant cases take a copy of a fixture with changedCopy, edit
 * one table in the copy and rerun the same start, so each assertion stands against the unchanged
 * run. Written rows are looked up by id through byId, and amounts are compared with assertAmount,
 * which ignores scale. Neither helper keeps state between tests.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * C1-C6: price comparison of a project with two suppliers quoting two lines, through the runner's
 * calc starts; reference prices come from a purchase order and a contract line.
 */
public class CalcJobsTest {

    @Test
    public void synthCalculateRanksSplitsAndTotals() throws Exception {
        JSONObject out = SrcRunner.run("calc-synth", "examples/data/calc-synth.json", "project=1");
        // A value of 1 means the pre-check let the calculation go on, against the 0 expected for
        // project 2 further down.
        assertEquals(1, out.getJSONObject("result").getIntValue("allowSynthCalc"));
        Map<Long, JSONObject> lines = byId(written(out, "src_purlistf7"));
        // The full calculation also splits the order: row 73 takes 70 and row 71 takes 30,
        // together the whole 100.
        assertEquals(70, lines.get(73L).getIntValue("orderratio"));
        assertEquals(30, lines.get(71L).getIntValue("orderratio"));
        assertAmount("791.00", lines.get(74L).getBigDecimal("price5"));
        // sumamount 1930.00 is the two suppliers' ratioed amounts together, 1330.00 plus 600.00,
        // as the ratio start writes them per supplier.
        JSONObject compare = written(out, "src_compare").getJSONObject(0);
        assertAmount("1930.00", compare.getBigDecimal("sumamount"));
        assertAmount("2180.90", compare.getBigDecimal("sumtaxamount"));
        // the average of 2147 and 2260, amounts written as whole numbers: decimals keep the fields' scale
        assertAmount("2203.5", written(out, "src_bidassess_biz").getJSONObject(0).getBigDecimal("avgvalue"));
    }

    @Test
    public void synthHandlerCalculatesOnlyWithBillAndProject() throws Exception {
        String handler = "class=kd.scm.src.common.calc.SyntheticalCalculate";
        // Passing the handler class runs SyntheticalCalculate on its own against compare bill 1.
        // With project=1 it writes the same tax total as the full start.
        JSONObject out = SrcRunner.run("calc-synth", "examples/data/calc-synth.json", handler,
                "entity=src_compare", "id=1", "project=1");
        assertAmount("2180.90", written(out, "src_compare").getJSONObject(0).getBigDecimal("sumtaxamount"));
        // Without project=1 the handler has no project to work on, and nothing at all is written.
        out = SrcRunner.run("calc-synth", "examples/data/calc-synth.json", handler, "entity=src_compare", "id=1");
        assertEquals(0, out.getJSONObject("written").size());
    }

    @Test
    public void verifyAllowsProjectWithAllPackagesOpened() throws Exception {
        // Every package of project 1 in this fixture is opened, so the check passes with succed
        // true. Project 2 of the same file fails in
        // preCheckStopsOnUnopenedPackageOrAuditedDecision.
        JSONObject out = SrcRunner.run("calc-verify", "examples/data/calc-verify.json", "project=1");
        assertEquals(1, out.getJSONObject("result").getIntValue("allowSynthCalc"));
        assertEquals(true, out.getJSONObject("result").getBoolean("succed"));
    }

    @Test
    public void rankGivesLowestTotalFirstPlace() throws Exception {
        JSONObject out = SrcRunner.run("calc-rank", "examples/data/calc-rank.json", "project=1");
        // The assessment rows come back in rank order here: index 0 holds rank 1 and index 1 holds
        // rank 2.
        JSONArray assess = written(out, "src_bidassess_biz");
        assertEquals(2, assess.size());
        JSONObject first = assess.getJSONObject(0);
        assertEquals(202L, first.getLongValue("supplier_id"));
        assertEquals(1, first.getIntValue("rank"));
        assertEquals("1", first.getString("result"));
        // 2147 is the winner's total. The loser's 2260 is the other half of the 2203.5 average in
        // the first test.
        assertAmount("2147", first.getBigDecimal("bizamount"));
        assertEquals(2, assess.getJSONObject(1).getIntValue("rank"));
        Map<Long, JSONObject> lines = byId(written(out, "src_purlistf7"));
        // Row 71 is supplier 201's, the second-placed supplier, and carries result 2. Row 74 of
        // the winner takes the 70 share.
        assertEquals("2", lines.get(71L).getString("result"));
        assertEquals(70, lines.get(74L).getIntValue("orderratio"));
        assertAmount("107.35", lines.get(73L).getBigDecimal("price3"));
        assertAmount("54.24", lines.get(74L).getBigDecimal("price13"));
    }

    @Test
    public void rankSharesTheWholeRatioEvenlyByWeightWhenNoRankHasARatio() throws Exception {
        // Replaces the first rule entry with one that holds only the project and a surplusratio,
        // so no rank has its own ratio left.
        String data = changedCopy("examples/data/calc-rank.json", d -> d.getJSONArray("src_project_rule").getJSONObject(0)
                .getJSONArray("entryentity").set(0, JSON.parseObject("{\"project\": {\"entity\": \"src_project\", \"id\": 1}, \"surplusratio\": \"2\"}")));
        Map<Long, JSONObject> lines = byId(written(SrcRunner.run("calc-rank", data, "project=1"), "src_purlistf7"));
        // With equal weights the whole 100 splits into 50 and 50.
        assertEquals(50, lines.get(73L).getIntValue("orderratio"));
        assertEquals(50, lines.get(71L).getIntValue("orderratio"));
    }

    @Test
    public void ratioGivesEachSupplierItsShareOfTheDecision() throws Exception {
        JSONObject out = SrcRunner.run("calc-ratio", "examples/data/calc-ratio.json", "project=1");
        Map<Long, JSONObject> sups = new HashMap<>();
        // Summary rows are keyed by supplier_id rather than by row id.
        for (Object row : written(out, "src_decisionsumsup")) {
            sups.put(((JSONObject) row).getLong("supplier_id"), (JSONObject) row);
        }
        assertAmount("1330.00", sups.get(202L).getBigDecimal("amount"));
        // 68.9119 is 1330 / 1930 × 100 kept to four decimals: 0.689119… gives 68.9119.
        assertAmount("68.9119", sups.get(202L).getBigDecimal("orderratio"));
        assertEquals(1, sups.get(202L).getIntValue("fseq"));
        assertAmount("600.00", sups.get(201L).getBigDecimal("amount"));
        assertEquals(2, written(out, "src_decisionsumsign").size());
    }

    @Test
    public void ratioRowsOfALargeProjectFollowPackageThenSupplier() throws Exception {
        // 40 suppliers on 3 packages, all with the same share: 120 rows, enough for a faulty comparator to show
        String data = changedCopy("examples/data/calc-ratio.json", d -> {
            JSONObject line = d.getJSONArray("src_purlistf7").getJSONObject(0);
            JSONArray lines = new JSONArray();
            // Copy i goes to package 31 + i / 40 and supplier 1000 + i % 40. So i = 0..39 fill
            // package 31 with suppliers 1000..1039, i = 40..79 fill package 32, and i = 80..119
            // fill package 33.
            for (int i = 0; i < 120; i++) {
                // Each copy is parsed again from text, so its nested package and supplier objects
                // are its own and editing one copy leaves the others untouched.
                JSONObject copy = JSON.parseObject(line.toJSONString());
                copy.put("id", 5000 + i);
                copy.put("result", "1");
                copy.getJSONObject("package").put("id", 31 + i / 40);
                copy.getJSONObject("supplier").put("id", 1000 + i % 40);
                lines.add(copy);
            }
            d.put("src_purlistf7", lines);
            // A single summary bill of sumtype 1 on both project and package level replaces the
            // fixture's own summary table.
            d.put("src_decisionsum_sup", JSON.parseArray("[{\"id\": 90, \"parentid\": \"1\", \"sumtype\": \"1\", \"isproject\": true, \"ispackage\": true}]"));
        });
        JSONArray rows = written(SrcRunner.run("calc-ratio", data, "project=1"), "src_decisionsumsup");
        assertEquals(120, rows.size());
        for (Object row : rows) {
            JSONObject sup = (JSONObject) row;
            // fseq is 1-based, so fseq 41 gives index 40, which must be package 32 with supplier
            // 1000. That holds only if rows are ordered by package first, then by supplier.
            int index = sup.getIntValue("fseq") - 1;
            assertEquals(31 + index / 40, sup.getLongValue("package_id"));
            assertEquals(1000 + index % 40, sup.getLongValue("supplier_id"));
        }
    }

    @Test
    public void totalSumsTheRatioedAmounts() throws Exception {
        JSONObject out = SrcRunner.run("calc-total", "examples/data/calc-total.json", "project=1");
        JSONObject compare = written(out, "src_compare").getJSONObject(0);
        assertAmount("1930.00", compare.getBigDecimal("sumamount"));
        assertAmount("2180.90", compare.getBigDecimal("sumtaxamount"));
        Map<Long, JSONObject> lines = byId(written(out, "src_purlistf7"));
        // The base quantity written here is ten times the confirmed quantity.
        assertAmount("14", lines.get(74L).getBigDecimal("cfmqty"));
        assertAmount("140", lines.get(74L).getBigDecimal("cfmbaseqty"));
    }

    @Test
    public void analyContextCollectsOpenedRowsOfProject() throws Exception {
        JSONObject out = SrcRunner.run("calc-analy", "examples/data/calc-analy.json", "project=1");
        // The analysis context comes back as a JSON string inside result, so it has to be parsed a
        // second time.
        JSONObject analyse = JSON.parseObject(out.getJSONObject("result").getString("analyse"));
        assertEquals(2, analyse.getJSONArray("rows").size());
        assertEquals(2, analyse.getJSONArray("supplierSet").size());
        assertEquals(2, analyse.getJSONArray("packageSet").size());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void preCheckStopsOnUnopenedPackageOrAuditedDecision() throws Exception {
        // Project 2 of the verify fixture still has an unopened package, so allowSynthCalc is 0
        // and the message refuses the calculation.
        JSONObject verify = SrcRunner.run("calc-verify", "examples/data/calc-verify.json", "project=2")
                .getJSONObject("result");
        assertEquals(0, verify.getIntValue("allowSynthCalc"));
        assertEquals("还有未开标的项目或标段，不允许综合计算。", verify.getString("message"));

        // billstatus C on the decision marks it as audited. That stops the synthesis start with a
        // message before anything is written.
        String audited = changedCopy("examples/data/calc-synth.json",
                data -> data.put("src_decision", JSON.parseArray("[{\"id\": 1, \"billstatus\": \"C\"}]")));
        JSONObject out = SrcRunner.run("calc-synth", audited, "project=1");
        assertEquals("定标单已经审核，不允许综合计算。", out.getJSONObject("result").getString("message"));
        assertEquals(0, out.getJSONObject("written").size());
    }

    @Test
    public void discardedSupplierLosesAndTheOtherRanksFirst() throws Exception {
        String data = changedCopy("examples/data/calc-rank.json",
                d -> d.getJSONArray("src_bidopensupplier").getJSONObject(1).put("isdiscard", true));
        JSONObject out = SrcRunner.run("calc-rank", data, "project=1");
        Map<Long, JSONObject> lines = byId(written(out, "src_purlistf7"));
        assertEquals("I", lines.get(73L).getString("entrystatus"));
        assertEquals("3", lines.get(73L).getString("result"));
        assertEquals(1, lines.get(71L).getIntValue("rank"));
        JSONArray assess = written(out, "src_bidassess_biz");
        assertEquals(1, assess.size());
        assertEquals(201L, assess.getJSONObject(0).getLongValue("supplier_id"));
    }

    @Test
    public void packageSchemesRankEachPackageOnItsOwnLines() throws Exception {
        String data = changedCopy("examples/data/calc-rank.json", d -> {
            // Package 32 is added and rows 72 and 74 move into it, while 71 and 73 stay in package
            // 31.
            d.getJSONArray("src_package").add(JSON.parseObject("{\"id\": 32, \"packagename\": \"Meeting\"}"));
            for (Object line : d.getJSONArray("src_purlistf7")) {
                JSONObject row = (JSONObject) line;
                if (row.getLongValue("id") == 72L || row.getLongValue("id") == 74L) {
                    row.put("package", JSON.parseObject("{\"entity\": \"src_package\", \"id\": 32}"));
                }
                if (row.getLongValue("id") == 72L) {
                    row.put("taxamount", 1000);
                }
            }
            JSONObject config = d.getJSONArray("src_compare_config").getJSONObject(0);
            // ispkgscheme together with one scheme entry per package makes the rank work package
            // by package.
            config.put("ispkgscheme", true);
            config.put("entryentity", JSON.parseArray("[{\"package\": {\"entity\": \"src_package\", \"id\": 31}, \"pkgscheme\": 10},"
                    + " {\"package\": {\"entity\": \"src_package\", \"id\": 32}, \"pkgscheme\": 10}]"));
        });
        Map<Long, JSONObject> lines = byId(written(SrcRunner.run("calc-rank", data, "project=1"), "src_purlistf7"));
        // Each package has its own first place: row 73 in package 31 and row 72 in package 32.
        assertEquals(1, lines.get(73L).getIntValue("rank"));
        assertEquals(2, lines.get(71L).getIntValue("rank"));
        assertEquals(1, lines.get(72L).getIntValue("rank"));
        assertEquals(2, lines.get(74L).getIntValue("rank"));
    }

    @Test
    public void manualScoresOfThisBillCountAndOthersAreKept() throws Exception {
        String data = changedCopy("examples/data/calc-rank.json", d -> {
            // Of the two manual score rows, 97 belongs to this bill (billid 1), and 98 belongs to
            // bill 2 on another package and purlist.
            d.getJSONArray("src_compare_config").getJSONObject(0).put("ismanualscore", true);
            d.put("src_manualscore_meta", JSON.parseArray("[{\"id\": 97, \"billid\": 1, \"supplier_id\": 201, \"bizscore\": 55},"
                    + " {\"id\": 98, \"billid\": 2, \"supplier_id\": 201, \"package_id\": 33, \"purlist_id\": 43, \"bizscore\": 50}]"));
        });
        JSONObject out = SrcRunner.run("calc-rank", data, "project=1");
        JSONObject second = written(out, "src_bidassess_biz").getJSONObject(1);
        assertEquals(201L, second.getLongValue("supplier_id"));
        // The written 33 is not row 97's raw 55, so the manual score is not copied as entered.
        assertAmount("33", second.getBigDecimal("bizscore"));
        // Nothing is deleted, so row 98 of bill 2 survives the recalculation.
        assertEquals(0, out.getJSONObject("deleted").size());
    }

    @Test
    public void lineRatioOfTheSchemeCountsInTheRankAmount() throws Exception {
        // Once purlist 42 carries ratio 2, both totals rise by 1130 over the plain rank: 2147
        // becomes 3277 and 2260 becomes 3390.
        String data = changedCopy("examples/data/calc-rank.json", d -> d.getJSONArray("src_pattern").getJSONObject(0)
                .put("entryentity", JSON.parseArray("[{\"purlist\": {\"entity\": \"src_purlist\", \"id\": 42}, \"ratio\": 2}]")));
        JSONObject out = SrcRunner.run("calc-rank", data, "project=1");
        JSONArray assess = written(out, "src_bidassess_biz");
        assertAmount("3277", assess.getJSONObject(0).getBigDecimal("bizamount"));
        assertAmount("3390", assess.getJSONObject(1).getBigDecimal("bizamount"));
    }

    @Test
    public void offlineBusinessScoresPushedPerLineDecideTheRank() throws Exception {
        String data = changedCopy("examples/data/calc-rank.json", d -> {
            // sumtype 3, scoretype 2 and the per-purlist push flag together make the rank read the
            // business scores of score tasks, one task per row.
            d.getJSONArray("src_pattern").getJSONObject(0).put("sumtype", "3");
            d.getJSONArray("src_bidopen_config").getJSONObject(0).put("scoretype", "2");
            d.getJSONArray("pds_flowconfig").getJSONObject(0).put("isPushBizScoreTaskByPurlist", true);
            JSONArray tasks = new JSONArray();
            // Each entry is {row id, supplier id, sumscore}. The task id is 300 plus the row id,
            // so row 71 becomes task 371.
            int[][] lines = {{71, 201, 20}, {72, 201, 25}, {73, 202, 30}, {74, 202, 35}};
            for (int[] line : lines) {
                tasks.add(JSON.parseObject("{\"id\": " + (300 + line[0]) + ", \"project\": 1, \"bizstatus\": \"D\","
                        + " \"supplier\": {\"entity\": \"bd_supplier\", \"id\": " + line[1] + "},"
                        + " \"package\": {\"entity\": \"src_package\", \"id\": 31},"
                        + " \"purlist\": {\"entity\": \"src_purlistf7\", \"id\": " + line[0] + "},"
                        + " \"indextype\": {\"id\": 400, \"basetype\": \"2\"}, \"sumscore\": " + line[2] + "}"));
            }
            d.put("src_scoretask", tasks);
        });
        JSONObject out = SrcRunner.run("calc-rank", data, "project=1");
        assertEquals("", out.getJSONObject("result").getString("message"));
        // Assessment rows are written per row in this mode, so they are keyed by purlist_id.
        Map<Long, JSONObject> assess = new HashMap<>();
        for (Object row : written(out, "src_bidassess_biz")) {
            assess.put(((JSONObject) row).getLong("purlist_id"), (JSONObject) row);
        }
        // Row 74's 35 is the highest score and ranks first. Row 72's 25 ranks second.
        assertAmount("35", assess.get(74L).getBigDecimal("sumscore"));
        assertEquals(1, assess.get(74L).getIntValue("rank"));
        assertAmount("25", assess.get(72L).getBigDecimal("sumscore"));
        assertEquals(2, assess.get(72L).getIntValue("rank"));
    }

    @Test
    public void ratioWayTwoKeepsAnExistingSplit() throws Exception {
        String data = changedCopy("examples/data/calc-ratio.json", d -> {
            // A type 2 summary that already has a supplier row keeps that split, so neither
            // summary table is written.
            d.put("src_decisionsum_sup", JSON.parseArray("[{\"id\": 90, \"parentid\": \"1\", \"sumtype\": \"2\"}]"));
            d.put("src_decisionsumsup", JSON.parseArray("[{\"id\": 91, \"billid\": 90, \"parentid\": \"1\", \"supplier_id\": 202}]"));
        });
        JSONObject written = SrcRunner.run("calc-ratio", data, "project=1").getJSONObject("written");
        assertNull(written.get("src_decisionsumsup"));
        assertNull(written.get("src_decisionsumsign"));
    }

    @Test
    public void totalTakesDecisionSummaryOrClearsLostLines() throws Exception {
        // With a type 2 summary the totals come from its entries: 1500 + 400 = 1900 and 1695 + 452
        // = 2147.
        String summary = changedCopy("examples/data/calc-total.json", d -> d.put("src_decisionsum_sup", JSON.parseArray(
                "[{\"id\": 90, \"parentid\": \"1\", \"sumtype\": \"2\", \"entryentity\": [{\"amount\": 1500, \"taxamount\": 1695},"
                        + " {\"amount\": 400, \"taxamount\": 452}]}]")));
        JSONObject compare = written(SrcRunner.run("calc-total", summary, "project=1"), "src_compare").getJSONObject(0);
        assertAmount("1900", compare.getBigDecimal("sumamount"));
        assertAmount("2147", compare.getBigDecimal("sumtaxamount"));

        String lost = changedCopy("examples/data/calc-total.json", d -> {
            // Supplier 201's rows are marked lost with result 3 and given a price4 of 300.
            for (Object line : d.getJSONArray("src_purlistf7")) {
                if (((JSONObject) line).getJSONObject("supplier").getLongValue("id") == 201L) {
                    ((JSONObject) line).put("result", "3");
                    ((JSONObject) line).put("price4", 300);
                }
            }
        });
        JSONObject out = SrcRunner.run("calc-total", lost, "project=1");
        // Row 71's price4 goes back to 0, and the total drops to supplier 202's 1330 alone.
        assertAmount("0", byId(written(out, "src_purlistf7")).get(71L).getBigDecimal("price4"));
        assertAmount("1330", written(out, "src_compare").getJSONObject(0).getBigDecimal("sumamount"));
    }

    @Test
    public void analyContextOfUserHoldsOnlyProjectsHeMaySee() throws Exception {
        // With user=2 given instead of a project, only project 2, the one that user may see,
        // enters the context.
        JSONObject out = SrcRunner.run("calc-analy", "examples/data/calc-analy.json", "user=2");
        JSONObject analyse = JSON.parseObject(out.getJSONObject("result").getString("analyse"));
        assertEquals("[2]", analyse.getJSONArray("projectSet").toJSONString());
        assertEquals(1, analyse.getJSONArray("rows").size());
    }

    /**
     * Maps written rows by their id field. A repeated id keeps the later row.
     */
    static Map<Long, JSONObject> byId(JSONArray rows) {
        Map<Long, JSONObject> map = new HashMap<>();
        for (Object row : rows) {
            map.put(((JSONObject) row).getLong("id"), (JSONObject) row);
        }
        return map;
    }

    /**
     * compareTo ignores scale, so 2203.5 matches 2203.50 where BigDecimal.equals would not. A null
     * actual throws NullPointerException instead of giving the failure message.
     */
    static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual), "expected " + expected + " but was " + actual);
    }
}
