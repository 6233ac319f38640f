/*
 * Runs the expert self-service change starts (open, save, submit, delete and audit) on one JSON
 * input and checks the change bill and the expert record they write. Users 1 and 2 differ in the
 * input: user 1 has no saved change bill, so open creates one. User 2 already has bills 62 and 63,
 * which the other tests save, submit, delete and audit. The first test feeds the bill created by
 * open back into a save run, so those two starts are checked together.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * X18: an expert's self-service change bill, from its creation to its audit, through the runner's
 * expertchange starts.
 */
public class ExpertChangeJobsTest {

    private static final String DATA = "examples/data/expertchange.json";

    @Test
    public void openCreatesChangeBillFromAuditedExpertAndOpensItForEditing() throws Exception {
        // user picks whose expert record is used; for user 1 that is expert 51.
        JSONObject out = SrcRunner.run("expertchange-open", DATA, "entity=src_myexpertchg", "user=1");
        JSONObject bill = written(out, "src_myexpertchg").getJSONObject(0);
        assertEquals(51L, bill.getLongValue("expert"));
        assertEquals("A", bill.getString("status"));
        assertEquals("555-0101", bill.getString("phone"));
        assertEquals(2, bill.getJSONArray("entryedu").size());
        // The opened form is keyed by the new bill's id and opened in EDIT status.
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals(bill.getLongValue("id"), form.getLongValue("pkId"));
        assertEquals("EDIT", form.getString("billStatus"));
        // saved just as it was made, the bill differs from the expert in nothing: its rows are linked to the expert's
        String opened = changedCopy(DATA, data -> data.getJSONArray("src_myexpertchg").add(bill));
        JSONObject saved = SrcRunner.run("expertchange-save", opened, "entity=src_myexpertchg", "id=" + bill.getLongValue("id"), "user=1");
        assertTrue(written(saved, "src_myexpertchg").getJSONObject(0).getJSONArray("entrychange").isEmpty());
    }

    @Test
    public void openShowsTheUsersSavedBillWithoutCreatingAnother() throws Exception {
        JSONObject out = SrcRunner.run("expertchange-open", DATA, "entity=src_myexpertchg", "user=2");
        assertTrue(out.getJSONObject("written").isEmpty());
        assertEquals(62L, out.getJSONArray("forms").getJSONObject(0).getLongValue("pkId"));
    }

    @Test
    public void saveRecordsChangedFieldsAndAddedRow() throws Exception {
        // Save compares bill 62 with its expert and writes one entrychange row per difference,
        // with old and new values. An added education row has changetype 1 and its values joined
        // with commas, the last one followed by a comma too.
        JSONObject out = SrcRunner.run("expertchange-save", DATA, "entity=src_myexpertchg", "id=62", "user=2");
        JSONArray changes = written(out, "src_myexpertchg").getJSONObject(0).getJSONArray("entrychange");
        assertEquals(3, changes.size());
        assertEquals("phone", changes.getJSONObject(0).getString("fieldid"));
        assertEquals("555-0102", changes.getJSONObject(0).getString("oldvalue"));
        assertEquals("555-0199", changes.getJSONObject(0).getString("newvalue"));
        assertEquals("1", changes.getJSONObject(2).getString("changetype"));
        assertEquals("West Institute,Doctor,", changes.getJSONObject(2).getString("newvalue"));
    }

    @Test
    public void submitWithoutConfirmationIsAuditedAtOnce() throws Exception {
        JSONObject out = SrcRunner.run("expertchange-submit", DATA, "entity=src_myexpertchg", "id=62", "user=2");
        // With no confirmation step, submit takes the bill straight to status C.
        assertEquals("C", written(out, "src_myexpertchg").getJSONObject(0).getString("status"));
    }

    @Test
    public void deleteRemovesOnlySavedBills() throws Exception {
        // selected passes two bills, but only 62 is removed, because 63 is not in the saved
        // status.
        JSONObject out = SrcRunner.run("expertchange-delete", DATA, "entity=src_myexpertchg", "selected=62,63", "user=2");
        JSONArray deleted = out.getJSONObject("deleted").getJSONArray("src_myexpertchg");
        assertEquals(1, deleted.size());
        assertEquals(62L, deleted.getJSONObject(0).getLongValue("id"));
    }

    @Test
    public void auditWritesRecordedChangesToExpert() throws Exception {
        // Auditing 63 applies its recorded changes to src_myexpert (phone, title and one education
        // row) and writes nothing to src_expert.
        JSONObject out = SrcRunner.run("expertchange-audit", DATA, "entity=src_myexpertchg", "id=63", "user=2");
        JSONObject expert = written(out, "src_myexpert").getJSONObject(0);
        assertEquals("555-0188", expert.getString("phone"));
        assertEquals("Chief architect", expert.getString("title"));
        assertEquals(1, expert.getJSONArray("entryedu").size());
        assertNull(out.getJSONObject("written").get("src_expert"));
    }
}
