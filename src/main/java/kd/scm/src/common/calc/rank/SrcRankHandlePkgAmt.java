/*
 * Builds package amount entries for a bill: the local amount and local tax-inclusive amount of its
 * confirmed quotation rows, summed per supplier and package. process runs only when no such entry
 * exists yet for the bill. It fills a map in getPackageAmount and turns it into new objects in
 * createPackageAmountEntry. The new objects are handed to the context, not saved here.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * 排名作业接口实现类：计算包件金额
 *
 */
public class SrcRankHandlePkgAmt implements ISrcRankResult {

    @Override
    public void process(SrcCalcContext context) {
        // An existing entry for the bill means the amounts were already built, so nothing is
        // recalculated.
        if(QueryServiceHelper.exists("src_pkgamount_meta",
                new QFilter("billid", "=", context.getBillId()).toArray())){
            return;
        }

        Map<String, Map<String, BigDecimal>> pkgMap = new HashMap<>(16);

        // step1：汇总包件金额
        getPackageAmount(context, pkgMap);

        // step2: 创建包件金额分录
        createPackageAmountEntry(context, pkgMap);
    }


    /**
     * 对本位币金额、本位币含税金额进行汇总（key：供应商id|包件id|循环次数）
     *
     * @param context
     * @param pkgMap
     */
    protected void getPackageAmount(SrcCalcContext context, Map<String, Map<String, BigDecimal>> pkgMap) {
        // Rows must belong to the project whose id is the bill id, must not be discarded and must
        // have entry status C.
        QFilter qFilter = new QFilter("project.id", "=", context.getBillId())
                                .and("isdiscarded", "=", "0")
                                .and("entrystatus", "=", "C");

        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7",
                "project,suppliertype,supplier,suppliername,package,purlist,billid,qty,price,amount,taxrate,tax,taxprice,taxamount" +
                        ",locamount,loctaxamount,discount,feerate,rebate,percent,decrease,transcost,bizamount,vieamount" +
                        ",ratio,weight" + ",calcvalue,price_uom", new QFilter[]{qFilter}, "supplier,package,purlist");

        if (purlistObjs == null || purlistObjs.length == 0) {
            return;
        }

        for (DynamicObject purlistObj : purlistObjs) {
            String key1 = String.valueOf(SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("supplier")));
            String key2 = String.valueOf(SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("package")));

            // The last segment is always 0, so all rows of one supplier and package fall into one
            // total whatever their quote round. For example, rows of 100 and 250 for supplier 7 in
            // package 3 add up under key 7|3|0 to 350.
            String key = key1 + "|" + key2 + "|" + 0;
            BigDecimal locamount = purlistObj.getBigDecimal("locamount");
            BigDecimal loctaxamount = purlistObj.getBigDecimal("loctaxamount");

            // A new key starts from the row's own amounts, and later rows with the same key add to
            // them.
            if (pkgMap.get(key) == null) {
                Map<String, BigDecimal> amountMap = new HashMap<>(16);
                amountMap.put("amount", locamount);
                amountMap.put("taxamount", loctaxamount);
                pkgMap.put(key, amountMap);
            } else {
                Map<String, BigDecimal> amountMap = pkgMap.get(key);
                amountMap.put("amount", locamount.add(amountMap.get("amount")));
                amountMap.put("taxamount", loctaxamount.add(amountMap.get("taxamount")));
                pkgMap.put(key, amountMap);
            }
        }
    }

    /**
     * 将key（供应商id|包件id|循环次数）和value（本位币金额、本位币含税金额）生成包件金额实体
     * @param context
     * @param pkgMap
     */
    protected void createPackageAmountEntry(SrcCalcContext context, Map<String, Map<String, BigDecimal>> pkgMap) {
        List<DynamicObject> pkgAmountList = new ArrayList<>(16);

        int index = 1;
        for (Map.Entry<String, Map<String, BigDecimal>> entry : pkgMap.entrySet()) {
            // Supplier and package ids are read back from the key through the helper, according to
            // the sum type.
            Map<String, Object> idMap = SrcCalcHelper.getRankObjectIdFromKey(context.getSumType(), entry.getKey());
            long supplierId = PdsCommonUtils.object2Long(idMap.get("supplierid"));
            long packageId = PdsCommonUtils.object2Long(idMap.get("packageid"));

            DynamicObject entryObj = BusinessDataServiceHelper.newDynamicObject("src_pkgamount_meta");
            entryObj.set("billid", context.getBillId());
            // Sequence numbers start at 1 and follow HashMap iteration order, not the load order.
            entryObj.set("fseq", index++);
            entryObj.set("supplier_id", supplierId);
            // Supplier type comes from the context map, which is keyed by the supplier id as a
            // string.
            entryObj.set("suppliertype", context.getSupTypeMap().get(String.valueOf(supplierId)));
            entryObj.set("package_id", packageId);
            entryObj.set("pkgamount", entry.getValue().get("amount"));
            entryObj.set("pkgtaxamount", entry.getValue().get("taxamount"));
            // Each entry is marked with the first negotiation round value and status C, the same
            // status the totals were filtered on.
            entryObj.set("turns", QuoteTurnsEnums.NEGOTIATE00.getValue());
            entryObj.set("entrystatus", "C");
            entryObj.set("entryparentid", context.getBillId());

            pkgAmountList.add(entryObj);
        }

        // Hands the new entries to the context; when no quotation row matched, this is an empty
        // array.
        context.setPkgAmountObjs(pkgAmountList.toArray(new DynamicObject[0]));
    }
}
