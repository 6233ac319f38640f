// Replacement for a sibling module: reads and ranks bidding (vie) data on the store, plus the hall's shared cache.
package kd.scm.pds.common.vie;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;

/**
 * The vie bill is the record of src_vie_rule that shares the project's id; its rounds are the rows
 * of its entry "turnsentity" (turns, vieturns, turnsbidstatus, turnsopendate). Each bid is a row of
 * src_vie_detailf7 (project, purlist, supplier, package, srcentryid, turns, vieturns, bidcount,
 * quotedate, prices and amounts). The shared cache stands in for the distributed cache that the
 * purchaser's and the suppliers' hall pages share: keys "projectId|purlistId" hold the supplier
 * quotes, "commit|projectId" the supplier-commit flag, "initcache|projectId" the re-load flag,
 * "online|projectId|supplierId" a supplier's online flag, "message|projectId|supplierId" the last
 * hall message for a supplier.
 */
public class PdsVieHelper {

    public static final String VIE_BILL = "src_vie_rule";
    public static final String TURNS_ENTRY = "turnsentity";
    public static final String DETAIL = "src_vie_detailf7";

    /**
     * This map lives only in this JVM's memory, unlike the distributed cache described above, so
     * flags and quotes put here are not seen by hall pages served from other nodes.
     */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static Map<String, Object> getInstance() {
        return CACHE;
    }

    public static PdsVieContext getContextInstance() {
        return new PdsVieContext();
    }

    public static DynamicObject getVieBillObj(long projectId) {
        return BusinessDataServiceHelper.loadSingle(projectId, VIE_BILL);
    }

    /** The last bidding round of the bill, of the given quote round when turns is set; null when none. */
    public static DynamicObject getLastVieTurnsObj(DynamicObject vieBillObj, String turns) {
        DynamicObject last = null;
        for (DynamicObject row : vieBillObj.getDynamicObjectCollection(TURNS_ENTRY)) {
            if (turns != null && !turns.equals(row.getString("turns"))) {
                continue;
            }
            if (last == null || toInt(row.getString("vieturns")) >= toInt(last.getString("vieturns"))) {
                last = row;
            }
        }
        return last;
    }

    /** The number of the project's last bidding round (of the given quote round), "1" when there is none. */
    public static String getLastVieTurns(long projectId, String turns) {
        DynamicObject vieBillObj = getVieBillObj(projectId);
        DynamicObject turnsObj = vieBillObj == null ? null : getLastVieTurnsObj(vieBillObj, turns);
        return turnsObj == null ? VieTurnsEnums.VIE01.getValue() : turnsObj.getString("vieturns");
    }

    /** The project's negotiation bill of the highest round, null when there is none. */
    public static DynamicObject getLastNegTurnsObj(long projectId) {
        DynamicObject last = null;
        for (DynamicObject row : QueryServiceHelper.query("src_negotiatebill", "id,turns",
                new QFilter("project", "=", projectId).toArray())) {
            if (last == null || toInt(row.getString("turns")) > toInt(last.getString("turns"))) {
                last = row;
            }
        }
        return last;
    }

    public static String getLastNegTurns(DynamicObject negTurnsObj) {
        return negTurnsObj == null ? null : negTurnsObj.getString("turns");
    }

    public static String getTaxType(DynamicObject vieBillObj) {
        return vieBillObj.getString("taxtype");
    }

    public static String getDecisionType(DynamicObject vieBillObj) {
        return vieBillObj.getString("decisiontype");
    }

    public static String getSumType(DynamicObject vieBillObj) {
        return vieBillObj.getString("sumtype");
    }

    /** Labels of the bidding pattern ("1" unit price, "2" total amount) and of its from/to columns. */
    public static Map<String, String> getViePatternTitle(String viePattern, String taxType) {
        boolean isTax = !"2".equals(taxType);
        Map<String, String> titles = new HashMap<>(4);
        if ("2".equals(viePattern)) {
            titles.put("viepattern", ResManager.loadKDString("总价竞价", "PdsVieHelper_0", "scm-pds-common"));
            titles.put("viefrom", isTax ? ResManager.loadKDString("起始含税总价", "PdsVieHelper_1", "scm-pds-common")
                    : ResManager.loadKDString("起始总价", "PdsVieHelper_2", "scm-pds-common"));
            titles.put("vieto", isTax ? ResManager.loadKDString("当前含税总价", "PdsVieHelper_3", "scm-pds-common")
                    : ResManager.loadKDString("当前总价", "PdsVieHelper_4", "scm-pds-common"));
        } else {
            titles.put("viepattern", ResManager.loadKDString("单价竞价", "PdsVieHelper_5", "scm-pds-common"));
            titles.put("viefrom", isTax ? ResManager.loadKDString("起始含税单价", "PdsVieHelper_6", "scm-pds-common")
                    : ResManager.loadKDString("起始单价", "PdsVieHelper_7", "scm-pds-common"));
            titles.put("vieto", isTax ? ResManager.loadKDString("当前含税单价", "PdsVieHelper_8", "scm-pds-common")
                    : ResManager.loadKDString("当前单价", "PdsVieHelper_9", "scm-pds-common"));
        }
        return titles;
    }

