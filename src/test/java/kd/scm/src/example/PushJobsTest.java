/*
 * Drives the push-project, push-tips, project-botp and handler starts of SrcRunner with the push
 * data files and checks the projects, details, purchase lists, attachments and messages each run
 * produces. List pushes name their handling class through a class= argument, held in the two
 * constants, and pass the selected line ids and a callback key. push-tips is checked through a
 * result string, and project-botp through a result object with succed, message and sceneIds.
 * Checks read the output JSON directly, mostly by position within the written arrays, so they rely
 * on the order in which records are written.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * P1-P3: applications and demands pushed into projects from their lists, the tip after audit and
 * the project push by conversion.
 */
public class PushJobsTest {

    /**
     * Run argument naming the class that handles the push from the application list; passing it
     * lets one push-project start serve both lists.
     */
    private static final String APPLY_LIST = "class=kd.scm.src.common.pushproject.SrcApplyManualPushProject";

    /**
     * The same kind of argument for the demand list, used with entity=src_demand.
     */
    private static final String DEMAND_LIST = "class=kd.scm.src.common.pushproject.SrcDemandManualPushProject";

    @Test
    public void applicationLinesPushedIntoOneProjectEach() throws Exception {
        JSONObject out = SrcRunner.run("push-project", "examples/data/push-apply.json", APPLY_LIST, "entity=src_apply",
                "event=op", "opkey=pushproject", "selected=11,12,21", "callback=pushproject");
        JSONObject written = out.getJSONObject("written");
        JSONArray projects = written.getJSONArray("src_project");
        assertEquals(2, projects.size());
        assertEquals("Bolts 2027", projects.getJSONObject(0).getString("bidname"));
        assertEquals(1L, projects.getJSONObject(0).getLongValue("srcapply"));
        JSONArray details = written.getJSONArray("src_detail");
        assertEquals("B", details.getJSONObject(0).getString("demandstatus"));
        // Detail i points at the project at position i, so each pushed line gets a project of its
        // own.
        assertEquals(projects.getJSONObject(0).getLongValue("id"), details.getJSONObject(0).getLongValue("project"));
        assertEquals(projects.getJSONObject(1).getLongValue("id"), details.getJSONObject(1).getLongValue("project"));
        JSONArray purlists = written.getJSONArray("src_purlist_stand");
        assertEquals(2, purlists.size());
        assertEquals(301L, purlists.getJSONObject(0).getJSONArray("entryentity").getJSONObject(0)
                .getJSONObject("material").getLongValue("id"));
        assertEquals(2, written.getJSONArray("bos_attachment").size());
        // Message index 1 is the confirm text, which states 3 records selected, 2 meeting the push
        // conditions and 2 project bills to be made, the same counts asserted above.
        assertEquals("您选中3条记录，其中2条符合下推条件，系统将根据寻源流程、业务类型等分单依据，生成2张项目启动单，是否继续？",
                out.getJSONArray("messages").getJSONObject(1).getString("message"));
        // the tip names every project made
        String tip = out.getJSONArray("messages").getJSONObject(2).getString("detail");
        assertTrue(tip.contains(projects.getJSONObject(0).getString("billno")));
        assertTrue(tip.contains(projects.getJSONObject(1).getString("billno")));
    }

    @Test
    public void applicationLineWithoutFlowTakesTheFlowOfItsBill() throws Exception {
        JSONObject out = SrcRunner.run("push-project", "examples/data/push-apply.json", APPLY_LIST, "entity=src_apply",
                "event=op", "opkey=pushproject", "selected=11", "callback=pushproject");
        JSONObject detail = written(out, "src_detail").getJSONObject(0);
        assertEquals(501L, detail.getLongValue("entrysrctype2"));
    }

