/*
 * Each test runs one SrcRunner start on a JSON data file, sometimes altered in memory first with
 * changedCopy. It then checks the returned object: "result" holds computed values, "written" the
 * saved records per entity (read through written), "deleted" the removed ones, and "messages" and
 * "forms" what the user would see. No test depends on another, and the only shared code is the
 * bill helper at the end. The status codes compared are whatever values the runner writes for the
 * given data.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * B1-B10: bid opening through the runner's bidopen-* starts, on the examples/data/bidopen-* inputs.
 */
public class BidOpenJobsTest {

    @Test
    public void pageShowsTechnicalOpenAndPushButtons() throws Exception {
        // On the unchanged page data, only the technical-open and push buttons are visible; the
        // open-all, submit and batch-decision keys are present but false.
        JSONObject out = SrcRunner.run("bidopen-page", "examples/data/bidopen-page.json", "entity=src_bidassess", "id=1");
        JSONObject visible = out.getJSONObject("result");
        assertTrue(visible.getBoolean("bar_tecopen"));
        assertTrue(visible.getBoolean("bar_push"));
        assertFalse(visible.getBoolean("bar_allopen"));
        assertFalse(visible.getBoolean("bar_submit"));
        assertFalse(visible.getBoolean("batchdecision"));
    }

    @Test
    public void pageDerivesAndSavesMissingOpenTypeAndHidesButtonsWithoutOpenComponent() throws Exception {
        // Blanking the stored open type makes the page work one out, save "1" back to
        // src_bidassess, and show the open-all button for it.
        JSONObject out = SrcRunner.run("bidopen-page", changedCopy("examples/data/bidopen-page.json",
                data -> bill(data, "src_bidassess", 0).put("opentype", "")), "entity=src_bidassess", "id=1");
        assertEquals("1", written(out, "src_bidassess").getJSONObject(0).getString("opentype"));
        assertTrue(out.getJSONObject("result").getBoolean("bar_allopen"));

        // Removing the first template entry hides technical open and push, while the submit key is
        // left unset, not set to false.
        out = SrcRunner.run("bidopen-page", changedCopy("examples/data/bidopen-page.json",
                data -> bill(data, "src_bidassess", 0).getJSONArray("tplentry").remove(0)), "entity=src_bidassess", "id=1");
        JSONObject visible = out.getJSONObject("result");
        assertFalse(visible.getBoolean("bar_tecopen"));
        assertFalse(visible.getBoolean("bar_push"));
        assertNull(visible.get("bar_submit"));
    }

    @Test
    public void supplierNamesHiddenWhileScoringRuns() throws Exception {
        // While scoring runs, the supplier and supplier-name fields are set to hidden, and the
        // supplier-code key is never touched.
        JSONObject out = SrcRunner.run("bidopen-hide", "examples/data/bidopen-hide.json", "entity=src_bidopen_open", "id=1", "project=1");
        JSONObject visible = out.getJSONObject("result");
        assertFalse(visible.getBoolean("supplier"));
        assertFalse(visible.getBoolean("suppliername"));
        assertNull(visible.get("suppliercode"));
    }

    @Test
    public void supplierNamesShownAtDecisionNodeOrWithoutHideFlag() throws Exception {
        // Moving the scorer task's current node to the id below hides the supplier code and leaves
        // the supplier key unset.
        JSONObject out = SrcRunner.run("bidopen-hide", changedCopy("examples/data/bidopen-hide.json",
                data -> bill(data, "src_scorertask", 0).getJSONObject("currentnode").put("id", 1291999207766300016L)),
                "entity=src_bidopen_open", "id=1", "project=1");
        assertFalse(out.getJSONObject("result").getBoolean("suppliercode"));
        assertNull(out.getJSONObject("result").get("supplier"));

        // Setting ishidesupplier to "0" gives the same false for supplier code.
        out = SrcRunner.run("bidopen-hide", changedCopy("examples/data/bidopen-hide.json",
                data -> bill(data, "src_scorertask", 0).put("ishidesupplier", "0")), "entity=src_bidopen_open", "id=1", "project=1");
        assertFalse(out.getJSONObject("result").getBoolean("suppliercode"));
    }

