package kd.scm.src.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * C1-C6: price comparison of a project with two suppliers quoting two lines, through the runner's
 * calc starts.
 */
public class CalcJobsTest {

    @Test
    public void synthCalculateRanksSplitsAndTotals() throws Exception {
        JSONObject out = SrcRunner.run("calc-synth", "examples/data/calc-synth.json", "project=1");
        assertEquals(1, out.getJSONObject("result").getIntValue("allowSynthCalc"));
        Map<Long, JSONObject> lines = byId(written(out, "src_purlistf7"));
        assertEquals(70, lines.get(73L).getIntValue("orderratio"));
        assertEquals(30, lines.get(71L).getIntValue("orderratio"));
        assertAmount("791.00", lines.get(74L).getBigDecimal("price5"));
        JSONObject compare = written(out, "src_compare").getJSONObject(0);
        assertAmount("1930.00", compare.getBigDecimal("sumamount"));
        assertAmount("2180.90", compare.getBigDecimal("sumtaxamount"));
    }

    @Test
    public void verifyAllowsProjectWithAllPackagesOpened() throws Exception {
        JSONObject out = SrcRunner.run("calc-verify", "examples/data/calc-verify.json", "project=1");
        assertEquals(1, out.getJSONObject("result").getIntValue("allowSynthCalc"));
        assertEquals(true, out.getJSONObject("result").getBoolean("succed"));
    }

    @Test
    public void rankGivesLowestTotalFirstPlace() throws Exception {
        JSONObject out = SrcRunner.run("calc-rank", "examples/data/calc-rank.json", "project=1");
        JSONArray assess = written(out, "src_bidassess_biz");
        assertEquals(2, assess.size());
        JSONObject first = assess.getJSONObject(0);
        assertEquals(202L, first.getLongValue("supplier_id"));
        assertEquals(1, first.getIntValue("rank"));
        assertEquals("1", first.getString("result"));
        assertAmount("2147", first.getBigDecimal("bizamount"));
        assertEquals(2, assess.getJSONObject(1).getIntValue("rank"));
        Map<Long, JSONObject> lines = byId(written(out, "src_purlistf7"));
        assertEquals("2", lines.get(71L).getString("result"));
        assertEquals(70, lines.get(74L).getIntValue("orderratio"));
    }

    @Test
    public void ratioGivesEachSupplierItsShareOfTheDecision() throws Exception {
        JSONObject out = SrcRunner.run("calc-ratio", "examples/data/calc-ratio.json", "project=1");
        Map<Long, JSONObject> sups = new HashMap<>();
        for (Object row : written(out, "src_decisionsumsup")) {
            sups.put(((JSONObject) row).getLong("supplier_id"), (JSONObject) row);
        }
        assertAmount("1330.00", sups.get(202L).getBigDecimal("amount"));
        assertAmount("68.9119", sups.get(202L).getBigDecimal("orderratio"));
        assertEquals(1, sups.get(202L).getIntValue("fseq"));
        assertAmount("600.00", sups.get(201L).getBigDecimal("amount"));
        assertEquals(2, written(out, "src_decisionsumsign").size());
    }

    @Test
    public void totalSumsTheRatioedAmounts() throws Exception {
        JSONObject out = SrcRunner.run("calc-total", "examples/data/calc-total.json", "project=1");
        JSONObject compare = written(out, "src_compare").getJSONObject(0);
        assertAmount("1930.00", compare.getBigDecimal("sumamount"));
        assertAmount("2180.90", compare.getBigDecimal("sumtaxamount"));
        Map<Long, JSONObject> lines = byId(written(out, "src_purlistf7"));
        assertAmount("14", lines.get(74L).getBigDecimal("cfmqty"));
        assertAmount("140", lines.get(74L).getBigDecimal("cfmbaseqty"));
    }

    @Test
    public void analyContextCollectsOpenedRowsOfProject() throws Exception {
        JSONObject out = SrcRunner.run("calc-analy", "examples/data/calc-analy.json", "project=1");
        JSONObject analyse = JSON.parseObject(out.getJSONObject("result").getString("analyse"));
        assertEquals(2, analyse.getJSONArray("rows").size());
        assertEquals(2, analyse.getJSONArray("supplierSet").size());
        assertEquals(2, analyse.getJSONArray("packageSet").size());
    }

    static JSONArray written(JSONObject out, String entity) {
        return out.getJSONObject("written").getJSONArray(entity);
    }

    static Map<Long, JSONObject> byId(JSONArray rows) {
        Map<Long, JSONObject> map = new HashMap<>();
        for (Object row : rows) {
            map.put(((JSONObject) row).getLong("id"), (JSONObject) row);
        }
        return map;
    }

    static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual), "expected " + expected + " but was " + actual);
    }
}
