package kd.scm.src.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * F1: the matching-scheme filter; H1, H2: the purchase-list handlers and the other handlers.
 */
public class HandlerJobsTest {

    private static final String SCHEME = "examples/data/filter-scheme.json";

    @Test
    public void ruleTabPicksTheBestMatchingSchemeOfItsProject() throws Exception {
        JSONObject result = SrcRunner.run("scheme-filter", SCHEME, "entity=src_project_rule", "id=1", "project=1")
                .getJSONObject("result");
        // 53 has another sum type, 54 a price with tax; of 51 and 52 (same match) 52 has the lower priority
        assertEquals(52L, result.getLongValue("scheme"));
        String filter = result.getString("filter");
        assertTrue(filter.contains("sumtype in [2, 3]"));
        assertTrue(filter.contains("valuefield not in [taxprice"));
        assertTrue(filter.contains("winrule = 777"));
        // without a view the tax type of the project page is not known
        assertTrue(!result.getString("projectfilter").contains("valuefield"));
    }

    @Test
    public void schemeIsClearedWhenNoSchemeMatchesTheRule() throws Exception {
        JSONObject result = SrcRunner.run("scheme-filter", SCHEME, "entity=src_project_rule", "id=2", "project=1")
                .getJSONObject("result");
        assertTrue(result.getString("filter").contains("vietype = 3"));
        assertNull(result.get("scheme"));
    }
}