    /**
     * Milliseconds of bidding left. A paused bill keeps what was left at the pause (bidrestoftime);
     * otherwise bidding ends at opendate + bidtime + addtime (minutes), moved on by the length of
     * the last pause (pausetime to pausestarttime). Evaluating or not yet bidding with no open
     * date: 0.
     */
    public static long getRestOfTime(PdsVieContext context) {
        DynamicObject bill = context.getVieBillObj();
        String status = context.getBidStatus() == null ? bill.getString("bidstatus") : context.getBidStatus();
        if (SrcVieStatusEnums.PAUSED.getValue().equals(status)) {
            return bill.getLong("bidrestoftime");
        }
        if (SrcVieStatusEnums.EVALUATING.getValue().equals(status)) {
            return 0L;
        }
        long end = getEndTime(bill);
        return end == 0L ? 0L : end - TimeServiceHelper.now().getTime();
    }

    private static long getEndTime(DynamicObject bill) {
        Date openDate = bill.getDate("opendate");
        if (openDate == null) {
            return 0L;
        }
        long end = openDate.getTime() + (bill.getLong("bidtime") + bill.getLong("addtime")) * 60000L;
        Date pauseTime = bill.getDate("pausetime");
        Date restartTime = bill.getDate("pausestarttime");
        if (pauseTime != null && restartTime != null && restartTime.after(pauseTime)) {
            end += restartTime.getTime() - pauseTime.getTime();
        }
        return end;
    }

    /** Shows the seconds left on the page (field restoftime) and keeps the end time on the context. */
    public static void setRestOfTime(PdsVieContext context) {
        long rest = Math.max(getRestOfTime(context), 0L);
        context.setTimeoutTimes(TimeServiceHelper.now().getTime() + rest);
        context.getView().getModel().setValue("restoftime", rest / 1000L);
    }

    public static void setAutoRefreshTimes(IFormView view, int seconds) {
        view.getPageCache().put("autorefreshtimes", String.valueOf(seconds));
    }

    public static boolean isSupplierCommitData(PdsVieContext context) {
        return "1".equals(CACHE.get("commit|" + context.getProjectId()));
    }

    public static void setSupplierCommitData(PdsVieContext context, String flag) {
        CACHE.put("commit|" + context.getProjectId(), flag);
    }

    /** True until the flag is set to "0" (after a load), so the first hall load fills the cache. */
    public static boolean isInitializeRedisCache(PdsVieContext context) {
        return !"0".equals(CACHE.get("initcache|" + context.getProjectId()));
    }

    public static void allowInitializeRedisCache(PdsVieContext context, String flag) {
        CACHE.put("initcache|" + context.getProjectId(), flag);
    }

    /** [0]: "1" online, "0" offline; a supplier that never reported counts as offline. */
    public static String[] getSupplierOnlineStatus(PdsVieContext context) {
        Object status = CACHE.get("online|" + context.getProjectId() + '|' + context.getSupplierId());
        return new String[] {status == null ? "0" : status.toString()};
    }

    /** Leaves the hall message (the id of the action's log record) for each supplier. */
    public static void setAllSupplierVieMessage(PdsVieContext context, Set<Long> supplierIds, long billId) {
        for (Long supplierId : supplierIds) {
            CACHE.put("message|" + context.getProjectId() + '|' + supplierId, billId);
        }
    }

