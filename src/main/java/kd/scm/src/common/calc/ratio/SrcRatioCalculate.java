/*
 * Turns the per-supplier ratio values held in the calculation context into decision summary rows.
 * For each key of the ratio value map, it decodes supplier, project, package and category ids and
 * converts the local amounts to local-currency precision. It also looks up the group totals stored
 * under the matching project|package|category key. Each kept key yields a src_decisionsumsup row,
 * reloaded if one exists for the comparison bill and otherwise created, plus one
 * src_decisionsumsign row, both carrying the amounts and order ratios. The summary rows are then
 * sorted and numbered through fseq, and both lists are stored in the context as arrays.
 */
package kd.scm.src.common.calc.ratio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcCurrencyUtil;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.enums.SrcDecisionEnum;

public class SrcRatioCalculate implements ISrcRatioProcess {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    @Override
    public void process(SrcCalcContext context) {
        // Without a ratio value map, nothing is computed and the context's winner and sign arrays
        // are left untouched.
        if (null == context.getRatioValueMap()) {
            return;
        }
        String locCurrencyId = String.valueOf(context.getLocCurrencyId());
        List<DynamicObject> winSupplierObjs = new ArrayList<DynamicObject>(16);
        List<DynamicObject> signSupplierObjs = new ArrayList<DynamicObject>(16);
        // One precision map is passed to every currency conversion in the loop below.
        Map<String, Integer> precisionMap = new HashMap<String, Integer>(2);

        DynamicObject entryObj = null;
        DynamicObject subentryObj = null;
        Map<String, BigDecimal> keyMap = null;
        BigDecimal locamount = null;
        BigDecimal loctaxamount = null;
        Map<String, Object> idMap = null;
        long supplierId = 0;
        long projectId = 0;
        long packageId = 0;
        long cagetoryId = 0;
        BigDecimal locamount2 = null;
        BigDecimal loctaxamount2 = null;
        Map<String, BigDecimal> gKeyMap = null;
        BigDecimal gamount = null;
        BigDecimal gtaxamount = null;
        BigDecimal glocamount = null;
        BigDecimal gloctaxamount = null;
        String gKey = "";
        for (String key : context.getRatioValueMap().keySet()) {
            idMap = SrcCalcHelper.getRatioObjectIdFromKey(key);
            supplierId = PdsCommonUtils.object2Long(idMap.get("supplierid"));
            projectId = PdsCommonUtils.object2Long(idMap.get("projectid"));
            packageId = PdsCommonUtils.object2Long(idMap.get("packageid"));
            cagetoryId = PdsCommonUtils.object2Long(idMap.get("categoryid"));
            keyMap = (Map) context.getRatioValueMap().get(key);
            // locamount and loctaxamount feed the ratio calculation, while locamount2 and
            // loctaxamount2 become the amounts written on the summary row afterwards.
            locamount = SrcCurrencyUtil.convertAmountMoneyByCurr(keyMap.get("locamount"), locCurrencyId, precisionMap);
            loctaxamount = SrcCurrencyUtil.convertAmountMoneyByCurr(keyMap.get("loctaxamount"), locCurrencyId,
                precisionMap);
            locamount2 = SrcCurrencyUtil.convertAmountMoneyByCurr(keyMap.get("locamount2"), locCurrencyId,
                precisionMap);
            loctaxamount2 = SrcCurrencyUtil.convertAmountMoneyByCurr(keyMap.get("loctaxamount2"), locCurrencyId,
                precisionMap);

            // The group key is joined from the raw id values with '|', so it has to match the key
            // format of the ratio group value map, and every ratio key needs an entry there.
            gKey = idMap.get("projectid") + "|" + idMap.get("packageid") + "|" + idMap.get("categoryid");
            gKeyMap = (Map) context.getRatioGValueMap().get(gKey);
            gamount = gKeyMap.get("amount");
            gtaxamount = gKeyMap.get("taxamount");
            glocamount = SrcCurrencyUtil.convertAmountMoneyByCurr(gKeyMap.get("locamount"), locCurrencyId,
                precisionMap);
            gloctaxamount = SrcCurrencyUtil.convertAmountMoneyByCurr(gKeyMap.get("loctaxamount"), locCurrencyId,
                precisionMap);
            if (gamount.compareTo(BigDecimal.ZERO) <= 0) {
                gamount = BigDecimal.ONE;
            }
            if (gtaxamount.compareTo(BigDecimal.ZERO) <= 0) {
                gtaxamount = BigDecimal.ONE;
            }
            // Keys whose result value is zero are skipped unless all suppliers are to be kept.
            // When they are kept, they are marked with result 2 below, replacing the 1 or 3 set by
            // createEntryObj.
            if (!context.isAllSupplier() && keyMap.get("result").compareTo(BigDecimal.ZERO) == 0)
                continue;
            // 创建部分
            entryObj = createEntryObj(context, supplierId, projectId, packageId, cagetoryId);
            if (keyMap.get("result").compareTo(BigDecimal.ZERO) == 0) {
                entryObj.set("result", "2");
            }
            // The sign row takes the summary row's primary key as its billid, which is why
            // createEntryObj assigns a key to new rows.
            subentryObj = createSubEntryObj(context, entryObj, supplierId);
            // 比例计算
            calcOrderRatio(context, entryObj, subentryObj, glocamount, gloctaxamount, locamount, loctaxamount);

            // 签约部分
            entryObj.set("locamount", locamount2);
            entryObj.set("loctaxamount", loctaxamount2);

            winSupplierObjs.add(entryObj);
            signSupplierObjs.add(subentryObj);
        }
        // 排序
        // 按照金额比例、含税金额比例降序
        String rankCalcType = context.getSchemeObj() == null ? "1" : context.getSchemeObj().getString("ranktype");
        // The sort works in place, so sList is the same list as winSupplierObjs and the fseq
        // numbers follow the order of the array stored below.
        List<DynamicObject> sList = rankByPak_Ratio_sup(winSupplierObjs, rankCalcType);
        int indexSeq = 1;
        for (DynamicObject winSupplierObj : sList) {
            winSupplierObj.set("fseq", indexSeq++);
        }
        // Empty lists leave the context's existing arrays unchanged.
        if (null != winSupplierObjs && winSupplierObjs.size() > 0) {
            context.setWinSupplierObjs(winSupplierObjs.toArray(new DynamicObject[winSupplierObjs.size()]));
        }
        if (null != signSupplierObjs && signSupplierObjs.size() > 0) {
            context.setSignSupplierObjs(signSupplierObjs.toArray(new DynamicObject[signSupplierObjs.size()]));
        }
    }

