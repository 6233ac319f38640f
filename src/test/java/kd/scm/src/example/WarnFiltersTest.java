/*
 * Tests the early-warning filters that pick records by the current time, along with the handler
 * that counts suppliers in a negotiation. Each test edits a copy of the warn-filters fixture
 * through changedCopy, setting dates relative to the clock, then runs the earlywarn job with an
 * entity, a warning scheme and a comma-separated list of handler class names. The job's result is
 * an array of warned rows. Tests compare those rows' ids in order, along with each row's receivers
 * and message values.
 */
package kd.scm.src.example;

import static kd.scm.src.example.JobOutput.changedCopy;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * U6: the warn/ filters that select by the current time and the negotiation handler, through the
 * runner's earlywarn start on copies of examples/data/warn-filters.json with dates relative to now.
 */
public class WarnFiltersTest {

    /**
     * Class name of the handler that fills in each warned row's receivers; it is passed as a
     * string in the handlers argument.
     */
    private static final String CREATOR = "kd.scm.src.common.warn.SrcEarlyWarnCreatorReceiver";

    private static final long HOUR = 3600_000L;

    private static final long MINUTE = 60_000L;

    /**
     * Pattern for every date written into the fixture; it formats in the local time zone, the same
     * one Calendar uses for midnight below.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Copies the fixture with the given change, runs earlywarn on it and returns only the warned
     * rows.
     */
    private static JSONArray warn(Consumer<JSONObject> change, String entity, String scheme, String handlers) throws Exception {
        return SrcRunner.run("earlywarn", changedCopy("examples/data/warn-filters.json", change), "entity=" + entity,
                "scheme=" + scheme, "handlers=" + handlers).getJSONArray("result");
    }

    /**
     * Keeps the result's order, so the expected id lists also fix the order in which the filter
     * returns records.
     */
    private static List<Long> ids(JSONArray warned) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < warned.size(); i++) {
            ids.add(warned.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    private static String at(long time) {
        return FORMAT.format(new Date(time));
    }

    @Test
    public void expertAptitudeFilterWarnsOfAnAptitudeEndingOnTheConfiguredDaysAhead() throws Exception {
        // Counts from local midnight today, so the aptitude end dates fall on whole days ahead no
        // matter what time the test runs.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long midnight = today.getTimeInMillis();
        JSONArray warned = warn(data -> {
            JSONArray experts = data.getJSONArray("src_expert");
            JSONArray first = experts.getJSONObject(0).getJSONArray("entry_aptitude");
            // The first expert's aptitudes end 10 and 40 days ahead, the second expert's 30 days
            // and 12 hours ahead, and the third expert's 15 days ahead.
            first.getJSONObject(0).put("dateto", at(midnight + 10 * 24 * HOUR));
            first.getJSONObject(1).put("dateto", at(midnight + 40 * 24 * HOUR));
            experts.getJSONObject(1).getJSONArray("entry_aptitude").getJSONObject(0).put("dateto", at(midnight + 30 * 24 * HOUR + 12 * HOUR));
            experts.getJSONObject(2).getJSONArray("entry_aptitude").getJSONObject(0).put("dateto", at(midnight + 15 * 24 * HOUR));
        }, "src_expert", "src_expert_warn", CREATOR);
        assertEquals("[22, 23]", ids(warned).toString());
        // Each warned expert goes to its own receiver: 8 for the first row and 7 for the second.
        assertEquals("[8]", warned.getJSONObject(0).getJSONArray("receivers").toJSONString());
        assertEquals("[7]", warned.getJSONObject(1).getJSONArray("receivers").toJSONString());
    }

    @Test
    public void negotiateFilterWarnsOfBillsAuditedTheConfiguredHoursAgoWithTheirRoundsQuoteCounts() throws Exception {
        long now = System.currentTimeMillis();
        JSONArray warned = warn(data -> {
            JSONArray bills = data.getJSONArray("src_negotiatebill");
            // Audit times are set to 1.5, 3 and 1 hours ago; the expected ids are those of two of
            // these bills, in fixture order.
            bills.getJSONObject(0).put("auditdate", at(now - HOUR - 30 * MINUTE));
            bills.getJSONObject(1).put("auditdate", at(now - 3 * HOUR));
            bills.getJSONObject(2).put("auditdate", at(now - HOUR));
        }, "src_negotiatebill", "src_negotiatebill_warn",
                CREATOR + ",kd.scm.src.common.warn.SrcWarnNegotiateSupplierMessage");
        assertEquals("[41, 43]", ids(warned).toString());
        // The first warned bill's round has two suppliers, one of which quoted, so one did not.
        JSONObject round2 = warned.getJSONObject(0).getJSONObject("values");
        assertEquals("2", round2.getString("allsupplier"));
        assertEquals("1", round2.getString("bidsupplier"));
        assertEquals("1", round2.getString("unbidsupplier"));
        assertEquals("0", warned.getJSONObject(1).getJSONObject("values").getString("bidsupplier"));
        assertEquals("[8]", warned.getJSONObject(1).getJSONArray("receivers").toJSONString());
    }

    @Test
    public void viePlanOpenDateFilterWarnsOfQuotesWhoseProjectOpensAroundTheConfiguredHoursAhead() throws Exception {
        long now = System.currentTimeMillis();
        JSONArray warned = warn(data -> {
            JSONArray projects = data.getJSONArray("src_project");
            // Projects open 24 h 10 min, 47 h 30 min and 36 h ahead; the five expected ids are
            // quote bills tied to these projects.
            projects.getJSONObject(0).put("planopendate", at(now + 24 * HOUR + 10 * MINUTE));
            projects.getJSONObject(1).put("planopendate", at(now + 48 * HOUR - 30 * MINUTE));
            projects.getJSONObject(2).put("planopendate", at(now + 36 * HOUR));
        }, "tnd_quotebill", "tnd_quotebill_warn", CREATOR);
        assertEquals("[51, 52, 53, 54, 55]", ids(warned).toString());
        assertEquals("[8]", warned.getJSONObject(4).getJSONArray("receivers").toJSONString());
    }

    @Test
    public void negotiateMessageCountsEachSupplierOfTheBillsRoundOnceAndZeroWithoutQuotes() throws Exception {
        // Moving the second bill to round 3 leaves it with no quotes, and only the counting
        // handler runs, under the audited scheme.
        JSONArray warned = warn(data -> data.getJSONArray("src_negotiatebill").getJSONObject(1).put("turns", "3"),
                "src_negotiatebill", "src_negotiatebill_audited", "kd.scm.src.common.warn.SrcWarnNegotiateSupplierMessage");
        assertEquals(3, warned.size());
        assertEquals("2", warned.getJSONObject(0).getJSONObject("values").getString("allsupplier"));
        // With no quotes in its round, the second bill reports zero for all suppliers and zero for
        // those that did not bid.
        JSONObject none = warned.getJSONObject(1).getJSONObject("values");
        assertEquals("0", none.getString("allsupplier"));
        assertEquals("0", none.getString("unbidsupplier"));
    }
}