    /** The suppliers bidding in this quote round: the supplier rows of the project's purchase lists. */
    public static Set<Long> getAllVieSupplierIdSet(long projectId, String turns) {
        QFilter filter = new QFilter("project", "=", projectId).and("turns", "=", turns)
                .and("billtype", "=", "2").and("supplier", ">", 0L);
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("src_purlistf7", "supplier.id", filter.toArray())) {
            ids.add(row.getLong("supplier.id"));
        }
        return ids;
    }

    /**
     * Bids made so far per purchase list and supplier ("purlistId|supplierId" -> highest bidcount),
     * in this quote round, and only in this bidding round when bids are counted per round.
     */
    public static Map<String, Integer> getHasBidCountMapByPurlist(PdsVieContext context) {
        QFilter filter = new QFilter("project", "=", context.getProjectId()).and("turns", "=", context.getTurns());
        if (context.isBidCountByTurns()) {
            filter.and("vieturns", "=", context.getVieturns());
        }
        Map<String, Integer> counts = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(DETAIL, "purlist.id,supplier.id,bidcount", filter.toArray())) {
            String key = row.getString("purlist.id") + '|' + row.getString("supplier.id");
            counts.merge(key, row.getInt("bidcount"), Math::max);
        }
        return counts;
    }

    /** Writes the bids left (bidcount limit less bids made, not below 0) on each hall row. */
    public static void setRestBidCountByPurlist(PdsVieContext context, Map<String, Integer> hasBidCountMap) {
        int limit = context.getVieBillObj().getInt("bidcount");
        IDataModel model = context.getView().getModel();
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            Integer has = hasBidCountMap.get(row.getString("purlist.id") + '|' + row.getString("supplier.id"));
            int rest = limit - (has == null ? 0 : has);
            model.setValue("restofbidcount", limit == 0 ? 0 : Math.max(rest, 0), i);
        }
    }

    /** Replaces the rows of the entry with the records that match, less the excluded fields; srcentryid keeps each record's id. */
    public static void loadVieEntryData(PdsVieContext context, IFormView view, String entityName, QFilter qfilter,
            Set<String> excludedFields, String entryKey) {
        IDataModel model = view.getModel();
        model.deleteEntryData(entryKey);
        for (DynamicObject record : BusinessDataServiceHelper.load(entityName, "id", qfilter.toArray(), null)) {
            model.createNewEntryRow(entryKey);
            int index = model.getEntryRowCount(entryKey) - 1;
            for (Map.Entry<String, Object> field : record.values().entrySet()) {
                if (!"id".equals(field.getKey()) && !excludedFields.contains(field.getKey())
                        && !(field.getValue() instanceof DynamicObjectCollection)) {
                    model.setValue(field.getKey(), field.getValue(), index);
                }
            }
            model.setValue("srcentryid", record.getPkValue(), index);
        }
        view.updateView(entryKey);
    }

    /** Loads the latest bid of each purchase list and supplier in the current rounds into the context. */
    public static void getQuoteDataFromDB(PdsVieContext context) {
        QFilter filter = new QFilter("project", "=", context.getProjectId()).and("turns", "=", context.getTurns())
                .and("vieturns", "=", context.getVieturns());
        Map<String, DynamicObject> latest = new LinkedHashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(DETAIL, "id", filter.toArray(), "quotedate desc")) {
            latest.putIfAbsent(quoteKey(row), row);
        }
        context.setQuoteDatas(new ArrayList<>(latest.values()));
    }

    /**
     * Sums each supplier's latest bids per package and over the project and ranks the suppliers
     * (pkgamount/pkgtaxamount/pkgrank, proamount/protaxamount/prorank) into the quote rank.
     */
    public static void calcSumAmountAndRank(PdsVieContext context) {
        Map<String, Map<String, Object>> quoteRank = new LinkedHashMap<>();
        Map<String, BigDecimal[]> pkgSums = new HashMap<>();
        Map<String, BigDecimal[]> proSums = new HashMap<>();
        for (DynamicObject quote : context.getQuoteDatas()) {
            String supplier = quote.getString("supplier.id");
            add(pkgSums, quote.getString("package.id") + '|' + supplier, quote);
            add(proSums, supplier, quote);
            quoteRank.put(quoteKey(quote), new HashMap<>());
        }
        boolean isTax = !"2".equals(getTaxType(context.getVieBillObj()));
        boolean isAsc = !"B".equals(context.getVieBillObj().getString("vietype"));
        Map<String, Integer> pkgRanks = rank(pkgSums, isTax, isAsc, true);
        Map<String, Integer> proRanks = rank(proSums, isTax, isAsc, false);
        for (DynamicObject quote : context.getQuoteDatas()) {
            String supplier = quote.getString("supplier.id");
            String pkgKey = quote.getString("package.id") + '|' + supplier;
            Map<String, Object> data = quoteRank.get(quoteKey(quote));
            data.put("pkgamount", pkgSums.get(pkgKey)[0]);
            data.put("pkgtaxamount", pkgSums.get(pkgKey)[1]);
            data.put("pkgrank", pkgRanks.get(pkgKey));
            data.put("proamount", proSums.get(supplier)[0]);
            data.put("protaxamount", proSums.get(supplier)[1]);
            data.put("prorank", proRanks.get(supplier));
        }
        context.setQuoteRank(quoteRank);
    }

    /**
     * Ranks the latest bids of each purchase list (lowest first when the price goes down, vietype
     * A; highest first when it goes up, B) and puts rank, the best bid (optimalquote) and the
     * supplier's own bid (supplierquote, with restofbidcount) into the quote rank.
     */
    public static void rankQuoteData(PdsVieContext context) {
        boolean isTax = !"2".equals(getTaxType(context.getVieBillObj()));
        boolean isAsc = !"B".equals(context.getVieBillObj().getString("vietype"));
        String field = isTax ? "loctaxprice" : "locprice";
        Comparator<DynamicObject> order = Comparator.comparing(q -> q.getBigDecimal(field));
        if (!isAsc) {
            order = order.reversed();
        }
        Map<String, List<DynamicObject>> byPurlist = new LinkedHashMap<>();
        for (DynamicObject quote : context.getQuoteDatas()) {
            byPurlist.computeIfAbsent(quote.getString("purlist.id"), k -> new ArrayList<>()).add(quote);
        }
        int limit = context.getVieBillObj().getInt("bidcount");
        for (List<DynamicObject> quotes : byPurlist.values()) {
            quotes.sort(order);
            for (int i = 0; i < quotes.size(); i++) {
                DynamicObject quote = quotes.get(i);
                quote.set("restofbidcount", limit == 0 ? 0 : Math.max(limit - quote.getInt("bidcount"), 0));
                Map<String, Object> data = context.getQuoteRank().computeIfAbsent(quoteKey(quote), k -> new HashMap<>());
                data.put("rank", i + 1);
                data.put("optimalquote", quotes.get(0));
                data.put("supplierquote", quote);
            }
        }
    }

    /** Puts the latest bids into the shared cache: "projectId|purlistId" -> supplierId -> bid. */
    @SuppressWarnings("unchecked")
    public static void updateRedis(PdsVieContext context) {
        for (DynamicObject quote : context.getQuoteDatas()) {
            String key = String.valueOf(context.getProjectId()) + '|' + quote.getString("purlist.id");
            Map<String, DynamicObject> quotes = (Map<String, DynamicObject>) CACHE.computeIfAbsent(key,
                    k -> new ConcurrentHashMap<String, DynamicObject>());
            quotes.put(quote.getString("supplier.id"), quote);
        }
    }

    private static String quoteKey(DynamicObject quote) {
        return quote.getString("purlist.id") + '|' + quote.getString("supplier.id");
    }

    private static void add(Map<String, BigDecimal[]> sums, String key, DynamicObject quote) {
        BigDecimal[] sum = sums.computeIfAbsent(key, k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
        sum[0] = sum[0].add(quote.getBigDecimal("locamount"));
        sum[1] = sum[1].add(quote.getBigDecimal("loctaxamount"));
    }

    /** Dense ranks of the sums (1 the best), within each package when byPackage. */
    private static Map<String, Integer> rank(Map<String, BigDecimal[]> sums, boolean isTax, boolean isAsc,
            boolean byPackage) {
        Map<String, Integer> ranks = new HashMap<>();
        int index = isTax ? 1 : 0;
        for (Map.Entry<String, BigDecimal[]> entry : sums.entrySet()) {
            String group = byPackage ? entry.getKey().substring(0, entry.getKey().indexOf('|')) : "";
            Set<BigDecimal> better = new HashSet<>();
            for (Map.Entry<String, BigDecimal[]> other : sums.entrySet()) {
                String otherGroup = byPackage ? other.getKey().substring(0, other.getKey().indexOf('|')) : "";
                int cmp = other.getValue()[index].compareTo(entry.getValue()[index]);
                if (group.equals(otherGroup) && (isAsc ? cmp < 0 : cmp > 0)) {
                    better.add(other.getValue()[index].stripTrailingZeros());
                }
            }
            ranks.put(entry.getKey(), better.size() + 1);
        }
        return ranks;
    }

    private static int toInt(String value) {
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }
}
