/*
 * Checks the attachment handling around contracts. The contract-attach start copies the project's
 * and decision's attachments to the contract on submit and removes the contract's copies on
 * unsubmit. The SrcAutoCreateBillPdfAttach plug-in writes a PDF of a bill. Every test reads the
 * fixture held in DATA.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A2: the project's attachments copied to its contract, and a bill's PDF, through the registered
 * handlers.
 */
public class ContractAttachJobTest {

    private static final String DATA = "examples/data/attach-contract.json";

    @Test
    public void submitCopiesProjectAndDecisionAttachmentsToContract() throws Exception {
        JSONObject out = SrcRunner.run("contract-attach", DATA, "entity=src_decision", "id=1", "project=1", "opkey=submit");
        // Each copy keeps its source file's name and url but is bound to the src_contract bill
        // type and its second attachment panel.
        JSONArray copied = written(out, "bos_attachment");
        assertEquals(2, copied.size());
        assertEquals("requirements.pdf", copied.getJSONObject(0).getString("name"));
        assertEquals("src_contract", copied.getJSONObject(1).getString("fbilltype"));
        assertEquals("attachmentpanel2", copied.getJSONObject(1).getString("fattachmentpanel"));
        assertEquals("attachment/award.pdf", copied.getJSONObject(1).getString("url"));
    }

    @Test
    public void unsubmitRemovesTheContractsCopies() throws Exception {
        JSONObject out = SrcRunner.run("contract-attach", DATA, "entity=src_decision", "id=1", "project=1", "opkey=unsubmit");
        JSONArray deleted = out.getJSONObject("deleted").getJSONArray("bos_attachment");
        // Only the contract's copy 104 is deleted, and nothing new is written.
        assertEquals(1, deleted.size());
        assertEquals(104, deleted.getJSONObject(0).getIntValue("id"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }

    @Test
    public void billPdfIsNamedByBillNumber() throws Exception {
        JSONObject out = SrcRunner.run("plugin", DATA, "key=SrcAutoCreateBillPdfAttach", "entity=src_decision", "id=1");
        JSONObject pdf = written(out, "bos_attachment").getJSONObject(0);
        // The PDF is named after bill number DEC-001 and stays on the decision's own bill type.
        assertEquals("DEC-001.pdf", pdf.getString("name"));
        assertEquals("src_decision", pdf.getString("fbilltype"));
    }

    @Test
    public void billPdfWithoutBillFails() throws Exception {
        // Without entity and id there is no bill to print, so the plug-in reports succed false and
        // writes nothing.
        JSONObject out = SrcRunner.run("plugin", DATA, "key=SrcAutoCreateBillPdfAttach");
        assertFalse(out.getJSONObject("result").getBooleanValue("succed"));
        assertTrue(out.getJSONObject("written").isEmpty());
    }
}