    @Test
    public void manualOpenOpensDocumentsListsAndPackages() throws Exception {
        // rows=0,1 selects both package entries for an open-all run.
        JSONObject out = SrcRunner.run("bidopen-open", "examples/data/bidopen-open.json", "entity=src_project", "id=1",
                "opkey=allopen", "rows=0,1");
        // Three document-template rows are written, the third with entrystatus "C", together with
        // two purchase-list rows.
        assertEquals(3, written(out, "src_biddoctplf7").size());
        assertEquals("C", written(out, "src_biddoctplf7").getJSONObject(2).getString("entrystatus"));
        assertEquals(2, written(out, "src_purlistf7").size());
        JSONArray packages = written(out, "src_bidopenpackage");
        assertEquals(2, packages.size());
        // The second package gets both its technical and business flags and records user 7 as the
        // technical opener, and the project's open record ends with openstatus "4".
        assertEquals("1", packages.getJSONObject(1).getString("istecopen"));
        assertEquals("1", packages.getJSONObject(1).getString("isbizopen"));
        assertEquals(7L, packages.getJSONObject(1).getLongValue("tecopenuser"));
        assertEquals("4", written(out, "src_bidopen_open").getJSONObject(0).getString("openstatus"));
        JSONArray messages = out.getJSONArray("messages");
        // The first message carries the count of suppliers invited and tendered, and the second
        // reports success.
        assertTrue(messages.getJSONObject(0).getString("message").contains("该项目共发给供应商(2)家，已投标供应商(1)家。"));
        assertEquals("开标成功。", messages.getJSONObject(1).getString("message"));
    }

    @Test
    public void technicalOpenOfTheOnlyPackageSetsTechnicalOpenStatus() throws Exception {
        // The open type is set to "4" and the second package is removed from both the open record
        // and the package list, leaving one package selected by rows=0.
        JSONObject out = SrcRunner.run("bidopen-open", changedCopy("examples/data/bidopen-open.json", data -> {
            JSONObject open = data.getJSONArray("src_bidopen_open").getJSONObject(0);
            open.put("opentype", "4");
            open.getJSONArray("entryentity").remove(1);
            data.getJSONArray("src_bidopenpackage").remove(1);
        }), "entity=src_project", "id=1", "opkey=tecopen", "rows=0");
        assertEquals("1", written(out, "src_bidopenpackage").getJSONObject(0).getString("istecopen"));
        // Technically opening that only package gives openstatus "2", not the "4" of a full open.
        assertEquals("2", written(out, "src_bidopen_open").getJSONObject(0).getString("openstatus"));
    }

