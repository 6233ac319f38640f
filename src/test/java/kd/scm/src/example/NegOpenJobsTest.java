/*
 * Runs the negotiation starts of SrcRunner against JSON data files and checks what each run wrote
 * or deleted, keyed by entity in the output's written and deleted maps. Open tests use
 * negopen-open with bill 21, or negopen-auto for the scheduled path, and confirm and revoke tests
 * use negopen-audit, with opkey=unaudit selecting revoke. Variants come from changedCopy, which
 * parses the data file with its field order kept, applies the edit and writes a temporary copy, so
 * the shared files stay untouched. Row states are compared through the status helper, which maps
 * each written src_purlistf7 row id to its entrystatus.
 */
package kd.scm.src.example;

import static kd.scm.src.example.BidOpenJobsTest.bill;
import static kd.scm.src.example.JobOutput.changedCopy;
import static kd.scm.src.example.JobOutput.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * N1-N2: negotiation open, confirm and revoke through the runner's negopen-* starts.
 */
public class NegOpenJobsTest {

    @Test
    public void openWritesQuotesBackAndOpensTheRoundsOtherRows() throws Exception {
        JSONObject out = SrcRunner.run("negopen-open", "examples/data/negopen-open.json", "entity=src_negotiatebill", "id=21");
        assertTrue(written(out, "src_negotiatebill").getJSONObject(0).getBoolean("isquotebidopen"));
        // Only the first written purchase list is read, and its entry rows are checked by
        // position, so rows 0 and 1 must keep the order the run writes them in.
        JSONArray rows = written(out, "src_purlist_stand").getJSONObject(0).getJSONArray("entryentity");
        assertEquals(95, rows.getJSONObject(0).getIntValue("price"));
        assertEquals(110, rows.getJSONObject(1).getIntValue("price"));
        assertEquals("2026-02-26 09:00:00", rows.getJSONObject(1).getString("quotedate"));
        JSONObject quote = written(out, "tnd_quotebill").getJSONObject(0);
        assertEquals(412L, quote.getLongValue("id"));
        assertEquals("C", quote.getString("billstatus"));
        assertEquals(7L, quote.getLongValue("auditor"));
        // The rows are collapsed into an id map so these checks don't depend on the order in which
        // the run wrote the src_purlistf7 rows.
        Map<Long, String> status = status(written(out, "src_purlistf7"));
        assertEquals("C", status.get(81L));
        assertEquals("C", status.get(82L));
        assertEquals("quote-acme.pdf", written(out, "bos_attachment").getJSONObject(0).getString("name"));
    }

    @Test
    public void openWritesAMultiValueFieldOfTheQuoteBack() throws Exception {
        // The copy turns on write-back for the second row of the first pds_compconfig record and
        // points it at the attachments field, then gives the first entry of the second
        // src_purlist_stand record one attachment with id 101.
        JSONObject out = SrcRunner.run("negopen-open", changedCopy("examples/data/negopen-open.json", data -> {
            bill(data, "pds_compconfig", 0).getJSONArray("entryentity").getJSONObject(1).put("iswriteback", true);
            bill(data, "pds_compconfig", 0).getJSONArray("entryentity").getJSONObject(1).put("fieldkey", "attachments");
            bill(data, "src_purlist_stand", 1).getJSONArray("entryentity").getJSONObject(0)
                    .put("attachments", JSON.parseArray("[{\"entity\": \"bos_attachment\", \"id\": 101}]"));
        }), "entity=src_negotiatebill", "id=21");
        // The written value has a different shape from the input: each element holds the reference
        // under fbasedataid, where the data file gave a flat entity and id pair.
        JSONArray rows = written(out, "src_purlist_stand").getJSONObject(0).getJSONArray("entryentity");
        assertEquals(101L, rows.getJSONObject(0).getJSONArray("attachments").getJSONObject(0).getJSONObject("fbasedataid").getLongValue("id"));
    }

    @Test
    public void openLeavesTheNegotiationsOwnRowsQuoted() throws Exception {
        JSONObject out = SrcRunner.run("negopen-open", "examples/data/negopen-open.json", "entity=src_negotiatebill", "id=21");
        Map<Long, String> status = status(written(out, "src_purlistf7"));
        // A row missing from the map passes as well as one written with B, so the test holds
        // whether the run skips rows 71 and 72 or writes them as B.
        assertTrue(status.get(71L) == null || "B".equals(status.get(71L)));
        assertTrue(status.get(72L) == null || "B".equals(status.get(72L)));
    }

    @Test
    public void offlineOpenClosesTheNegotiatedPairsOfEarlierRounds() throws Exception {
        // The only change in the copy is negotiatetype 3 on the first src_negotiatebill record,
        // and with it rows 61 and 62 are written with D.
        JSONObject out = SrcRunner.run("negopen-open", changedCopy("examples/data/negopen-open.json",
                data -> bill(data, "src_negotiatebill", 0).put("negotiatetype", "3")), "entity=src_negotiatebill", "id=21");
        Map<Long, String> status = status(written(out, "src_purlistf7"));
        assertEquals("D", status.get(61L));
        assertEquals("D", status.get(62L));

        // The second run on the unchanged file is the control: there row 61 comes out as C, which
        // shows that the D above follows from the negotiatetype change alone.
        out = SrcRunner.run("negopen-open", "examples/data/negopen-open.json", "entity=src_negotiatebill", "id=21");
        assertEquals("C", status(written(out, "src_purlistf7")).get(61L));
    }

