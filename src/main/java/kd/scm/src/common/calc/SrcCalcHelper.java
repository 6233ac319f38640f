/*
 * Supplies the shared routines for sourcing calculations: it builds calculation contexts for a
 * project, runs the rank, ratio and total steps in that order, and reads amounts, ratios and
 * scores from purchase-list rows. Several entry points obtain their working objects or handler
 * lists through ExtPluginFactory, so extensions can add or replace that logic. A SrcCalcContext
 * carries the project, the shared SrcGlobalCalcContext and the supplier, package and purchase-list
 * ids that the score and amount helpers read. Composite keys joined with "|" link the score maps
 * and the key-parsing helpers.
 */
package kd.scm.src.common.calc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcExchangeRateUtils;
import kd.scm.src.common.calc.rank.ISrcRankSorter;
import kd.scm.src.common.calc.rank.SrcRankFacade;
import kd.scm.src.common.calc.rank.SrcRankSortByValueAndTime;
import kd.scm.src.common.calc.ratio.SrcRatioFacade;
import kd.scm.src.common.calc.total.SrcTotalFacade;
import kd.scm.src.common.calc.verify.ISrcSynthCalcVerify;

public class SrcCalcHelper {

    /**
     * Runs the ISrcSynthCalcVerify extension plugins at most once per global context. A flag of 0
     * or above means an earlier call already decided, so the method returns at once. On success
     * the flag becomes 1; on failure it becomes 0, and the plugin message is copied to both the
     * custom map and the context message.
     */
    public static void synthCalcVerify(long projectId, SrcGlobalCalcContext globalContext) {
        if (globalContext.getIsAllowSynthCalc() >= 0) {
            return;
        }

        ExtPluginContext context = new ExtPluginContext();
        context.setProjectId(projectId);

        // The plugins work on the loaded project object, so it is put on the plugin context before
        // they run.
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(context.getProjectId(),
                "src_project");
        context.setProjectObj(projectObj);

        ExtPluginFactory.executeExtplugin(ISrcSynthCalcVerify.class.getSimpleName(),
                context, false);

        if (context.isSucced()) {
            globalContext.setIsAllowSynthCalc(1);
        } else {
            globalContext.setIsAllowSynthCalc(0);
            globalContext.getCustomMap().put("message", context.getMessage());
            globalContext.setMessage(context.getMessage());
            globalContext.setSucced(false);
        }
    }

    public static SrcGlobalCalcContext syntheticalCalculate(String entityId, long projectId) {
        // One global context is passed to all three facades, so anything the rank step stores on
        // it is visible to the ratio and total steps.
        SrcGlobalCalcContext globalContext = new SrcGlobalCalcContext();
        // 先排序
        SrcRankFacade.getInstance().calculate(entityId, projectId, globalContext, Boolean.TRUE);
        // 再计算比例
        SrcRatioFacade.getInstance().calculate(entityId, projectId, globalContext, Boolean.FALSE);
        // 最后统计合计
        SrcTotalFacade.getInstance().calculate(entityId, projectId, globalContext, Boolean.FALSE);
        return globalContext;
    }

    public static SrcCalcContext createContext(String entityName, long billId,
            SrcGlobalCalcContext globalContext, boolean isResetPurlist) {
        // The instance comes from the plugin factory rather than a constructor, so a registered
        // extension type may be returned in place of the base class.
        SrcCalcContext context = getContextInstance();
        // A null global context is replaced with a fresh one, so later code can always call
        // getGlobalContext without a null check.
        context.setGlobalContext(globalContext == null ? new SrcGlobalCalcContext() : globalContext);

        context.setEntityName(entityName);
        context.setBillId(billId);

        // billId is loaded as a src_project, so callers must pass a project id here.
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(billId, "src_project");
        context.setProjectObj(projectObj);
        context.setResetPurlist(isResetPurlist);
        context.setSourcetype(projectObj.getString("sourcetype.number"));
        // This must run after setProjectObj, because it reads the currency and org from the
        // project object.
        SrcCalcHelper.SetLocCurrencyAndExTableID(context);

        // Resets the index to 1 and clears any package filter so each new context starts with the
        // same defaults.
        context.setIndex(1);
        context.setPackageFilter(null);

        return context;
    }