    /**
     * Packages come in ascending id order. Within a package, rows order by amount ratio descending,
     * then tax ratio descending. Next come local amount and local tax amount, ascending or, when the
     * rank type is "2", descending; the supplier id, ascending, breaks the last tie.
     */
    private List<DynamicObject> rankByPak_Ratio_sup(List<DynamicObject> unSortedobjs, String rankCalcType) {
        // No copy is made: the caller's list is reordered and returned as the same reference.
        List<DynamicObject> sortedobjs = unSortedobjs;
        Collections.sort(sortedobjs, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject e1, DynamicObject e2) {
                long pkgId1 = e1.getLong("package.id");
                long pkgId2 = e2.getLong("package.id");
                if (pkgId1 == pkgId2) {
                    // 第一步先按照金额比例比降序
                    
                    BigDecimal ratio_e1 = e1.getBigDecimal("orderratio");
                    BigDecimal ratio_e2 = e2.getBigDecimal("orderratio");
                    // 第二步
                    if (ratio_e1.compareTo(ratio_e2) == 0) {
                        // 含税金额比例降序
                        BigDecimal taxRatio_e1 = e1.getBigDecimal("orderratio1");
                        BigDecimal taxRatio_e2 = e2.getBigDecimal("orderratio1");
                        if (taxRatio_e1.compareTo(taxRatio_e2) == 0) {
                            // 第三步按照本位币升序
                            BigDecimal locAmount_e1 = e1.getBigDecimal("locamount");
                            BigDecimal locAmount_e2 = e2.getBigDecimal("locamount");
                            if (locAmount_e1.compareTo(locAmount_e2) == 0) {
                                // 第四步按照本位币含税金额升序
                                BigDecimal locTaxAmount_e1 = e1.getBigDecimal("loctaxamount");
                                BigDecimal locTaxAmount_e2 = e2.getBigDecimal("loctaxamount");
                                if (locTaxAmount_e1.compareTo(locTaxAmount_e2) == 0) {

                                    // 第五步按照供应商id排序
                                    long supId1 = e1.getLong("supplier.id");
                                    long supId2 = e2.getLong("supplier.id");
                                    return Long.compare(supId1, supId2);
                                } else {
                                    // 应用参数“排序：1=升序；2=降序”
                                    // <排序方式>若等于“升序”值，则取值“1”，若等于“降序”值，则取值“2”
                                    if ("2".equals(rankCalcType)) {
                                        return locTaxAmount_e2.compareTo(locTaxAmount_e1);
                                    }
                                    return locTaxAmount_e1.compareTo(locTaxAmount_e2);
                                }
                            } else {
                                // 应用参数“排序：1=升序；2=降序”
                                // <排序方式>若等于“升序”值，则取值“1”，若等于“降序”值，则取值“2”
                                if ("2".equals(rankCalcType)) {
                                    return locAmount_e2.compareTo(locAmount_e1);
                                }
                                return locAmount_e1.compareTo(locAmount_e2);
                            }
                        } else {
                            return taxRatio_e2.compareTo(taxRatio_e1);
                        }
                    } else {
                        // Example: in one package, rows with orderratio 60 and 40 sort with 60
                        // first; only equal ratios fall through to the tax ratio.
                        return ratio_e2.compareTo(ratio_e1);
                    }
                } else {
                    // Rows of different packages are ordered by package id alone, ascending,
                    // whatever their ratios.
                    return Long.compare(pkgId1, pkgId2);
                }
            }
        });
        return sortedobjs;
    }

    /**
     * 创建比例分配的实体部分
     * 
     * @param context
     * @param supplierId
     * @param projectId
     * @param packageId
     * @param cagetoryId
     * @return
     */
    protected DynamicObject createEntryObj(SrcCalcContext context, long supplierId, long projectId, long packageId,
        long cagetoryId) {
        DynamicObject entryObj = null;
        QFilter qfilter = new QFilter("billid", "=", context.getCompBillId());
        qfilter.and("supplier_id", "=", supplierId);
        qfilter.and("package_id", "=", packageId);
        qfilter.and("category_id", "=", cagetoryId);
        // An existing row for the same comparison bill, supplier, package and category is reloaded
        // and reused rather than a new one being created.
        DynamicObject obj = QueryServiceHelper.queryOne("src_decisionsumsup", "id", qfilter.toArray());
        if (null != obj) {
            entryObj = BusinessDataServiceHelper.loadSingle(obj.get("id"), "src_decisionsumsup");
        }
        else {// 不存在则新建
            entryObj = BusinessDataServiceHelper.newDynamicObject("src_decisionsumsup");
            // The primary key is assigned before saving so that the sign row can reference it
            // straight away.
            ORM.create().setPrimaryKey(entryObj);
            entryObj.set("billid", context.getCompBillId());
            entryObj.set("supplier_id", supplierId);
            entryObj.set("suppliertype", context.getSupTypeMap().get(String.valueOf(supplierId)));
            entryObj.set("package_id", packageId);
            entryObj.set("project_id", projectId);
            entryObj.set("category_id", cagetoryId);
            entryObj.set("contracttype", SrcDecisionEnum.TWO_SIDES.getCode());
        }
        // The result is set for both reloaded and new rows: 3 when the context entity is
        // src_predecision, otherwise 1.
        if ("src_predecision".equals(context.getEntityName())) {
            entryObj.set("result", "3");
        }
        else {
            entryObj.set("result", "1");
        }
        // project and parentid both take the project's primary key.
        entryObj.set("project", context.getProjectObj().getPkValue());
        entryObj.set("parentid", context.getProjectObj().getPkValue());
        return entryObj;
    }

    /**
     * 创建比例分配的子实体部分
     * 
     * @param context
     * @param entryObj
     * @param supplierId
     * @return
     */
    protected DynamicObject createSubEntryObj(SrcCalcContext context, DynamicObject entryObj, long supplierId) {
        DynamicObject subentryObj = BusinessDataServiceHelper.newDynamicObject("src_decisionsumsign");
        subentryObj.set("billid", entryObj.getPkValue());
        // Each summary row gets exactly one sign row here, numbered 1 and carrying the full 100
        // sign rate.
        subentryObj.set("fseq", 1);
        subentryObj.set("supplier_id", supplierId);
        subentryObj.set("suppliertype", context.getSupTypeMap().get(String.valueOf(supplierId)));
        subentryObj.set("signrate", 100);
        return subentryObj;
    }

    /**
     * 计算比例 生成的定标单金额对应的比例
     * 
     * @param entryObj
     * @param subentryObj
     * @param glocamount
     * @param gloctaxamount
     */
    protected void calcOrderRatio(SrcCalcContext context, DynamicObject entryObj, DynamicObject subentryObj,
        BigDecimal glocamount, BigDecimal gloctaxamount, BigDecimal locamount, BigDecimal loctaxamount) {
        entryObj.set("amount", locamount);
        entryObj.set("taxamount", loctaxamount);

        if (glocamount.compareTo(BigDecimal.ZERO) == 0) {
            entryObj.set("orderratio", 0);
        }
        else {
            // orderratio is locamount times 100 divided by the group local amount, at scale 4 with
            // rounding mode 4 (half-up); for example, 300 of a 1200 group gives 25.0000. A zero
            // group total gives 0 instead of dividing by zero.
            entryObj.set("orderratio",
                locamount.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).divide(glocamount, 4, 4));
        }
        if (gloctaxamount.compareTo(BigDecimal.ZERO) == 0) {
            entryObj.set("orderratio1", 0);
        }
        else {
            // orderratio1 is worked out the same way from the tax-inclusive local amounts.
            entryObj.set("orderratio1",
                loctaxamount.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).divide(gloctaxamount, 4, 4));
        }

        // The sign row carries the same amounts as the summary row.
        subentryObj.set("amount", locamount);
        subentryObj.set("taxamount", loctaxamount);
    
    }

}