    @Test
    public void scheduledOpenTakesBillsPastTheirDeadlineOnly() throws Exception {
        // The scheduled start gets no entity or id arguments, so the bills it takes come from the
        // data file itself, and of those only bill 21 is written.
        JSONObject out = SrcRunner.run("negopen-auto", "examples/data/negopen-open.json");
        JSONArray bills = written(out, "src_negotiatebill");
        assertEquals(1, bills.size());
        assertEquals(21L, bills.getJSONObject(0).getLongValue("id"));
        assertEquals("C", status(written(out, "src_purlistf7")).get(82L));
    }

    @Test
    public void confirmCreatesQuoteBillsAndDetailsPerSupplier() throws Exception {
        // Results here are read by position, so a change in the order the run writes quote bills,
        // purchase lists or details breaks these checks even when their content is right.
        JSONObject out = SrcRunner.run("negopen-audit", "examples/data/negopen-audit.json", "entity=src_negotiatebill", "id=21");
        JSONArray quotes = written(out, "tnd_quotebill");
        assertEquals(2, quotes.size());
        assertEquals("2", quotes.getJSONObject(0).getString("turns"));
        assertEquals("A", quotes.getJSONObject(1).getString("billstatus"));
        JSONArray comps = written(out, "src_purlist_stand");
        assertEquals(72L, comps.getJSONObject(1).getJSONArray("entryentity").getJSONObject(0).getLongValue("srcentryid"));
        assertEquals("A", comps.getJSONObject(1).getJSONArray("entryentity").getJSONObject(0).getString("entrystatus"));
        JSONArray details = written(out, "src_quote_detailsf7");
        assertEquals(2, details.size());
        assertEquals(71L, details.getJSONObject(0).getLongValue("srcentryid"));
        assertEquals("C", written(out, "src_negotiatebill").getJSONObject(0).getString("bizstatus"));
    }

    @Test
    public void offlineConfirmCreatesDetailsButNoQuoteBills() throws Exception {
        // With negotiatetype 2 the written map has no tnd_quotebill key at all; the raw map is
        // checked because written() would turn the missing key into an empty array.
        JSONObject out = SrcRunner.run("negopen-audit", changedCopy("examples/data/negopen-audit.json",
                data -> bill(data, "src_negotiatebill", 0).put("negotiatetype", "2")), "entity=src_negotiatebill", "id=21");
        assertNull(out.getJSONObject("written").get("tnd_quotebill"));
        assertEquals(2, written(out, "src_quote_detailsf7").size());
    }

    @Test
    public void confirmTakesRowsOfPurchaseListComponentsOnly() throws Exception {
        // The copy adds template entry 93 with business object src_negotiate_doc and a matching
        // record under parent 21 with entry 77; the detail count stays 2 and the second detail
        // still points at 72, so entry 77 yields no detail.
        JSONObject out = SrcRunner.run("negopen-audit", changedCopy("examples/data/negopen-audit.json", data -> {
            bill(data, "src_negotiatebill", 0).getJSONArray("tplentry").add(JSON.parseObject("{\"id\": 93, \"tmp_bizobject\": \"src_negotiate_doc\"}"));
            data.put("src_negotiate_doc", JSON.parseArray("[{\"id\": 35, \"parentid\": 21, \"entryentity\": [{\"id\": 77, \"docname\": \"terms.pdf\"}]}]"));
        }), "entity=src_negotiatebill", "id=21");
        JSONArray details = written(out, "src_quote_detailsf7");
        assertEquals(2, details.size());
        assertEquals(72L, details.getJSONObject(1).getLongValue("srcentryid"));
    }

    @Test
    public void revokeDeletesTheRoundsQuoteBillsAndDetails() throws Exception {
        // Revoke runs on bill 22 rather than 21, and its removals are read from the separate
        // deleted map.
        JSONObject out = SrcRunner.run("negopen-audit", "examples/data/negopen-audit.json", "entity=src_negotiatebill", "id=22",
                "opkey=unaudit");
        JSONObject deleted = out.getJSONObject("deleted");
        assertEquals(2, deleted.getJSONArray("tnd_quotebill").size());
        assertEquals(2, deleted.getJSONArray("src_quote_detailsf7").size());
        // The two src_costdetail records are read by position, the first left with pendingcount 1
        // and the second with 0.
        JSONArray costs = written(out, "src_costdetail");
        assertEquals(1, costs.getJSONObject(0).getIntValue("pendingcount"));
        assertEquals(0, costs.getJSONObject(1).getIntValue("pendingcount"));
    }

    /**
     * A later row with the same id overwrites an earlier one, and a row without entrystatus maps
     * to null, which get cannot tell from an absent id.
     */
    private static Map<Long, String> status(JSONArray rows) {
        Map<Long, String> status = new HashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            status.put(rows.getJSONObject(i).getLong("id"), rows.getJSONObject(i).getString("entrystatus"));
        }
        return status;
    }
}
