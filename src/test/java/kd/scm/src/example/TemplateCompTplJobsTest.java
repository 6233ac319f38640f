/*
 * Runs component-template services of the bills through SrcRunner's comptpl start, each against a
 * bill held in one shared data file, and reads back the JSON the runner returns. The private run
 * helper builds the arguments: the start name, the data path, the service class, the entity and
 * id, then any event words. The tests then read one part of that JSON each. They check which
 * components a bill shows or hides, which component bill a notice opens, what an operation writes,
 * and when a purchase-list save is cancelled with nothing written.
 */
package kd.scm.src.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * T1: the component-template services of the bills, each on its own bill of
 * examples/data/tpl-bills.json, through the runner's comptpl start.
 */
public class TemplateCompTplJobsTest {

    /**
     * Every test in this class reads its bills from this one file, so editing its rows changes the
     * expected values below.
     */
    private static final String DATA = "examples/data/tpl-bills.json";

    /**
     * Arguments go in a fixed order: "comptpl", the data path, the class prefixed with
     * kd.scm.src.common.comptpl., entity=, id=, then the event words in the order given. For
     * example, run("X", "src_compare", "1") passes five arguments and no event.
     */
    private static JSONObject run(String service, String entity, String id, String... event) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("comptpl", DATA, "class=kd.scm.src.common.comptpl." + service,
                "entity=" + entity, "id=" + id));
        args.addAll(Arrays.asList(event));
        return SrcRunner.run(args.toArray(new String[0]));
    }

    /**
     * Each row gives the service, entity, bill id, event words separated by spaces (or empty for
     * none), a component that must be listed, and one that must not be listed (or empty to skip
     * that check).
     */
    @ParameterizedTest
    @CsvSource({
        "SrcScorerTaskCompTplServiceImpl, src_scorertask, 1, '', src_manualscore, src_scorerdetail",
        "SrcBidAssesCompTplServiceImpl, src_bidassess, 1, '', src_compdoc, src_scorerdetail",
        "SrcCompareCompTplServiceImpl, src_compare, 1, '', src_scorerdetail, src_quotebillquery",
        "SrcCompeteCompTplServiceImpl, src_compete, 1, '', src_quotebillquery, src_tenderinfo",
        "SrcDecisionCompTplServiceImpl, src_decision, 1, event=change field=isdecisionresult value=true, src_decision_result, src_manualscore",
        "SrcAptitudeAuditCompTplServiceImpl, src_aptitudeaudit, 2, '', src_aptituderesult2, src_aptituderesult",
        "SrcAptitudeAudit2CompTplServiceImpl, src_aptitudeaudit2, 1, '', src_aptituderesult, src_aptituderesult2",
        "SrcExpertEvaluateCompTplServiceImpl, src_expertevaluate, 1, '', src_tenderinfo, src_evaluateresult",
        "SrcPayManageCompTplServiceImpl, src_paymanage, 1, event=change field=billstatus value=C, src_paymanage_entry, ''",
        "SrcInviteSupplierCompTplServiceImpl, src_invitesupplier, 1, '', src_itemsupplier, src_supplier_invite",
        "SrcBidDocCompTplServiceImpl, src_biddoc, 1, event=change field=issplitdoc value=true, src_biddoc_tnd, src_itemsupplier"
    })
    public void serviceShowsAndHidesComponentsByTheBill(String service, String entity, String id, String event, String shown,
            String hidden) throws Exception {
        // An empty string would split into one empty element and pass a blank argument, so it maps
        // to no arguments instead. "event=change field=isdecisionresult value=true" becomes three
        // arguments.
        String[] eventArgs = event.isEmpty() ? new String[0] : event.split(" ");
        JSONArray components = run(service, entity, id, eventArgs).getJSONObject("result").getJSONArray("components");
        // The component key is passed as the failure message, so a failing row names the component
        // it was checking.
        assertTrue(components.contains(shown), shown);
        // Only the src_paymanage row leaves hidden empty, so only it skips the absence check.
        if (!hidden.isEmpty()) {
            assertFalse(components.contains(hidden), hidden);
        }
    }

    /**
     * Each notice service should open a src_compdoc form on the component bill kept under the
     * notice's own entity: 601 for the publish notice, 602 for the win notice.
     */
    @ParameterizedTest
    @CsvSource({
        "SrcNotifyCompTplServiceImpl, src_publishnotice, 601",
        "SrcWinNotifyCompTplServiceImpl, src_publishwinnotice, 602"
    })
    public void noticeOpensTheComponentBillKeptUnderItsOwnEntity(String service, String entity, int compBill) throws Exception {
        // Only the first opened form is checked; the id is always 1 here, so the entity alone
        // picks the component bill.
        JSONObject form = run(service, entity, "1").getJSONArray("forms").getJSONObject(0);
        assertEquals("src_compdoc", form.getString("formId"));
        assertEquals(compBill, form.getIntValue("pkId"));
    }

    /**
     * After the op, the component row written to src_compdoc must be id 600 with billstatus A. An
     * empty billStatus means the bill itself must not be written; otherwise its first written row
     * must carry that status.
     */
    @ParameterizedTest
    @CsvSource({
        "SrcCostDetailCompTplServiceImpl, src_costdetail, calculate, ''",
        "SrcPreDecisionCompTplServiceImpl, src_predecision, addsupplier, ''",
        "SrcCompareNetCompTplServiceImpl, src_comparenet, calculate, A",
        "SrcPreProjectCompTplServiceImpl, src_preproject, submit, B"
    })
    public void operationSavesTheComponentsFirst(String service, String entity, String opKey, String billStatus)
            throws Exception {
        // The op event needs both event=op and opkey=; the result is read only from the written
        // part.
        JSONObject written = run(service, entity, "1", "event=op", "opkey=" + opKey).getJSONObject("written");
        JSONObject component = written.getJSONArray("src_compdoc").getJSONObject(0);
        assertEquals(600, component.getIntValue("id"));
        assertEquals("A", component.getString("billstatus"));
        if (billStatus.isEmpty()) {
            // written.get returning null means the runner wrote no rows for the bill's entity at
            // all.
            assertNull(written.get(entity));
        } else {
            assertEquals(billStatus, written.getJSONArray(entity).getJSONObject(0).getString("billstatus"));
        }
    }

    @Test
    public void onlineVieNegotiationSavedWithDefaultOpenType() throws Exception {
        // Saving negotiate bill 1 must write opentype "1" on the bill, compared as a string.
        JSONObject written = run("SrcNegotiateBillCompTplServiceImpl", "src_negotiatebill", "1", "event=op", "opkey=save")
                .getJSONObject("written");
        assertEquals("1", written.getJSONArray("src_negotiatebill").getJSONObject(0).getString("opentype"));
    }

    @Test
    public void purchaseListSaveGivesThePurchaseListTemplateTheBillsComponents() throws Exception {
        JSONObject written = run("SrcPurListCompTplServiceImpl", "src_purlist", "1", "event=op", "opkey=save")
                .getJSONObject("written");
        // The added rows live in the tplentry of the first written src_purlist bill.
        JSONArray rows = written.getJSONArray("src_purlist").getJSONObject(0).getJSONArray("tplentry");
        // of the bill template's two components the second is mirrored already: only the first is added
        assertEquals(5, rows.size());
        JSONObject added = rows.getJSONObject(4);
        // The new row points at template 103 for src_compdoc and records 102 in srctplid.
        assertEquals(103, added.getJSONObject("tmp_template").getIntValue("id"));
        assertEquals("src_compdoc", added.getString("tmp_bizobject"));
        assertEquals(102, added.getIntValue("srctplid"));
    }

    @Test
    public void purchaseListOfProjectWithOtherManageTypeIsNotSaved() throws Exception {
        // Purchase list 2 belongs to a project with another manage type, so the save is cancelled
        // and nothing is written.
        JSONObject out = run("SrcPurListCompTplServiceImpl", "src_purlist", "2", "event=op", "opkey=save");
        assertTrue(out.getJSONObject("result").getBooleanValue("cancel"));
        // The expected text is the second message (index 1), not the first.
        assertEquals("项目启动的管理方式已改变，请刷新当前界面后再操作。",
                out.getJSONArray("messages").getJSONObject(1).getString("message"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }
}