    public static SrcCalcContext getContextInstance() {
        return (SrcCalcContext) ExtPluginFactory.getInstance().getExtPluginInstance(
                SrcCalcContext.class.getSimpleName(), SrcCalcContext.class.getName());
    }

    /**
     * Created through the plugin factory with the class's own name passed as the default
     * implementation, so an extension may supply a different implementation.
     */
    public static SrcCalcLocalAmount getCalcLocalAmountInstance() {
        return (SrcCalcLocalAmount) ExtPluginFactory.getInstance().getExtPluginInstance(
                SrcCalcLocalAmount.class.getSimpleName(), SrcCalcLocalAmount.class.getName());
    }

    /**
     * The local currency is the project's currency, and the exchange-rate table is looked up from
     * the project's org. context.getProjectObj() must already be set.
     */
    public static void SetLocCurrencyAndExTableID(SrcCalcContext context) {
        context.setLocCurrencyId(context.getProjectObj().getLong("currency.id"));
        context.setExchangeTableID(
                SrcExchangeRateUtils.getRateTableIdByOrg(context.getProjectObj().getLong("org.id")));
    }

    /**
     * Appends the project ids found on the entry rows of the given decision-summary bills to the
     * same list. The list must therefore be mutable. Existing ids stay, and duplicates are not
     * removed. For example, [7] with two entries for projects 20 and 21 becomes [7, 20, 21].
     */
    public static void getAllProjectIds(List<Long> billIds) {
        DynamicObjectCollection projectObjs =
                QueryServiceHelper.query("src_decisionsum_pro", "entryentity.project.id",
                        new QFilter[] {new QFilter("id", "in", billIds)});
        for (DynamicObject projectObj : projectObjs) {
            billIds.add(projectObj.getLong("entryentity.project.id"));
        }
    }