    @Test
    public void manualOpenOnCompareBillPushesScoreTasksAndCalculates() throws Exception {
        // Opening both packages on a compare bill also pushes scoring tasks and ranks the results.
        JSONObject out = SrcRunner.run("bidopen-open", "examples/data/bidopen-open-push.json", "entity=src_compare", "id=1",
                "opkey=allopen", "rows=0,1");
        JSONArray packages = written(out, "src_bidopenpackage");
        assertEquals(2, packages.size());
        for (int i = 0; i < packages.size(); i++) {
            assertEquals("1", packages.getJSONObject(i).getString("istecopen"));
            assertEquals("1", packages.getJSONObject(i).getString("isbizopen"));
        }
        assertEquals("4", written(out, "src_bidopen_open").getJSONObject(0).getString("openstatus"));
        JSONArray tasks = written(out, "src_scoretask");
        // Two packages times two suppliers give four tasks, each with bizstatus "B" and one detail
        // row.
        assertEquals(4, tasks.size());
        Set<String> packageSuppliers = new TreeSet<>();
        for (int i = 0; i < tasks.size(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            assertEquals("B", task.getString("bizstatus"));
            packageSuppliers.add(task.getLong("package") + "/" + task.getLong("supplier"));
        }
        assertEquals(new TreeSet<>(Arrays.asList("101/501", "101/502", "102/501", "102/502")), packageSuppliers);
        assertEquals(4, written(out, "src_scoretask_detail").size());
        assertEquals("1", written(out, "src_bidopensupplier").getJSONObject(0).getString("isbidpush"));
        assertEquals("B", written(out, "src_bidopenconfig").getJSONObject(1).getString("entrystatus"));
        JSONArray ranks = written(out, "src_bidassess_biz");
        // Supplier 502 ranks first; the first purchase-list row is ranked 2, and the compare
        // bill's sum amount is 1860.
        assertEquals(502L, ranks.getJSONObject(0).getLongValue("supplier_id"));
        assertEquals(1, ranks.getJSONObject(0).getIntValue("rank"));
        assertEquals(2, written(out, "src_purlistf7").getJSONObject(0).getIntValue("rank"));
        assertEquals(1860.0, written(out, "src_compare").getJSONObject(0).getDoubleValue("sumamount"), 0.001);
        assertEquals("开标成功。", out.getJSONArray("messages").getJSONObject(1).getString("message"));
    }

    @Test
    public void manualOpenNeedsSelectedPackagesAndConfirmation() throws Exception {
        // Without rows, an open-all is refused with a message asking for packages, and nothing is
        // written.
        JSONObject out = SrcRunner.run("bidopen-open", "examples/data/bidopen-open.json", "entity=src_project", "id=1", "opkey=allopen");
        assertEquals("该项目需要分标段开标，请选择需要处理的标段。", out.getJSONArray("messages").getJSONObject(0).getString("message"));
        assertTrue(out.getJSONObject("written").isEmpty());

        // Answering No to the confirmation leaves a showConfirm message and again writes nothing.
        out = SrcRunner.run("bidopen-open", "examples/data/bidopen-open.json", "entity=src_project", "id=1", "opkey=allopen",
                "rows=0", "answer=No");
        assertEquals("showConfirm", out.getJSONArray("messages").getJSONObject(0).getString("type"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void openBySupplierMarksNotTenderedSuppliersOfThePackageToo() throws Exception {
        // The aptitude and technical open keys run on the same data, and the expected results
        // differ only in which flag is checked.
        for (String opKey : new String[] {"aptopen", "tecopen"}) {
            JSONObject out = SrcRunner.run("bidopen-open", "src/test/resources/bidopen-open-supplier.json", "entity=src_project",
                    "id=1", "opkey=" + opKey, "rows=0");
            JSONArray suppliers = written(out, "src_supplieropen");
            // Besides the tendered supplier, record 43 of the same package is also marked opened,
            // and the first record keeps rank 1.
            assertEquals(2, suppliers.size());
            assertEquals(43L, suppliers.getJSONObject(1).getLongValue("id"));
            assertEquals("1", suppliers.getJSONObject(1).getString("aptopen".equals(opKey) ? "isaptopen" : "istecopen"));
            assertEquals(1, suppliers.getJSONObject(0).getIntValue("rank"));
        }
    }

    @Test
    public void scheduledOpenOpensDueProjectsOnly() throws Exception {
        // The scheduled start picks projects from the data by itself; only the due ones get
        // written package, purchase-list and open records.
        JSONObject out = SrcRunner.run("bidopen-auto", "examples/data/bidopen-auto.json");
        JSONArray packages = written(out, "src_bidopenpackage");
        assertEquals(3, packages.size());
        // The third written package belongs to bill 2, so packages of two projects are opened in
        // one run; both open records end with openstatus "4".
        assertEquals(2L, packages.getJSONObject(2).getJSONObject("billid").getLongValue("id"));
        assertEquals("1", packages.getJSONObject(1).getString("isbizopen"));
        JSONArray lists = written(out, "src_purlistf7");
        assertEquals("C", lists.getJSONObject(0).getString("entrystatus"));
        assertEquals("G", lists.getJSONObject(1).getString("entrystatus"));
        JSONArray opens = written(out, "src_bidopen_open");
        assertEquals(2, opens.size());
        assertEquals("4", opens.getJSONObject(0).getString("openstatus"));
        assertEquals("4", opens.getJSONObject(1).getString("openstatus"));
    }

    @Test
    public void scheduledOpenBySupplierMarksSuppliersAndPackages() throws Exception {
        // With open-by-supplier data, the supplier record is marked technically opened and the
        // first package gets both open flags.
        JSONObject out = SrcRunner.run("bidopen-auto", "src/test/resources/bidopen-auto-supplier.json");
        assertEquals("1", written(out, "src_supplieropen").getJSONObject(1).getString("istecopen"));
        JSONArray packages = written(out, "src_bidopenpackage");
        assertEquals(2, packages.size());
        assertEquals("1", packages.getJSONObject(0).getString("istecopen"));
        assertEquals("1", packages.getJSONObject(0).getString("isbizopen"));
        assertEquals("4", written(out, "src_bidopen_open").getJSONObject(0).getString("openstatus"));
    }

    @Test
    public void openByTypeOpensTechnicalBidOfChosenPackage() throws Exception {
        // packages=101 limits the typed open to that one package and to its technical part.
        JSONObject out = SrcRunner.run("bidopen-autotype", "examples/data/bidopen-auto.json", "entity=src_compare", "project=1",
                "opkey=tecopen", "packages=101");
        assertTrue(out.getJSONObject("result").getBoolean("succed"));
        JSONArray packages = written(out, "src_bidopenpackage");
        assertEquals(1, packages.size());
        assertEquals("1", packages.getJSONObject(0).getString("istecopen"));
        // The business flag stays "0", only template row 301 is written, and no purchase-list row
        // is written.
        assertEquals("0", packages.getJSONObject(0).getString("isbizopen"));
        assertEquals(301L, written(out, "src_biddoctplf7").getJSONObject(0).getLongValue("id"));
        assertNull(out.getJSONObject("written").get("src_purlistf7"));
        assertEquals("4", written(out, "src_bidopen_open").getJSONObject(0).getString("openstatus"));
    }

    @Test
    public void projectOpenStatusFollowsOpenedRows() throws Exception {
        // Derives the project's open status from its opened rows and saves "2".
        JSONObject out = SrcRunner.run("bidopen-status", "examples/data/bidopen-status.json", "project=1");
        assertEquals("2", written(out, "src_bidopen_open").getJSONObject(0).getString("openstatus"));
        assertTrue(out.getJSONObject("result").getBoolean("succed"));
    }

    @Test
    public void projectOpenStatusRanksDecisionAboveOpening() throws Exception {
        // Adding a decision bill with billstatus "C" raises the derived status to "6".
        JSONObject out = SrcRunner.run("bidopen-status", changedCopy("examples/data/bidopen-status.json",
                data -> data.put("src_decision", JSON.parseArray("[{\"id\": 1, \"billstatus\": \"C\"}]"))), "project=1");
        assertEquals("6", written(out, "src_bidopen_open").getJSONObject(0).getString("openstatus"));

        // With no open record for the project there is nothing to update, so nothing is written.
        out = SrcRunner.run("bidopen-status", changedCopy("examples/data/bidopen-status.json",
                data -> data.getJSONArray("src_bidopen_open").clear()), "project=1");
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void rePushVoidsOldTasksAndPushesAgain() throws Exception {
        // The two existing tasks are written with bizstatus "E", and two new "B" tasks follow for
        // package/supplier pairs 101/501 and 102/502.
        JSONObject out = SrcRunner.run("bidopen-push", "examples/data/bidopen-push.json", "entity=src_bidassess", "id=1", "opkey=repush");
        JSONArray tasks = written(out, "src_scoretask");
        assertEquals(4, tasks.size());
        assertEquals("E", tasks.getJSONObject(0).getString("bizstatus"));
        assertEquals("E", tasks.getJSONObject(1).getString("bizstatus"));
        assertEquals("B", tasks.getJSONObject(2).getString("bizstatus"));
        assertEquals(101L, tasks.getJSONObject(2).getLongValue("package"));
        assertEquals(501L, tasks.getJSONObject(2).getLongValue("supplier"));
        assertEquals(102L, tasks.getJSONObject(3).getLongValue("package"));
        assertEquals(502L, tasks.getJSONObject(3).getLongValue("supplier"));
        assertEquals(2, written(out, "src_scoretask_detail").size());
        // The earlier technical result 71 is deleted, two new ones are written, and the config,
        // supplier and scorer-task records are updated.
        assertEquals(71L, out.getJSONObject("deleted").getJSONArray("src_bidassess_tec").getJSONObject(0).getLongValue("id"));
        assertEquals(2, written(out, "src_bidassess_tec").size());
        assertEquals("B", written(out, "src_bidopenconfig").getJSONObject(0).getString("entrystatus"));
        assertEquals("1", written(out, "src_bidopensupplier").getJSONObject(1).getString("isbidpush"));
        assertEquals("B", written(out, "src_scorertask").getJSONObject(0).getString("bizstatus"));
        assertEquals("下达评标任务成功。", out.getJSONArray("messages").getJSONObject(1).getString("message"));
    }

    @Test
    public void pushFailsWithoutOpenConfigRows() throws Exception {
        // Without src_bidopenconfig rows the push fails with a detail message, and nothing is
        // written.
        JSONObject out = SrcRunner.run("bidopen-push", changedCopy("examples/data/bidopen-push.json", data -> data.remove("src_bidopenconfig")),
                "entity=src_bidassess", "id=1", "opkey=allopen");
        JSONObject message = out.getJSONArray("messages").getJSONObject(0);
        assertEquals("下达评标任务失败。", message.getString("message"));
        assertEquals("评标设置中没有未下达的记录,不允许下达。", message.getString("detail"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void resetQualificationVoidsTasksAndDeletesResults() throws Exception {
        // Resetting qualification writes both tasks with the first at "E" and deletes both
        // aptitude results. It also puts the config row back to "A" and clears the supplier's push
        // flag.
        JSONObject out = SrcRunner.run("bidopen-reset", "examples/data/bidopen-reset.json", "entity=src_aptitudeaudit", "id=1",
                "opkey=aptitude");
        JSONArray tasks = written(out, "src_scoretask");
        assertEquals(2, tasks.size());
        assertEquals("E", tasks.getJSONObject(0).getString("bizstatus"));
        assertEquals(2, out.getJSONObject("deleted").getJSONArray("src_aptituderesultf7").size());
        assertEquals("A", written(out, "src_aptitudeconfigf7").getJSONObject(0).getString("entrystatus"));
        assertEquals("0", written(out, "src_bidopensupplier").getJSONObject(1).getString("isaptpush"));
    }

    @Test
    public void resetExpertEvaluationDeletesTasksAndReleasesExperts() throws Exception {
        // Resetting expert evaluation deletes both evaluation tasks and clears the push flags on
        // the expert row and on the evaluation bill.
        JSONObject out = SrcRunner.run("bidopen-reset", "examples/data/bidopen-reset.json", "entity=src_expertevaluate", "id=1",
                "opkey=evaluate");
        assertEquals(2, out.getJSONObject("deleted").getJSONArray("src_evaluatetask").size());
        assertEquals("0", written(out, "src_evaluateexpertf7").getJSONObject(1).getString("isevaluatepush"));
        assertFalse(written(out, "src_expertevaluate").getJSONObject(0).getBoolean("isevaluatepush"));
    }

    @Test
    public void saveOpenPageCopiesEditedRankToTenderSupplier() throws Exception {
        // Editing rank to 3 on row 0 is copied to tender supplier 51, and the supplier open page
        // is saved once.
        JSONObject out = SrcRunner.run("bidopen-save", "examples/data/bidopen-save.json", "entity=src_project", "id=1",
                "field=rank", "value=3", "row=0");
        JSONArray suppliers = written(out, "src_bidopensupplier");
        assertEquals(51L, suppliers.getJSONObject(0).getLongValue("id"));
        assertEquals(3, suppliers.getJSONObject(0).getIntValue("rank"));
        assertEquals(1, written(out, "src_supplier_open").size());
    }

    @Test
    public void saveOpenPageOfConfirmationOpenSavesTheEmbeddedPageOnly() throws Exception {
        // With isopenbysupplier false and the page data moved under src_bidopen_open, only the
        // embedded page's row 1 remark is saved.
        JSONObject out = SrcRunner.run("bidopen-save", changedCopy("examples/data/bidopen-save.json", data -> {
            data.getJSONArray("pds_flowconfig").getJSONObject(0).put("isopenbysupplier", false);
            data.put("src_bidopen_open", data.remove("src_supplier_open"));
        }), "entity=src_project", "id=1", "field=remark", "value=checked", "row=1");
        assertEquals("checked", written(out, "src_bidopen_open").getJSONObject(0).getJSONArray("entryentity")
                .getJSONObject(1).getString("remark"));
        assertNull(out.getJSONObject("written").get("src_bidopensupplier"));
    }

    @Test
    public void openControlTypeThreeCreatesSubmittedApplication() throws Exception {
        // With the data's control type, the open creates an application with billstatus "B", org
        // 3, two open rows, two supplier rows and one person row, and opens its form.
        JSONObject out = SrcRunner.run("bidopen-open", "examples/data/bidopen-apply.json", "entity=src_project", "id=1", "opkey=allopen");
        JSONObject apply = written(out, "src_bidopenapply").getJSONObject(0);
        assertEquals("B", apply.getString("billstatus"));
        assertEquals("allopen", apply.getString("opentype"));
        assertEquals(3L, apply.getLongValue("org"));
        assertEquals(2, apply.getJSONArray("entryentity_open").size());
        assertEquals(2, apply.getJSONArray("entryentity_sup").size());
        assertEquals(1, apply.getJSONArray("entryentity_man").size());
        assertEquals("src_bidopenapply", out.getJSONArray("forms").getJSONObject(0).getString("formId"));
    }

    @Test
    public void applicationIsOnlySavedForTypeTwoAndSkippedOnceAudited() throws Exception {
        // Control type "2" saves the application with billstatus "A" instead.
        JSONObject out = SrcRunner.run("bidopen-open", changedCopy("examples/data/bidopen-apply.json",
                data -> data.getJSONArray("pds_flowconfig").getJSONObject(0).put("bidOpenControlType", "2")),
                "entity=src_project", "id=1", "opkey=allopen");
        assertEquals("A", written(out, "src_bidopenapply").getJSONObject(0).getString("billstatus"));

        // When an application with billstatus "C" already exists for this open type, no
        // application is written, and the open stops because no entry is waiting to be opened.
        out = SrcRunner.run("bidopen-open", changedCopy("examples/data/bidopen-apply.json", data -> data.put("src_bidopenapply",
                JSON.parseArray("[{\"id\": 9, \"project\": 1, \"srcbilltype\": \"src_project\", \"opentype\": \"allopen\", \"billstatus\": \"C\"}]"))),
                "entity=src_project", "id=1", "opkey=allopen");
        assertNull(out.getJSONObject("written").get("src_bidopenapply"));
        assertEquals("开标情况中没有待开标的分录，不能进行开标处理。", out.getJSONArray("messages").getJSONObject(0).getString("message"));
    }

    @Test
    public void tipCountsTenderedAndQuotedSuppliers() throws Exception {
        JSONObject out = SrcRunner.run("bidopen-tip", "examples/data/bidopen-tip.json", "entity=src_project", "id=1");
        assertTrue(out.getJSONObject("result").getBoolean("succed"));
        // The message joins the invited and tendered counts with the invited and quoted counts.
        assertEquals("该项目共发给供应商(3)家，已投标供应商(1)家。该项目共发给供应商(2)家，已报价供应商(1)家。",
                out.getJSONObject("result").getString("message"));
    }

    @Test
    public void tipFailsWithoutTendersOrQuotes() throws Exception {
        // Project 2 has neither tender nor quote bills, so the tip fails.
        JSONObject out = SrcRunner.run("bidopen-tip", "examples/data/bidopen-tip.json", "entity=src_project", "id=2");
        assertFalse(out.getJSONObject("result").getBoolean("succed"));
        assertEquals("该项目没有对应的投标单或报价单，也没有供应商投标或报价。", out.getJSONObject("result").getString("message"));

        // A negotiate bill gets its own failure message, which mentions only quote bills.
        out = SrcRunner.run("bidopen-tip", "examples/data/bidopen-tip.json", "entity=src_negotiatebill", "id=22");
        assertFalse(out.getJSONObject("result").getBoolean("succed"));
        assertEquals("该议价单没有对应的报价单，也没有供应商报价。", out.getJSONObject("result").getString("message"));
    }

    /**
     * Returns the live record, so changes made inside a changedCopy lambda land in the data passed
     * to the runner.
     */
    static JSONObject bill(JSONObject data, String entity, int index) {
        return data.getJSONArray(entity).getJSONObject(index);
    }
}
