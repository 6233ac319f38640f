// Replacement for a sibling module: the current state of a competitive bidding (vie) session.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrcCompeteUtils {

    /**
     * The parameters that open the bidding hall of the project: "billid" is the id of its vie bill
     * (src_vie_rule), the project itself or the vie bill that names it in "project".
     */
    public static Map<String, Object> getValidProjectId(long projectId) {
        Map<String, Object> paraMap = new HashMap<>(4);
        long billId = projectId;
        if (!QueryServiceHelper.exists("src_vie_rule", projectId)) {
            DynamicObject vieBill = QueryServiceHelper.queryOne("src_vie_rule", "id", new QFilter("project", "=", projectId).toArray());
            billId = vieBill == null ? projectId : vieBill.getLong("id");
        }
        paraMap.put("billid", billId);
        return paraMap;
    }

    /**
     * The best current total of the latest vie round: per supplier the sum of its newest quote of
     * each item (src_vie_detailf7), local amount with tax (without tax when the bill's taxtype is
     * "2"); the lowest supplier total, 0 when nobody has quoted.
     */
    public static BigDecimal getCurrentValidAmt(DynamicObject vieBillObj) {
        String amountField = "2".equals(vieBillObj.getString("taxtype")) ? "locamount" : "loctaxamount";
        QFilter filter = new QFilter("project", "=", vieBillObj.getPkValue());
        DynamicObjectCollection rows = QueryServiceHelper.query("src_vie_detailf7",
                "vieturns,supplier,srcentryid," + amountField + " amount", filter.toArray(), "vieturns desc, quotedate desc");
        if (rows.isEmpty()) {
            return BigDecimal.ZERO;
        }
        String lastTurns = rows.get(0).getString("vieturns");
        Map<String, BigDecimal> newest = new LinkedHashMap<>();
        Map<Long, BigDecimal> supplierSums = new HashMap<>();
        for (DynamicObject row : rows) {
            String key = row.getLong("supplier") + "_" + row.getString("srcentryid");
            if (!lastTurns.equals(row.getString("vieturns")) || newest.containsKey(key)) {
                continue;
            }
            newest.put(key, row.getBigDecimal("amount"));
            supplierSums.merge(row.getLong("supplier"), row.getBigDecimal("amount"), BigDecimal::add);
        }
        BigDecimal best = null;
        for (BigDecimal sum : supplierSums.values()) {
            best = best == null || sum.compareTo(best) < 0 ? sum : best;
        }
        return best == null ? BigDecimal.ZERO : best;
    }
}
