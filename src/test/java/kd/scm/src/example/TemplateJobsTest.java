package kd.scm.src.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * T1-T8: component templates, publishing, copying components, project set-up, demand scenes,
 * through the runner's starts.
 */
public class TemplateJobsTest {

    @Test
    public void publishCreatesQuoteAndTenderBillPerSupplierWithItsPackage() throws Exception {
        JSONObject out = SrcRunner.run("publish", "examples/data/publish-project.json", "id=1", "selected=21,22");
        JSONObject written = out.getJSONObject("written");
        JSONArray quotes = written.getJSONArray("tnd_quotebill");
        JSONArray tenders = written.getJSONArray("tnd_tenderbill");
        assertEquals(2, quotes.size());
        assertEquals(2, tenders.size());
        JSONArray lines = written.getJSONArray("src_purlist_stand");
        assertEquals("Acme Seating", lines.getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).getString("suppliername"));
        assertEquals(1, lines.getJSONObject(1).getJSONArray("entryentity").size());
        assertEquals("Desk", lines.getJSONObject(1).getJSONArray("entryentity").getJSONObject(0).getString("material"));
    }
}