    /**
     * Returns the first positive value in the map's iteration order. If no value is positive, it
     * returns the last value read, or 0 for an empty map. For example, {a=0, b=-2} gives -2.
     */
    public static long getFirstValue(Map<String, Long> map) {
        long value = 0;
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            value = entry.getValue();
            if (value > 0) {
                break;
            }
        }
        return value;
    }

    /**
     * Finds a temporary supplier by exact name, or creates and saves one if none exists, and
     * returns its id either way.
     */
    public static long getTmpSupplierId(String supplierName) {
        QFilter qFilter = new QFilter("name", "=", supplierName);
        DynamicObject tempObj = QueryServiceHelper.queryOne("src_supplier_tmp", "id", new QFilter[] {qFilter});
        if (tempObj != null) {
            return tempObj.getLong("id");
        } else {
            DynamicObject supObj = BusinessDataServiceHelper.newDynamicObject("src_supplier_tmp");
            // The primary key is assigned before the code rule runs and before saving, so
            // getPkValue already holds the new id when it is returned.
            ORMUtil.setPrimaryKey(supObj);
            String number = CodeRuleServiceHelper.getNumber("src_supplier_tmp", supObj, null);
            supObj.set("number", number);
            supObj.set("name", supplierName);
            // New temporary suppliers are saved already audited and enabled, with the current user
            // and time as creator and creation time.
            supObj.set("status", BillStatusEnum.AUDIT.getVal());
            supObj.set("enable", "1");
            supObj.set("creator", RequestContext.get().getCurrUserId());
            supObj.set("createtime", TimeServiceHelper.now());
            SaveServiceHelper.save(new DynamicObject[] {supObj});

            return (long) supObj.getPkValue();
        }
    }

    /**
     * Parses a key of the form supplier|project|package|category into Long ids. For example,
     * "11|22|33|44" gives supplierid 11 and categoryid 44. All four segments must be present and
     * numeric, otherwise indexing or parsing throws.
     */
    public static Map<String, Object> getRatioObjectIdFromKey(String key) {
        Map<String, Object> resultMap = new HashMap<String, Object>(16);
        String[] splitKey = key.split("\\|");
        resultMap.put("supplierid", Long.parseLong(splitKey[0]));
        resultMap.put("projectid", Long.parseLong(splitKey[1]));
        resultMap.put("packageid", Long.parseLong(splitKey[2]));
        resultMap.put("categoryid", Long.parseLong(splitKey[3]));
        return resultMap;
    }

    /**
     * Returns the share of a purchase-list row's amounts that is allocated to it. The seven keys
     * always start at zero, so callers can read any key even when purlistObj is null.
     */
    public static Map<String, BigDecimal> getRatioAmount(SrcCalcContext context,
            DynamicObject purlistObj) {
        Map<String, BigDecimal> resultMap = new HashMap<String, BigDecimal>(16);
        resultMap.put("amount", BigDecimal.ZERO);
        resultMap.put("taxamount", BigDecimal.ZERO);
        resultMap.put("locamount", BigDecimal.ZERO);
        resultMap.put("loctaxamount", BigDecimal.ZERO);
        resultMap.put("locamount2", BigDecimal.ZERO);
        resultMap.put("loctaxamount2", BigDecimal.ZERO);
        resultMap.put("result", BigDecimal.ZERO);

        if (null == purlistObj) {
            return resultMap;
        }

        // When the global custom map marks the calculation as by decision, the stored decision
        // amounts win over both the quantity-based and the percentage-based ways of splitting.
        boolean isByDecision = PdsCommonUtils.object2Boolean(context.getGlobalContext().getCustomMap().get("isbydecision"));

        if (isByDecision) {
            calcAmountByDecisionAmount(context, resultMap, purlistObj);
        } else {
            // Ratio type "9" splits by confirmed quantity over quantity, and every other ratio
            // type splits by the order-ratio percentage.
            if (context.getRatioType().equals("9")) {
                calcAmountByCfmQty(context, resultMap, purlistObj);
            } else {
                calcAmountByRatio(context, resultMap, purlistObj);
            }
        }

        return resultMap;
    }

    /**
     * Copies the decision amounts price4 to price7 unchanged, without scaling, but only when the
     * row's result is one of the context's order-ratio results. In that case result is set to 1 to
     * mark the row as counted. locamount2 and loctaxamount2 always receive the row's full local
     * amounts.
     */
    private static void calcAmountByDecisionAmount(SrcCalcContext context, Map<String, BigDecimal> resultMap, DynamicObject purlistObj) {
        BigDecimal decisionAmount = purlistObj.getBigDecimal("price4");
        BigDecimal decisionTaxamount = purlistObj.getBigDecimal("price5");
        BigDecimal decisionLocAmount = purlistObj.getBigDecimal("price6");
        BigDecimal decisionLocTaxAmount = purlistObj.getBigDecimal("price7");
        BigDecimal locAmount = purlistObj.getBigDecimal("locamount");
        BigDecimal locTaxAmount = purlistObj.getBigDecimal("loctaxamount");

        if (context.getOrderRatioResults().contains(purlistObj.getString("result"))) {
            resultMap.put("amount", decisionAmount);
            resultMap.put("taxamount", decisionTaxamount);
            resultMap.put("locamount", decisionLocAmount);
            resultMap.put("loctaxamount", decisionLocTaxAmount);
            resultMap.put("result", BigDecimal.ONE);
        }
        resultMap.put("locamount2", locAmount);
        resultMap.put("loctaxamount2", locTaxAmount);
    }

    /**
     * orderratio is held as a percentage, and dividing by ten twice is always exact. For example,
     * orderratio 25 with amount 1000 at precision 2 gives 250.00.
     */
    private static void calcAmountByRatio(SrcCalcContext context, Map<String, BigDecimal> resultMap, DynamicObject purlistObj) {
        BigDecimal orderRatio =
                purlistObj.getBigDecimal("orderratio").divide(BigDecimal.TEN).divide(BigDecimal.TEN);
        BigDecimal amount = purlistObj.getBigDecimal("amount");
        BigDecimal taxamount = purlistObj.getBigDecimal("taxamount");
        BigDecimal locAmount = purlistObj.getBigDecimal("locamount");
        BigDecimal locTaxAmount = purlistObj.getBigDecimal("loctaxamount");

        // Document-currency amounts are rounded to the row currency's precision and local amounts
        // to the local currency's precision. Each falls back to 4 when the currency is missing.
        int precision = getPrecision(purlistObj, "currency");
        int locPrecision = getPrecision(purlistObj, "loccurr");
        if (context.getOrderRatioResults().contains(purlistObj.getString("result"))) {
            resultMap.put("amount", orderRatio.multiply(amount).setScale(precision, RoundingMode.HALF_UP));
            resultMap.put("taxamount", orderRatio.multiply(taxamount).setScale(precision, RoundingMode.HALF_UP));
            resultMap.put("locamount", orderRatio.multiply(locAmount).setScale(locPrecision, RoundingMode.HALF_UP));
            resultMap.put("loctaxamount", orderRatio.multiply(locTaxAmount).setScale(locPrecision, RoundingMode.HALF_UP));
            resultMap.put("result", BigDecimal.ONE);
        }
        // locamount2 and loctaxamount2 hold the full local amounts, rescaled but not multiplied by
        // the ratio, whatever the row's result is.
        resultMap.put("locamount2", locAmount.setScale(locPrecision, RoundingMode.HALF_UP));
        resultMap.put("loctaxamount2", locTaxAmount.setScale(locPrecision, RoundingMode.HALF_UP));
    }

    /**
     * Works like the order-ratio path, but the factor is cfmqty divided by qty. For example, qty
     * 4, cfmqty 1 and amount 200 give 50.00. Here the locamount2 values are copied unrounded.
     */
    private static void calcAmountByCfmQty(SrcCalcContext context, Map<String, BigDecimal> resultMap, DynamicObject purlistObj) {
        BigDecimal ratio = getQtyRatio(purlistObj);

        int precision = getPrecision(purlistObj, "currency");
        int locPrecision = getPrecision(purlistObj, "loccurr");

        if (context.getOrderRatioResults().contains(purlistObj.getString("result"))) {
            resultMap.put("amount", ratio.multiply(purlistObj.getBigDecimal("amount")).
                    setScale(precision, RoundingMode.HALF_UP));
            resultMap.put("taxamount", ratio.multiply(purlistObj.getBigDecimal("taxamount")).
                    setScale(precision, RoundingMode.HALF_UP));
            resultMap.put("locamount", ratio.multiply(purlistObj.getBigDecimal("locamount")).
                    setScale(locPrecision, RoundingMode.HALF_UP));
            resultMap.put("loctaxamount", ratio.multiply(purlistObj.getBigDecimal("loctaxamount")).
                    setScale(locPrecision, RoundingMode.HALF_UP));
            resultMap.put("result", BigDecimal.ONE);
        }
        resultMap.put("locamount2", purlistObj.getBigDecimal("locamount"));
        resultMap.put("loctaxamount2", purlistObj.getBigDecimal("loctaxamount"));
    }

    /**
     * Reads the amount named by valueField and returns zero for a null row or a blank field name.
     * A value of zero or less is replaced with vieamount when the project source type is VIE or
     * electronic auction. If reading throws, the exception is swallowed and the value held so far
     * is returned.
     */
    public static BigDecimal getBizAmount(String valueField, DynamicObject purlistObj) {
        BigDecimal bizamount = BigDecimal.ZERO;
        if (null == purlistObj) {
            return BigDecimal.ZERO;
        }

        if (valueField != null && !"".equals(valueField.trim())) {
            try {
                bizamount = purlistObj.getBigDecimal(valueField);

                if (bizamount.compareTo(BigDecimal.ZERO) <= 0) {
                    String sourceType = purlistObj.getString("project.sourcetype.number");
                    if (sourceType.equals(SourceTypeEnums.VIE.getValue())
                            || sourceType.equals(SourceTypeEnums.ELECTRONIC_AUCTION.getValue())) {
                        bizamount = purlistObj.getBigDecimal("vieamount");
                    }
                }
            } catch (Exception e) {

            }
            return bizamount;
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Copies the assess list to an array on the context, then lets each ISrcRankSorter reorder it,
     * with SrcRankSortByValueAndTime's class name given to the factory as the default. The result
     * is read back from the context, so handlers may replace the array as well as sort it.
     */
    public static DynamicObject[] sortByValueAndTime(SrcCalcContext context) {
        List<ISrcRankSorter> handlers = ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(ISrcRankSorter.class.getSimpleName(),
                        SrcRankSortByValueAndTime.class.getName());
        DynamicObject[] array = context.getAssessList().toArray(new DynamicObject[0]);
        context.setAssessArray(array);
        for (ISrcRankSorter handler : handlers) {
            handler.process(context);
        }
        return context.getAssessArray();
    }

    /**
     * Shuffles the list returned by getAssessList in place, so anyone holding that list also sees
     * the new order. A null or empty list yields an empty array.
     */
    public static DynamicObject[] sortByRandom(SrcCalcContext context) {
        List<DynamicObject> objList = context.getAssessList();
        if (null != objList && objList.size() != 0) {
            Collections.shuffle(objList);
            return objList.toArray(new DynamicObject[0]);
        }

        return new DynamicObject[0];
    }

    /**
     * Builds the score-map key from the supplier id, adds "|package" only when the sum type is "2"
     * or "3" and a package id is set, and adds "|purlist" when that score is pushed per purchase
     * list. For example, supplier 11, package 33, sum type "2" and purlist 55 give "11|33|55". A
     * missing supplier id is written as the text "null".
     */
    public static Map<String, BigDecimal> getTecAndBizAndOthScore(SrcCalcContext context) {
        // 获取技术分，商务分，其他得分
        Map<String, BigDecimal> resultMap = new HashMap<String, BigDecimal>(16);

        String key = null;
        String bizKey = null;
        String tecKey = null;

        String key1 = null;
        String key2 = null;

        if (context.getSupplierId() > 0) {
            key1 = String.valueOf(context.getSupplierId());
        }

        if (context.getPackageId() > 0) {
            key2 = String.valueOf(context.getPackageId());
        }

        boolean flag =
                (context.getSumType().equals("2") || context.getSumType().equals("3")) && key2 != null;

        if (flag) {
            key = key1 + "|" + key2;
        } else {
            key = key1;
        }

        if (context.isPushTecByPurlist()) {
            tecKey = key + "|" + String.valueOf(context.getPurlistId());
        } else {
            tecKey = key;
        }

        // The technical and other scores share the same key, and a missing map or entry reads as
        // zero.
        resultMap.put("tecscore",
                (context.getTecScoreMap() != null && context.getTecScoreMap().get(tecKey) != null)
                        ? (BigDecimal) context.getTecScoreMap().get(tecKey) : BigDecimal.ZERO);
        resultMap.put("othscore",
                (context.getOthScoreMap() != null && context.getOthScoreMap().get(tecKey) != null)
                        ? (BigDecimal) context.getOthScoreMap().get(tecKey) : BigDecimal.ZERO);

        if (context.isPushBizByPurlist()) {
            bizKey = key + "|" + String.valueOf(context.getPurlistId());
        } else {
            bizKey = key;
        }

        // Score type "2" reads the business score straight from the map. Any other score type uses
        // the fallback lookup in getBizScoreMap.
        if (context.getScoretype().equals("2")) {
            resultMap.put("bizscore",
                    (context.getBizScoreMap() != null && context.getBizScoreMap().get(bizKey) != null)
                            ? (BigDecimal) context.getBizScoreMap().get(bizKey) : BigDecimal.ZERO);
        } else {
            getBizScoreMap(context, resultMap);
        }

        return resultMap;
    }

    /**
     * Tries business-score keys from most to least specific and stops at the first non-zero value.
     * It tries the sum-type key, then supplier|package|purlist, then supplier|package, then
     * supplier alone. It leaves bizscore unset when isBizScore is false.
     */
    private static void getBizScoreMap(SrcCalcContext context, Map<String, BigDecimal> resultMap) {
        if (!context.isBizScore()) {
            return;
        }

        String key = null;
        String key1 = null;
        String key2 = null;

        if (context.getSupplierId() > 0) {
            key1 = String.valueOf(context.getSupplierId());
        }

        switch (context.getSumType()) {
            case "1": // 按项目
                if (context.getSupplierId() > 0) {
                    key2 = String.valueOf(context.getProjectObj().getPkValue());
                }
                break;

            case "2": // 按标包
                if (context.getPackageId() > 0) {
                    key2 = String.valueOf(context.getPackageId());
                }
                break;

            case "3": // 按标包和采购清单
                // Sum type "3" needs the context's purchase-list rows to include one whose id
                // equals getPurlistId, because the first match's purlist.id becomes part of the
                // key. With no match, get(0) throws.
                List<DynamicObject> purlistObjs = Arrays.asList(context.getPurlistObjs()).stream().filter(e -> (e.getLong("id") == context.getPurlistId())).collect(Collectors.toList());
                key2 = String.valueOf(context.getPackageId()) + '|' + purlistObjs.get(0).getString("purlist.id");
                break;
            default:
                break;
        }

        key = key1 + "|" + key2;

        BigDecimal bizScore = (context.getBizScoreMap() != null && context.getBizScoreMap().get(key) != null)
                ? (BigDecimal) context.getBizScoreMap().get(key) : BigDecimal.ZERO;

        resultMap.put("bizscore", bizScore);

        // A stored score of exactly zero is treated like a missing one, so the next, less specific
        // key is tried.
        if (resultMap.get("bizscore").compareTo(BigDecimal.ZERO) == 0) {
            key = key1 + "|" + String.valueOf(context.getPackageId()) + "|"
                    + String.valueOf(context.getPurlistId());
            resultMap.put("bizscore", (context.getBizScoreMap() != null && context.getBizScoreMap().get(key) != null)
                    ? (BigDecimal) context.getBizScoreMap().get(key) : BigDecimal.ZERO);
        }

        if (resultMap.get("bizscore").compareTo(BigDecimal.ZERO) == 0) {
            key = key1 + "|" + String.valueOf(context.getPackageId());
            resultMap.put("bizscore", context.getBizScoreMap() != null && context.getBizScoreMap().get(key) != null
                    ? (BigDecimal) context.getBizScoreMap().get(key) : BigDecimal.ZERO);
        }

        if (resultMap.get("bizscore").compareTo(BigDecimal.ZERO) == 0) {
            key = key1;
            resultMap.put("bizscore", context.getBizScoreMap() != null && context.getBizScoreMap().get(key) != null
                    ? (BigDecimal) context.getBizScoreMap().get(key) : BigDecimal.ZERO);
        }
    }

    /**
     * Splits a rank key back into ids according to the sum type. Ids that are not filled in stay
     * 0L. Empty segments are skipped, so "|33" with sum type "2" gives supplierid 0 and packageid
     * 33. The key must have as many segments as the sum type reads, otherwise indexing throws.
     */
    public static Map<String, Object> getRankObjectIdFromKey(String sumType, String key) {
        Map<String, Object> resultMap = new HashMap<String, Object>(16);
        resultMap.put("supplierid", 0L);
        resultMap.put("packageid", 0L);
        resultMap.put("purlistid", 0L);
        String[] splitKey = key.split("\\|");
        switch (sumType) {
            case "1":

                if (splitKey[0] != null && splitKey[0].length() > 0) {
                    resultMap.put("supplierid", Long.parseLong(splitKey[0]));
                }
                break;

            case "2":

                if (splitKey[0] != null && splitKey[0].length() > 0) {
                    resultMap.put("supplierid", Long.parseLong(splitKey[0]));
                }
                if (splitKey[1] != null && splitKey[1].length() > 0) {
                    resultMap.put("packageid", Long.parseLong(splitKey[1]));
                }
                break;

            case "3":
                if (splitKey[0] != null && splitKey[0].length() > 0) {
                    // Unlike the other cases, the supplier id here is stored as the raw String
                    // segment, not as a Long.
                    resultMap.put("supplierid", splitKey[0]);
                }
                if (splitKey[1] != null && splitKey[1].length() > 0) {
                    resultMap.put("packageid", Long.parseLong(splitKey[1]));
                }
                if (splitKey[2] != null && splitKey[2].length() > 0) {
                    resultMap.put("purlistid", Long.parseLong(splitKey[2]));
                }
                break;
            default:
                break;
        }

        return resultMap;
    }

    /**
     * Runs every handler registered under number in order. When isFailContinue is false, handlers
     * after one that clears the success flag are skipped, and the loop still visits them without
     * calling them.
     */
    public static void executeCalcPlugin(String number, SrcCalcContext context,
            boolean isFailContinue) {
        List<ISrcCalculate> handlers =
                ExtPluginFactory.getInstance().getExtPluginInstancesSingle(number, null);

        for (ISrcCalculate handler : handlers) {
            if (isFailContinue || context.isSucced()) {
                handler.process(context);
            }
        }
    }

    // 获取精度
    public static int getPrecision(DynamicObject purlistObj, String currField) {
        // A row with no value in the given currency field falls back to 4 decimal places.
        DynamicObject curr = purlistObj.getDynamicObject(currField);
        int precision = null == curr ? 4 : curr.getInt("amtprecision");
        return precision;
    }

    /**
     * Turns the stored percentage into a fraction. For example, 30 becomes 0.30. Dividing by ten
     * is always exact, so no rounding mode is needed.
     */
    public static BigDecimal getOrderRatio(DynamicObject purlistObj) {
        BigDecimal orderRatio = purlistObj.getBigDecimal("orderratio");
        return orderRatio.divide(BigDecimal.TEN).divide(BigDecimal.TEN);
    }

    /**
     * Returns cfmqty/qty to 10 decimal places, rounded HALF_DOWN. For example, qty 3 and cfmqty 1
     * give 0.3333333333. A qty of zero or less returns 1, so the full amount is used and division
     * by zero is avoided.
     */
    public static BigDecimal getQtyRatio(DynamicObject purlistObj) {
        BigDecimal qty = purlistObj.getBigDecimal("qty");
        BigDecimal cfmQty = purlistObj.getBigDecimal("cfmqty");
        if (qty.compareTo(BigDecimal.ZERO) > 0) {
            return cfmQty.divide(qty, 10, RoundingMode.HALF_DOWN);
        }

        return BigDecimal.ONE;
    }

    /**
     * Only the project and the first bill object are carried over to the filter context. With no
     * bill objects, the bill stays unset.
     */
    public static ExtFilterContext convertContext(SrcCalcContext context) {
        ExtFilterContext extContext = new ExtFilterContext();
        extContext.setProjectObj(context.getProjectObj());
        if (null != context.getBillObjs() && context.getBillObjs().length > 0) {
            extContext.setBillObj(context.getBillObjs()[0]);
        }
        return extContext;
    }

}
