package kd.scm.src.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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
    @Test
    public void projectInitCreatesNodeBillsFromFlowConfig() throws Exception {
        JSONObject out = SrcRunner.run("project-init", "examples/data/tpl-project-init.json", "entity=src_project", "id=1",
                "showflow=false");
        JSONObject written = out.getJSONObject("written");
        assertEquals(3, written.getJSONArray("src_project").getJSONObject(0).getJSONArray("entrymainflow").size());
        JSONObject publish = written.getJSONArray("src_bidpublish").getJSONObject(0);
        assertEquals("A", publish.getString("bizstatus"));
        assertEquals(2, publish.getJSONArray("tplentry").size());
        assertEquals("C", written.getJSONArray("src_decision").getJSONObject(0).getString("bizstatus"));
        assertEquals("P-001", written.getJSONArray("src_bidopen_ext").getJSONObject(0).getString("billno"));
    }

    @Test
    public void projectCleanDeletesTheProjectsNodeAndExtensionBills() throws Exception {
        JSONObject out = SrcRunner.run("project-clean", "examples/data/tpl-project-init.json", "id=2");
        JSONObject deleted = out.getJSONObject("deleted");
        assertEquals(3, deleted.size());
        assertEquals(2, deleted.getJSONArray("src_bidopen").getJSONObject(0).getIntValue("id"));
        assertNull(deleted.get("src_decision"));
    }
}
