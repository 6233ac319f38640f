/*
 * Drives many runner starts (publish, project-init, project-clean, demand-push, scene-status,
 * copy-comp, comptpl, aptitude-push, evaluate-push, winrule, project-member, usual-user) against
 * example data files, and asserts on the written, deleted, result, messages or forms parts of the
 * returned JSON. A few tests first build an edited copy of a data file with JobOutput.changedCopy
 * and pass it where a data path goes. Some read written rows through JobOutput.written. The
 * PROJECT_TPL constant is shared by the project-template tests; besides it, each test builds its
 * own input.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * T1-T8: component templates, publishing, copying components, project set-up, demand scenes,
 * through the runner's starts.
 */
public class TemplateJobsTest {

    @Test
    public void publishCreatesQuoteAndTenderBillPerSupplierWithItsPackage() throws Exception {
        // Publishing project 1 to suppliers 21 and 22 must write one quote bill and one tender
        // bill for each, hence two of each.
        JSONObject out = SrcRunner.run("publish", "examples/data/publish-project.json", "id=1", "selected=21,22");
        JSONObject written = out.getJSONObject("written");
        JSONArray quotes = written.getJSONArray("tnd_quotebill");
        JSONArray tenders = written.getJSONArray("tnd_tenderbill");
        assertEquals(2, quotes.size());
        assertEquals(2, tenders.size());
        // The first purchase-list line carries the first supplier's name; the second list holds
        // exactly one line, for material Desk.
        JSONArray lines = written.getJSONArray("src_purlist_stand");
        assertEquals("Acme Seating", lines.getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).getString("suppliername"));
        assertEquals(1, lines.getJSONObject(1).getJSONArray("entryentity").size());
        assertEquals("Desk", lines.getJSONObject(1).getJSONArray("entryentity").getJSONObject(0).getString("material"));
    }
    @Test
    public void publishQuoteOnlyProjectPushedToBiddingSubmitsTheQuote() throws Exception {
        // Project 2 with supplier 23 writes no tender bill; its quote is written already submitted
        // (status B) with iscompete true.
        JSONObject out = SrcRunner.run("publish", "examples/data/publish-project.json", "id=2", "selected=23");
        JSONObject written = out.getJSONObject("written");
        assertNull(written.get("tnd_tenderbill"));
        JSONObject quote = written.getJSONArray("tnd_quotebill").getJSONObject(0);
        assertEquals("B", quote.getString("billstatus"));
        assertTrue(quote.getBooleanValue("iscompete"));
    }

    @Test
    public void publishWithSupplierOfAnotherProjectCreatesNothing() throws Exception {
        // Supplier 21, used with project 1 above, is selected here for project 2, and the run must
        // write nothing at all.
        JSONObject out = SrcRunner.run("publish", "examples/data/publish-project.json", "id=2", "selected=21");
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void projectInitCreatesNodeBillsFromFlowConfig() throws Exception {
        // With showflow=false the project gets three main-flow rows. The publish node bill stays
        // at bizstatus A with two template rows, the decision bill gets C, and the extension bill
        // takes billno P-001.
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
    public void projectInitWithShownFlowMarksEveryNodeBillProcessed() throws Exception {
        // Same input as the test above except showflow=true; now the publish bill moves to C and
        // the open bill gets billstatus C.
        JSONObject written = SrcRunner.run("project-init", "examples/data/tpl-project-init.json", "entity=src_project", "id=1",
                "showflow=true").getJSONObject("written");
        assertEquals("C", written.getJSONArray("src_bidpublish").getJSONObject(0).getString("bizstatus"));
        assertEquals("C", written.getJSONArray("src_bidopen").getJSONObject(0).getString("billstatus"));
    }

    @Test
    public void projectCleanDeletesTheProjectsNodeAndExtensionBills() throws Exception {
        // Cleaning project 2 reads the same project-init data and reports removed rows under the
        // deleted part.
        JSONObject out = SrcRunner.run("project-clean", "examples/data/tpl-project-init.json", "id=2");
        JSONObject deleted = out.getJSONObject("deleted");
        // deleted.size counts entity keys, not rows: three entities, one of them src_bidopen with
        // row id 2, and no src_decision key.
        assertEquals(3, deleted.size());
        assertEquals(2, deleted.getJSONArray("src_bidopen").getJSONObject(0).getIntValue("id"));
        assertNull(deleted.get("src_decision"));
    }
    @Test
    public void demandPushMarksScenesAndTheirLinesWithTheNewProject() throws Exception {
        // The scenes argument is passed as given; the bid push must set the scene to status B and
        // stamp project 2 on it and on its src_detail and src_demandf7two lines.
        JSONObject out = SrcRunner.run("demand-push", "examples/data/tpl-demand-scene.json", "entity=src_demandscene",
                "opkey=bid", "scenes=52:P-002");
        JSONObject written = out.getJSONObject("written");
        JSONObject scene = written.getJSONArray("src_demandscene").getJSONObject(0);
        assertEquals("B", scene.getString("scenestatus"));
        assertEquals(2, scene.getIntValue("project"));
        assertEquals(2, written.getJSONArray("src_detail").getJSONObject(0).getIntValue("project"));
        assertEquals(2, written.getJSONArray("src_demandf7two").getJSONObject(0).getIntValue("project"));
        // The first opened form is the new project, src_project.
        assertEquals("src_project", out.getJSONArray("forms").getJSONObject(0).getString("formId"));
    }

    @Test
    public void failedDemandPushOnlyShowsItsMessage() throws Exception {
        // succed=false makes the push report failure: the message text ends up in the detail of
        // the first message, and nothing is written.
        JSONObject out = SrcRunner.run("demand-push", "examples/data/tpl-demand-scene.json", "entity=src_demandscene",
                "opkey=bid", "succed=false", "title=Push", "message=No conversion rule", "scenes=52:P-002");
        assertEquals("No conversion rule", out.getJSONArray("messages").getJSONObject(0).getString("detail"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void sceneStatusResetUnlinksTheProject() throws Exception {
        // Setting scene 51 back to status A must drop its projectno and write project 0 on its
        // detail line.
        JSONObject out = SrcRunner.run("scene-status", "examples/data/tpl-demand-scene.json", "id=51", "status=A");
        JSONObject written = out.getJSONObject("written");
        JSONObject scene = written.getJSONArray("src_demandscene").getJSONObject(0);
        assertEquals("A", scene.getString("scenestatus"));
        assertNull(scene.get("projectno"));
        assertEquals(0, written.getJSONArray("src_detail").getJSONObject(0).getIntValue("project"));
    }
    @Test
    public void copyComponentsGivesTheTargetProjectNewPackagesAndLinesPointingAtThem() throws Exception {
        // A full copy returns result TRUE. The target's new package bill has parentid 1, and the
        // first copied purchase-list line must point at the id of the first new package entry.
        JSONObject out = SrcRunner.run("copy-comp", "examples/data/copy-project.json", "entity=src_project", "id=1", "source=2");
        assertEquals(Boolean.TRUE, out.get("result"));
        JSONObject written = out.getJSONObject("written");
        JSONObject packages = written.getJSONArray("src_projectpackage").getJSONObject(0);
        assertEquals(1, packages.getIntValue("parentid"));
        long chairs = packages.getJSONArray("entryentity").getJSONObject(0).getLongValue("id");
        JSONObject line = written.getJSONArray("src_purlist_stand").getJSONObject(0).getJSONArray("entryentity").getJSONObject(0);
        assertEquals(chairs, line.getLongValue("package"));
        // The copied line is also reset to entrystatus A, and the project's bidname is taken from
        // the source.
        assertEquals("A", line.getString("entrystatus"));
        assertEquals("Furniture frame deal", written.getJSONArray("src_project").getJSONObject(0).getString("bidname"));
    }

    @Test
    public void copyOnlyTheSelectedComponent() throws Exception {
        // selected=1 copies just one component: no purchase list is written, while the supplier
        // invite comes over with its two rows.
        JSONObject out = SrcRunner.run("copy-comp", "examples/data/copy-project.json", "entity=src_project", "id=1", "source=2",
                "selected=1");
        JSONObject written = out.getJSONObject("written");
        assertNull(written.get("src_purlist_stand"));
        assertEquals(2, written.getJSONArray("src_supplier_invite").getJSONObject(0).getJSONArray("entryentity").size());
    }

    @Test
    public void copyFromProjectWithoutComponentsIsRefused() throws Exception {
        // Using project 1 as its own source finds no components, so result is FALSE, the second
        // message (index 1) holds the refusal text and nothing is written.
        JSONObject out = SrcRunner.run("copy-comp", "examples/data/copy-project.json", "entity=src_project", "id=1", "source=1");
        assertEquals(Boolean.FALSE, out.get("result"));
        assertEquals("请至少选择一个组件进行复制。", out.getJSONArray("messages").getJSONObject(1).getString("message"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }
    /**
     * Class argument for the project template service, shared by the comptpl tests on src_project
     * below.
     */
    private static final String PROJECT_TPL = "class=kd.scm.src.common.comptpl.SrcProjectCompTplServiceImpl";

    @Test
    public void projectTemplateShowsComponentsByManageTypeAndSplitDoc() throws Exception {
        // The component list is compared as exact JSON, so both the order and the absence of other
        // keys are checked. The second opened form must be pkId 71.
        JSONObject out = SrcRunner.run("comptpl", "examples/data/tpl-project.json", PROJECT_TPL, "entity=src_project", "id=1");
        assertEquals("[\"src_project_base\",\"src_purlist_stand\",\"src_supplier_invite\"]",
                out.getJSONObject("result").getJSONArray("components").toJSONString());
        assertEquals(71, out.getJSONArray("forms").getJSONObject(1).getIntValue("pkId"));
    }

    @Test
    public void projectTemplateShowsAnAttachedPurchaseListOnlyOnceTheListIsAudited() throws Exception {
        // Runs once with the attached purchase list in draft (A) and once audited (C), on a fresh
        // edited copy each time.
        for (String status : new String[] {"A", "C"}) {
            // The edit adds template config 82 showing only src_project_base. It gives the second
            // project that template plus two template rows (base on 82, purchase list on 83), and
            // sets the second purchase list's billstatus to the loop status.
            String data = changedCopy("examples/data/tpl-project.json", json -> {
                json.getJSONArray("pds_tplconfig").add(JSON.parseObject("{\"id\": 82, \"compentry\": [{\"bizobject\": \"src_project_base\"}]}"));
                json.getJSONArray("src_project").getJSONObject(1).fluentPut("template", JSON.parseObject("{\"entity\": \"pds_tplconfig\", \"id\": 82}"))
                        .put("tplentry", JSON.parseArray("[{\"tmp_bizobject\": \"src_project_base\", \"tmp_template\": 82},"
                                + " {\"tmp_bizobject\": \"src_purlist_stand\", \"tmp_template\": 83}]"));
                json.getJSONArray("src_purlist").getJSONObject(1).put("billstatus", status);
            });
            JSONObject out = SrcRunner.run("comptpl", data, PROJECT_TPL, "entity=src_project", "id=2");
            // Audited, both components are listed; in draft, only the base component is.
            assertEquals("C".equals(status) ? "[\"src_project_base\",\"src_purlist_stand\"]" : "[\"src_project_base\"]",
                    out.getJSONObject("result").getJSONArray("components").toJSONString());
        }
    }

    @Test
    public void decisionCalculateWritesTheAttachedPurchaseListBackToItsSourceLines() throws Exception {
        String data = changedCopy("examples/data/tpl-bills.json", json -> {
            json.getJSONArray("src_decision").getJSONObject(0)
                    .put("tplentry", JSON.parseArray("[{\"tmp_bizobject\": \"src_purlist_stand\", \"tmp_template\": 103}]"));
            json.put("pds_compconfig", JSON.parseArray("[{\"id\": 71, \"entryentity\": [{\"fieldkey\": \"remark\", \"iseditable\": true}]}]"));
            json.put("src_purlistf7", JSON.parseArray("[{\"id\": 601, \"entryid\": 601, \"remark\": \"\"}, {\"id\": 602, \"entryid\": 602, \"remark\": \"\"}]"));
            json.put("src_purlist_stand", JSON.parseArray("[{\"id\": 61, \"parentid\": 1, \"pentitykey\": \"src_decision\","
                    + " \"entitykey\": \"src_purlist_stand\", \"compconfigid\": 71, \"entryentity\": ["
                    + "{\"id\": 611, \"srcentryid\": 601, \"remark\": \"two weeks\"}, {\"id\": 612, \"srcentryid\": 602, \"remark\": \"one week\"}]}]"));
        });
        // The calculate op must copy each remark back by srcentryid: 601 gets "two weeks" from
        // 611, and 602 gets "one week" from 612.
        JSONObject out = SrcRunner.run("comptpl", data, "class=kd.scm.src.common.comptpl.SrcDecisionCompTplServiceImpl",
                "entity=src_decision", "id=1", "event=op", "opkey=calculate");
        JSONArray lines = written(out, "src_purlistf7");
        assertEquals("two weeks", lines.getJSONObject(0).getString("remark"));
        assertEquals("one week", lines.getJSONObject(1).getString("remark"));
    }

    @Test
    public void projectSaveSavesComponentsAndGivesNumberAndCurrentNode() throws Exception {
        // Saving project 1 must number it SRC_PROJECT-000001, set current node 91 and save the
        // supplier-invite component under it.
        JSONObject out = SrcRunner.run("comptpl", "examples/data/tpl-project.json", PROJECT_TPL, "entity=src_project", "id=1",
                "event=op", "opkey=save");
        JSONObject written = out.getJSONObject("written");
        JSONObject project = written.getJSONArray("src_project").getJSONObject(0);
        assertEquals("SRC_PROJECT-000001", project.getString("billno"));
        assertEquals(91, project.getJSONObject("currentnode").getIntValue("id"));
        JSONObject invite = written.getJSONArray("src_supplier_invite").getJSONObject(0);
        // parentid is compared as the string "1", and pentitykey must name the parent entity.
        assertEquals("1", invite.getString("parentid"));
        assertEquals("src_project", invite.getString("pentitykey"));
    }

    @Test
    public void changeBillWithoutChangedProjectIsNotSaved() throws Exception {
        // Change bill 3 refers to no changed project, so its save is cancelled.
        JSONObject out = SrcRunner.run("comptpl", "examples/data/tpl-project.json",
                "class=kd.scm.src.common.comptpl.SrcBidChangeCompTplServiceImpl", "entity=src_bidchange", "id=3", "event=op",
                "opkey=save");
        assertTrue(out.getJSONObject("result").getBooleanValue("cancel"));
        JSONArray messages = out.getJSONArray("messages");
        // The required-fields text is checked on the last message, whatever comes before it, and
        // nothing may be written.
        assertEquals("请按要求填写必录项。", messages.getJSONObject(messages.size() - 1).getString("message"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void splitDocShowsTenderDocumentOnlyWithAuditedPurchaseList() throws Exception {
        // Switching issplitdoc on project 1, whose purchase list is audited, shows src_biddoc_tnd;
        // the same change on project 2 does not.
        JSONObject audited = SrcRunner.run("comptpl", "examples/data/tpl-project.json", PROJECT_TPL, "entity=src_project", "id=1",
                "event=change", "field=issplitdoc", "value=true");
        assertTrue(audited.getJSONObject("result").getJSONArray("components").contains("src_biddoc_tnd"));
        JSONObject draft = SrcRunner.run("comptpl", "examples/data/tpl-project.json", PROJECT_TPL, "entity=src_project", "id=2",
                "event=change", "field=issplitdoc", "value=true");
        assertFalse(draft.getJSONObject("result").getJSONArray("components").contains("src_biddoc_tnd"));
    }
    @Test
    public void aptitudePushGivesATaskToEachInvitedSupplierWithoutOne() throws Exception {
        // Pushing audit 1 succeeds with a single new task, for supplier 32, and two task detail
        // rows.
        JSONObject out = SrcRunner.run("aptitude-push", "examples/data/tpl-aptitude.json", "entity=src_aptitudeaudit", "id=1");
        assertEquals("下达资审任务成功。", out.getJSONArray("messages").getJSONObject(0).getString("message"));
        JSONObject written = out.getJSONObject("written");
        JSONArray tasks = written.getJSONArray("src_scoretask");
        assertEquals(1, tasks.size());
        assertEquals(32, tasks.getJSONObject(0).getIntValue("supplier"));
        assertEquals(2, written.getJSONArray("src_scoretask_detail").size());
        // The second invited supplier is marked isaptpush "1", and the config row moves to
        // entrystatus B.
        assertEquals("1", written.getJSONArray("src_supplierinvite").getJSONObject(1).getString("isaptpush"));
        assertEquals("B", written.getJSONArray("src_aptitudeconfigf7").getJSONObject(0).getString("entrystatus"));
    }

    @Test
    public void aptitudeRePushVoidsTheOldTask() throws Exception {
        // With repush=true the old task 900 is written first with bizstatus E, followed by new
        // tasks, three rows in all; the second goes to supplier 31.
        JSONObject out = SrcRunner.run("aptitude-push", "examples/data/tpl-aptitude.json", "entity=src_aptitudeaudit", "id=1",
                "repush=true");
        JSONArray tasks = written(out, "src_scoretask");
        assertEquals(900, tasks.getJSONObject(0).getIntValue("id"));
        assertEquals("E", tasks.getJSONObject(0).getString("bizstatus"));
        assertEquals(3, tasks.size());
        assertEquals(31, tasks.getJSONObject(1).getIntValue("supplier"));
    }

    @Test
    public void aptitudePushWithoutOpenConfigIsRefused() throws Exception {
        // Audit 2 has no config row left to push, so the first message carries both the failure
        // text and the reason in its detail, and nothing is written.
        JSONObject out = SrcRunner.run("aptitude-push", "examples/data/tpl-aptitude.json", "entity=src_aptitudeaudit", "id=2");
        JSONObject message = out.getJSONArray("messages").getJSONObject(0);
        assertEquals("下达资审任务失败。", message.getString("message"));
        assertEquals("评标设置中没有未下达的记录,不允许下达。", message.getString("detail"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }
    @Test
    public void evaluatePushCreatesTaskAndMarksExpertsPushed() throws Exception {
        // Pushing evaluation 1 writes a task on scheme 62 with two detail rows and marks both
        // experts with isevaluatepush "1".
        JSONObject out = SrcRunner.run("evaluate-push", "examples/data/tpl-evaluate.json", "entity=src_expertevaluate", "id=1");
        assertEquals("下达考评任务成功。", out.getJSONArray("messages").getJSONObject(0).getString("message"));
        JSONObject written = out.getJSONObject("written");
        JSONObject task = written.getJSONArray("src_evaluatetask").getJSONObject(0);
        assertEquals(62, task.getJSONObject("scheme").getIntValue("id"));
        assertEquals(2, written.getJSONArray("src_evaluatetask_detail").size());
        JSONArray experts = written.getJSONArray("src_evaluateexpertf7");
        assertEquals("1", experts.getJSONObject(0).getString("isevaluatepush"));
        assertEquals("1", experts.getJSONObject(1).getString("isevaluatepush"));
        // The result f7 row's fid must equal the id of the written evaluation result, linking the
        // two.
        assertEquals(written.getJSONArray("src_evaluateresult").getJSONObject(0).getLongValue("id"),
                written.getJSONArray("src_evaluateresultf7").getJSONObject(0).getLongValue("fid"));
    }

    @Test
    public void evaluatePushWithoutConfigIsRefused() throws Exception {
        // Evaluation 2 lacks a config, so only the failure message comes back and nothing is
        // written.
        JSONObject out = SrcRunner.run("evaluate-push", "examples/data/tpl-evaluate.json", "entity=src_expertevaluate", "id=2");
        assertEquals("下达考评任务失败。", out.getJSONArray("messages").getJSONObject(0).getString("message"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }
    @Test
    public void winRuleGivesWinnerCountsByPackageAndByDecision() throws Exception {
        // For rule 1, order ratio validation is on and winner counts are keyed by string id: "1"
        // allows two winners, "71" one.
        JSONObject rule = SrcRunner.run("winrule", "examples/data/tpl-members.json", "id=1").getJSONObject("result");
        assertTrue(rule.getBooleanValue("validateOrderRatio"));
        assertEquals(2, rule.getJSONObject("winerQty").getIntValue("1"));
        assertEquals(1, rule.getJSONObject("winerQty").getIntValue("71"));
        // Decision counts use a key of four values joined by "|"; rule 2 turns ratio validation
        // off.
        assertEquals(1, rule.getJSONObject("decisionWinerQty").getIntValue("71|81|Chairs|Chair"));
        assertFalse(SrcRunner.run("winrule", "examples/data/tpl-members.json", "id=2").getJSONObject("result")
                .getBooleanValue("validateOrderRatio"));
    }

    @Test
    public void projectMemberPermissionFollowsTheRoleOfTheBill() throws Exception {
        // For decision 1 the current user may open the bill and sees project ids [1].
        JSONObject lead = SrcRunner.run("project-member", "examples/data/tpl-members.json", "entity=src_decision", "id=1")
                .getJSONObject("result");
        assertTrue(lead.getBooleanValue("hasBillPermission"));
        assertEquals("[1]", lead.getJSONArray("projectIds").toJSONString());
        // Decision 2 denies the bill, but the same call with bidderauth=false grants it.
        JSONObject viewer = SrcRunner.run("project-member", "examples/data/tpl-members.json", "entity=src_decision", "id=2")
                .getJSONObject("result");
        assertFalse(viewer.getBooleanValue("hasBillPermission"));
        assertTrue(SrcRunner.run("project-member", "examples/data/tpl-members.json", "entity=src_decision", "id=2",
                "bidderauth=false").getJSONObject("result").getBooleanValue("hasBillPermission"));
        // user 13 holds a role for another bill only; the decision role is on another member's row
        JSONObject otherRole = SrcRunner.run("project-member", "examples/data/tpl-members.json", "entity=src_decision", "id=1",
                "user=13").getJSONObject("result");
        // Holding a role for another bill is not enough: no permission and an empty project list.
        assertFalse(otherRole.getBooleanValue("hasBillPermission"));
        assertEquals("[]", otherRole.getJSONArray("projectIds").toJSONString());
    }

    @Test
    public void usualUsersGetOnlyTheNewProjectMembers() throws Exception {
        // Adding usual users for project member bill 51 writes only the one member not already
        // listed: bidder 9 into list 61.
        JSONObject out = SrcRunner.run("usual-user", "examples/data/tpl-members.json", "entity=src_project_man", "id=51",
                "action=add");
        JSONArray added = written(out, "src_usualuser_meta");
        assertEquals(1, added.size());
        assertEquals(9, added.getJSONObject(0).getIntValue("bidder"));
        assertEquals(61, added.getJSONObject(0).getIntValue("billid"));
    }

    @Test
    public void selectedUsualUsersFillTheMemberRows() throws Exception {
        // Picking rows 0 and 1 from usual-user list 61 fills two member rows, and the first
        // message is a sendFormAction.
        JSONObject out = SrcRunner.run("usual-user", "examples/data/tpl-members.json", "entity=src_project_man", "id=52",
                "action=member", "dialog=61", "selected=0,1");
        JSONArray rows = out.getJSONArray("result");
        assertEquals(2, rows.size());
        // The first row holds bidder as an object with id 12 while the second holds the plain
        // value 13, so each is read in its own shape.
        assertEquals(12, rows.getJSONObject(0).getJSONObject("bidder").getIntValue("id"));
        assertEquals(13, rows.getJSONObject(1).getIntValue("bidder"));
        assertEquals("sendFormAction", out.getJSONArray("messages").getJSONObject(0).getString("type"));
    }
    @Test
    public void scorersBecomeUsualUsersOfANewListWithTheirContacts() throws Exception {
        // addscorer makes a new usual-user list with compkey src_aptitudeconfig and writes two
        // user rows under it, the second with its email.
        JSONObject out = SrcRunner.run("usual-user", "examples/data/tpl-members.json", "entity=src_aptitudeconfig", "id=91",
                "action=addscorer");
        JSONObject written = out.getJSONObject("written");
        JSONObject list = written.getJSONArray("src_usualuser").getJSONObject(0);
        assertEquals("src_aptitudeconfig", list.getString("compkey"));
        JSONArray users = written.getJSONArray("src_usualuser_meta");
        assertEquals(2, users.size());
        // Each user row's billid must equal the new list's id.
        assertEquals(list.getLongValue("id"), users.getJSONObject(1).getLongValue("billid"));
        assertEquals("engineer@example.org", users.getJSONObject(1).getString("email"));
    }
    @Test
    public void selectedUsualUserBecomesTheScorerOfTheRow() throws Exception {
        // Choosing row 1 of list 61 makes user 13 the single scorer of the config row, read
        // through fbasedataid.
        JSONObject out = SrcRunner.run("usual-user", "examples/data/tpl-members.json", "entity=src_aptitudeconfig", "id=91",
                "action=scorer", "dialog=61", "selected=1");
        JSONArray scorers = out.getJSONArray("result").getJSONObject(0).getJSONArray("scorer");
        assertEquals(1, scorers.size());
        assertEquals(13, scorers.getJSONObject(0).getJSONObject("fbasedataid").getIntValue("id"));
    }
}