    @Test
    public void lineOfUnauditedApplicationIsNotPushed() throws Exception {
        JSONObject out = SrcRunner.run("push-project", "examples/data/push-apply.json", APPLY_LIST, "entity=src_apply",
                "event=op", "opkey=pushproject", "selected=21", "callback=pushproject");
        // no confirm is shown, so none is answered
        assertEquals(2, out.getJSONArray("messages").size());
        // The refusal sits at index 1: a short headline in message and, in detail, the full list
        // of conditions a line has to meet before it can be pushed.
        JSONObject message = out.getJSONArray("messages").getJSONObject(1);
        assertEquals("没有符合条件的记录", message.getString("message"));
        assertEquals("您所选的记录不符合下推条件：寻源申请已审核，且手工下推项目启动，且寻源流程不为空，且未下推，请重新选择。",
                message.getString("detail"));
        // Nothing is pushed, so the written map has no src_project key and the raw map is checked
        // instead of written().
        assertNull(out.getJSONObject("written").get("src_project"));
    }

    @Test
    public void demandLinesTakeTheFlowOfTheirSceneAndMarkTheScene() throws Exception {
        // Demands 31, 32 and 33 yield two projects, and the first demand line takes flow 502 and
        // scene 91.
        JSONObject out = SrcRunner.run("push-project", "examples/data/push-demand.json", DEMAND_LIST, "entity=src_demand",
                "event=op", "opkey=pushproject", "selected=31,32,33", "callback=pushproject");
        JSONObject written = out.getJSONObject("written");
        assertEquals(2, written.getJSONArray("src_project").size());
        JSONObject line = written.getJSONArray("src_demandf7two").getJSONObject(0);
        assertEquals(502L, line.getLongValue("entrysrctype2"));
        assertEquals(91L, line.getLongValue("scene"));
        JSONObject scene = written.getJSONArray("src_demandscene").getJSONObject(0);
        assertEquals("B", scene.getString("scenestatus"));
        // The scene is tied to its project by billno rather than id, so projectno is compared with
        // the first project's billno.
        assertEquals(written.getJSONArray("src_project").getJSONObject(0).getString("billno"), scene.getString("projectno"));
    }

    @Test
    public void auditTipNamesTheProjectsPushedAutomatically() throws Exception {
        // push-tips puts the tip in result as a plain string: application 1 lists two project
        // numbers joined by a comma after a fixed prefix, demand 3 lists one.
        JSONObject out = SrcRunner.run("push-tips", "examples/data/push-tips.json", "entity=src_apply", "id=1", "opkey=audit");
        assertEquals("已自动下推项目启动，寻源项目编号：PRJ-011,PRJ-012", out.getString("result"));
        JSONObject demand = SrcRunner.run("push-tips", "examples/data/push-tips.json", "entity=src_demand", "id=3", "opkey=audit");
        assertEquals("已自动下推项目启动，寻源项目编号：PRJ-014", demand.getString("result"));
    }

    @Test
    public void noAuditTipForBillsPushedByHand() throws Exception {
        // For the same application 2, opkey audit gives no result while submit gives a tip, so the
        // outcome depends on the operation key as well as on the bill.
        assertNull(SrcRunner.run("push-tips", "examples/data/push-tips.json", "entity=src_apply", "id=2", "opkey=audit").get("result"));
        assertNull(SrcRunner.run("push-tips", "examples/data/push-tips.json", "entity=src_demand", "id=4", "opkey=audit").get("result"));
        assertEquals("已自动下推项目启动，寻源项目编号：PRJ-013",
                SrcRunner.run("push-tips", "examples/data/push-tips.json", "entity=src_apply", "id=2", "opkey=submit").getString("result"));
    }

    @Test
    public void demandsConvertedToProjectsWithPurchaseListForSceneItemDemand() throws Exception {
        // Conversion takes demands 1 and 2 with src_demandf7two as the purchase list source;
        // result.message is expected to list the two project billnos joined by a comma in the
        // order the projects were written.
        JSONObject out = SrcRunner.run("project-botp", "examples/data/push-botp.json", "entity=src_demand", "ids=1,2",
                "purlistsource=src_demandf7two");
        JSONObject result = out.getJSONObject("result");
        assertEquals("true", result.getString("succed"));
        JSONObject written = out.getJSONObject("written");
        JSONArray projects = written.getJSONArray("src_project");
        assertEquals(projects.getJSONObject(0).getString("billno") + "," + projects.getJSONObject(1).getString("billno"),
                result.getString("message"));
        assertEquals("DM-001", projects.getJSONObject(0).getString("bidname"));
        assertEquals(2, written.getJSONArray("bos_attachment").size());
        JSONArray purlists = written.getJSONArray("src_purlistcomptpl");
        assertEquals(1, purlists.size());
        // One purchase list comes out for two projects, and its parentid is the second project's
        // id, so the first project gets no list.
        assertEquals(projects.getJSONObject(1).getLongValue("id"), purlists.getJSONObject(0).getLongValue("parentid"));
        assertEquals(2, purlists.getJSONObject(0).getJSONArray("entryentity").size());
    }

    @Test
    public void sceneItemDemandWithoutLinesGetsProjectButNoPurchaseList() throws Exception {
        JSONObject out = SrcRunner.run("project-botp", "examples/data/push-botp.json", "entity=src_demand", "ids=3",
                "purlistsource=src_demandf7two");
        String billno = written(out, "src_project").getJSONObject(0).getString("billno");
        // The notice follows directly after the billno of the written project, so the message is
        // checked with startsWith on that concatenation.
        assertTrue(out.getJSONObject("result").getString("message").startsWith(billno + "没有符合条件的标的信息，无法创建采购清单。"));
        assertNull(out.getJSONObject("written").get("src_purlistcomptpl"));
    }

    @Test
    public void demandsOfOneSceneGiveTheirSceneTheFirstProject() throws Exception {
        JSONObject out = SrcRunner.run("project-botp", "examples/data/push-botp.json", "entity=src_demand", "ids=2,3",
                "purlistsource=src_demandf7two");
        assertEquals("true", out.getJSONObject("result").getString("succed"));
        // sceneIds is a JSON string mapping scene 91 to the first project's billno; demands 2 and
        // 3 share that scene, so the later project does not replace it.
        assertEquals("{\"91\":\"" + written(out, "src_project").getJSONObject(0).getString("billno") + "\"}",
                out.getJSONObject("result").getString("sceneIds"));
    }

    @Test
    public void applicationPushedFromItsFormAndDemandOnAudit() throws Exception {
        // handler runs the named class directly on one bill: the application push from its form
        // gets no handleok, while the demand push on audit is given handleok=true.
        JSONObject apply = SrcRunner.run("handler", "examples/data/push-apply.json",
                "class=kd.scm.src.common.pushproject.SrcApplyAuditPushProject", "entity=src_apply", "id=1");
        assertEquals(2, written(apply, "src_project").size());
        JSONObject demand = SrcRunner.run("handler", "examples/data/push-demand.json",
                "class=kd.scm.src.common.pushproject.SrcDemandAuditPushProject", "entity=src_demand", "id=1", "handleok=true");
        assertEquals(2, written(demand, "src_project").size());
    }

    @Test
    public void unauditedApplicationPushedFromItsFormShowsTip() throws Exception {
        JSONObject out = SrcRunner.run("handler", "examples/data/push-apply.json",
                "class=kd.scm.src.common.pushproject.SrcApplyAuditPushProject", "entity=src_apply", "id=2");
        // Application 2 pushed from its form gets the same condition text as the list refusal,
        // here as the first message.
        assertEquals("您所选的记录不符合下推条件：寻源申请已审核，且手工下推项目启动，且寻源流程不为空，且未下推，请重新选择。",
                out.getJSONArray("messages").getJSONObject(0).getString("message"));
        // on audit (automatic) a bill pushed by hand is left alone, without a tip
        JSONObject audit = SrcRunner.run("handler", "examples/data/push-apply.json",
                "class=kd.scm.src.common.pushproject.SrcApplyAuditPushProject", "entity=src_apply", "id=1", "handleok=true");
        // Bill 1 run with handleok=true produces neither a message nor a project record.
        assertTrue(audit.getJSONArray("messages").isEmpty());
        assertNull(audit.getJSONObject("written").get("src_project"));
    }
}
