/*
 * Holds the inputs, working values and outcome of a calculation as mutable state that callers fill
 * through setters and read back through getters. Only the two setMessage overloads do more than
 * store or return a field: they build up message text. Every getter returns the stored object
 * itself, not a copy, so a map, list, array or builder read from here and changed in place changes
 * what every later reader sees. Nothing here validates values or keeps related fields in step with
 * each other; that is left to the callers.
 */
package kd.scm.src.common.calc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 评审定标计算参数
 *
 */
public class SrcCalcContext {

    /**
     * Each field below without an initializer starts at its Java default until its setter runs:
     * object references are null, long and int are 0, and boolean is false. A reader that cannot
     * rule out an unset field must check for these values before using it.
     */
    private IFormView view;

    private String entityName;

    /**
     * Ids are primitive longs, so an id that was never set reads as 0 rather than null, and 0 is
     * the only way to tell "unset" from a real id.
     */
    private long billId;

    private long compBillId;

    /**
     * setBillObjs keeps the caller's array rather than a copy, so element writes made through
     * either reference are visible through both; the same holds for every array field here.
     */
    private DynamicObject[] billObjs;

    private DynamicObject projectObj;

    /**
     * This single object is held separately from the compareCfgObjs array further down; setting
     * either one leaves the other untouched.
     */
    private DynamicObject compareCfgObj;

    /**
     * Values are boxed Long, so looking up an absent key returns null, and assigning that result
     * to a long throws NullPointerException.
     */
    private Map<String, Long> schemeMap;

    private long pkgSchemeId;

    private long pkgGroupId;

    /**
     * Both filters are stored by reference, so a caller that modifies the filter object returned
     * by a getter changes what later readers receive.
     */
    private QFilter purlistFilter;

    private QFilter packageFilter;

    private String ratioCalcWay;

    /**
     * Defaults to the string "1" rather than null, so a fresh instance reports a rank calculation
     * type even if setRankCalcType is never called. What "1" selects is decided by the code that
     * reads this field.
     */
    private String rankCalcType = "1";

    /**
     * Accessors for some is-prefixed booleans drop the prefix (isAllSupplier, setAllSupplier,
     * isLargeZero, setLargeZero), while others keep it (isIsproject, setIsproject). Any code that
     * finds properties by name must use the accessor names as they stand.
     */
    private boolean isAllSupplier;

    private String avgType;

    /**
     * All BigDecimal fields are null until set, so arithmetic on them needs a null guard. Compare
     * them with compareTo, because equals also compares scale: 2.0 and 2.00 are not equal under
     * equals.
     */
    private BigDecimal baseScore;

    private BigDecimal bizBaseScoreRatio;

    private BigDecimal bizMinScoreRatio;

    private BigDecimal bizBaseScore;

    private BigDecimal bizMaxScore;

    private BigDecimal bizMinScore;

    /**
     * Unlike orderRatioMap further down, this map and weightMap have no initializer, so their
     * getters return null on a fresh instance.
     */
    private Map<String, BigDecimal> ratioMap;

    private Map<String, BigDecimal> weightMap;

    /**
     * Each setter overwrites a single long, so only the latest supplier, package and list id is
     * kept.
     */
    private long supplierId;

    private long packageId;

    private long purlistId;

    private String sumType;

    private String valueField;

    private boolean isLargeZero;

    /**
     * This array is independent of purlistList; setting one does not update the other.
     */
    private DynamicObject[] purlistObjs;

    private Map<String, String> supTypeMap;

    /**
     * The three score maps share the String-to-BigDecimal shape, but a key present in one need not
     * be present in the others. get on a missing key returns null, not zero.
     */
    private Map<String, BigDecimal> tecScoreMap;

    private Map<String, BigDecimal> bizScoreMap;

    private Map<String, BigDecimal> othScoreMap;

    private Set<String> rankGKeySet;

    private Map<String, BigDecimal> rankValueMap;

    /**
     * Values are boxed Integer, so unboxing the result of a lookup on a missing key throws
     * NullPointerException.
     */
    private Map<String, Integer> rankCountMap;

    private Map<String, BigDecimal> rankQtyMap;

    private Map<String, BigDecimal> rankBaseMap;

    /**
     * Each key maps to a Set<Long> that the caller creates and supplies. Because the field itself
     * carries the is prefix, its accessors are getIsOverThresholdMap and setIsOverThresholdMap.
     */
    private Map<String, Set<Long>> isOverThresholdMap;

    /**
     * This is a two-level map. A missing outer key returns null before any inner lookup is
     * possible, so chained get calls need a null check between them.
     */
    private Map<String, Map<String, BigDecimal>> rankGValueMap;

    /**
     * assessList and assessArray are separate holders; nothing here converts one into the other or
     * keeps them the same length.
     */
    private List<DynamicObject> assessList;

    private DynamicObject[] assessArray;

    /**
     * Starts as Collections.emptyList(), which is immutable, so getAllAssessList never returns
     * null on a fresh instance. Calling add on that default throws UnsupportedOperationException,
     * so a caller must supply its own list through setAllAssessList before adding to it.
     */
    private List<DynamicObject> allAssessList = Collections.emptyList();

    /**
     * index is a bare int that accepts any value, including negatives; nothing here checks it
     * against the size of assessList or assessArray.
     */
    private int index;

    private String currGKey;

    private Set<String> ratioGKeySet;

    /**
     * ratioValueMap and ratioGValueMap have the same two-level shape but are independent; filling
     * one does not populate the other.
     */
    private Map<String, Map<String, BigDecimal>> ratioValueMap;

    private Map<String, Map<String, BigDecimal>> ratioGValueMap;

    private boolean isproject;

    private boolean ispackage;

    private boolean iscategory;

    private boolean isprice;

    private boolean isResetPurlist;

    private boolean ispkgscheme;

    /**
     * The underscore names carry through to the accessors (getRatio_tec, setRatio_tec, and so on),
     * and all three ratios are null until set.
     */
    private BigDecimal ratio_tec;

    private BigDecimal ratio_oth;

    private BigDecimal ratio_biz;

    /**
     * These scalar counts are separate from winerQtyMap, alterQtyMap and trainQtyMap below, and
     * nothing here keeps the scalars and the maps in agreement.
     */
    private int winerQty;

    private int alterQty;

    private int trainQty;

    /**
     * minValue, maxValue, sumValue, avgValue and baseValue are stored independently. Nothing
     * derives avgValue from sumValue or checks that minValue does not exceed maxValue.
     */
    private BigDecimal minValue;

    private BigDecimal maxValue;

    private BigDecimal sumValue;

    private BigDecimal avgValue;

    private BigDecimal baseValue;

    private String remark;

    private BigDecimal scorePara;

    private String scoreFormula;

    private boolean isManualScore;

    private boolean isBizScore;

    private boolean isByProject;

    /**
     * Both manual score lists start as null, unlike allAssessList, so callers must check for null
     * before iterating.
     */
    private List<DynamicObject> manualScoreList;

    private List<DynamicObject> allManualScoreList;

    private long locCurrencyId;

    private long exchangeTableID;

    private String sourcetype;

    /**
     * setGlobalContext stores the instance passed in, so any changes made to that object elsewhere
     * are visible through getGlobalContext.
     */
    private SrcGlobalCalcContext globalContext;

    private DynamicObject[] winSupplierObjs;

    private DynamicObject[] signSupplierObjs;

    private DynamicObject[] compareCfgObjs;

    private DynamicObject[] pkgAmountObjs;

    private List<DynamicObject> purlistList;

    private Set<Long> presentSet;

    private String scoretype;

    /**
     * The initial capacity of 8 is only a starting size. With the default load factor of 0.75, the
     * map resizes when a seventh entry arrives, and no limit applies. Values are typed Object, so
     * each reader has to cast to the type the writer stored.
     */
    private Map<String, Object> customMap = new HashMap<>(8);

    /**
     * Although the name ends in "Set", the type is a List, so duplicates are kept and insertion
     * order is preserved.
     */
    private List<String> ratioResultSet;

    private String ratioType;

    private DynamicObject ratioRuleObj;

    /**
     * Defaults to the string "project" rather than null, so getRatioKeyField returns that value
     * until setRatioKeyField replaces it.
     */
    private String ratioKeyField = "project";

    /**
     * Initialized empty, so callers can put entries into this map without first checking for null.
     */
    private Map<String, BigDecimal> orderRatioMap = new HashMap<>(8);

    /**
     * ArrayList with an initial capacity of 4; it grows as needed, and the capacity is not a size
     * limit.
     */
    private List<String> orderRatioResults = new ArrayList<>(4);

    /**
     * Keys are boxed Long. A lookup written as get(5) autoboxes 5 to an Integer, which never
     * equals a Long key, so it returns null even when the entry for 5L exists. Use 5L or a long
     * variable.
     */
    private Map<Long, String> surplusRatioMap = new HashMap<>(8);

    /**
     * Values are boxed Integer, so reading a missing supplier's entry into an int throws
     * NullPointerException. The same applies to alterQtyMap and trainQtyMap.
     */
    private Map<Long, Integer> winerQtyMap = new HashMap<>(8);

    private Map<Long, Integer> alterQtyMap = new HashMap<>(8);

    private Map<Long, Integer> trainQtyMap = new HashMap<>(8);

    /**
     * Both keys and values are boxed Long, so the same autoboxing rule applies: get(7) misses an
     * entry stored under 7L.
     */
    private Map<Long, Long> entryid_PurlistidMap = new HashMap<>(16);

    /**
     * Initialized empty, so computeIfAbsent works without a null check. The inner Set<Long> values
     * are created by whoever adds each key.
     */
    private Map<String, Set<Long>> noPassSupplierMap = new HashMap<>(8);

    /**
     * Starts as an empty HashSet, so iteration order is unspecified, and adding the same string
     * twice keeps only one entry.
     */
    private Set<String> tenderSupplierSet = new HashSet<String>();

    private String manageType;

    /**
     * Starts empty. A second put under the same key replaces the earlier object.
     */
    private Map<String, DynamicObject> preBidAssessMap = new HashMap<String, DynamicObject>();

    private DynamicObject schemeObj;

    // 计算结果
    private boolean isSucced = true;

    // 计算中的提示信息
    private StringBuilder message = new StringBuilder();

    /**
     * Each of the three curr fields holds one value at a time, so a loop that stores a per-item
     * value here keeps only the last one written.
     */
    private BigDecimal currBizAmount;

    private BigDecimal currBaseAmount;

    private BigDecimal currBizScore;

    /**
     * Accessors drop the is prefix (isPushTecByPurlist, setPushTecByPurlist), and both flags are
     * false until set.
     */
    private boolean isPushTecByPurlist;

    private boolean isPushBizByPurlist;

    /**
     * Defaults to "1", like rankCalcType, but the two fields are independent; changing one does
     * not affect the other.
     */
    private String presentRankType = "1";

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public Map<String, Long> getSchemeMap() {
        return schemeMap;
    }

    public void setSchemeMap(Map<String, Long> schemeMap) {
        this.schemeMap = schemeMap;
    }

    public long getPkgSchemeId() {
        return pkgSchemeId;
    }

    public void setPkgSchemeId(long pkgSchemeId) {
        this.pkgSchemeId = pkgSchemeId;
    }

    public long getPkgGroupId() {
        return pkgGroupId;
    }

    public void setPkgGroupId(long pkgGroupId) {
        this.pkgGroupId = pkgGroupId;
    }

    public QFilter getPurlistFilter() {
        return purlistFilter;
    }

    public void setPurlistFilter(QFilter purlistFilter) {
        this.purlistFilter = purlistFilter;
    }

    public QFilter getPackageFilter() {
        return packageFilter;
    }

    public void setPackageFilter(QFilter packageFilter) {
        this.packageFilter = packageFilter;
    }

    public String getRatioCalcWay() {
        return ratioCalcWay;
    }

    public void setRatioCalcWay(String ratioCalcWay) {
        this.ratioCalcWay = ratioCalcWay;
    }

    public String getRankCalcType() {
        return rankCalcType;
    }

    public void setRankCalcType(String rankCalcType) {
        this.rankCalcType = rankCalcType;
    }

    public BigDecimal getBaseScore() {
        return baseScore;
    }

    public void setBaseScore(BigDecimal baseScore) {
        this.baseScore = baseScore;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public long getPurlistId() {
        return purlistId;
    }

    public void setPurlistId(long purlistId) {
        this.purlistId = purlistId;
    }

    public String getSumType() {
        return sumType;
    }

    public void setSumType(String sumType) {
        this.sumType = sumType;
    }

    public String getValueField() {
        return valueField;
    }

    public void setValueField(String valueField) {
        this.valueField = valueField;
    }

    public DynamicObject[] getPurlistObjs() {
        return purlistObjs;
    }

    public void setPurlistObjs(DynamicObject[] purlistObjs) {
        this.purlistObjs = purlistObjs;
    }

    public Map<String, String> getSupTypeMap() {
        return supTypeMap;
    }

    public void setSupTypeMap(Map<String, String> supTypeMap) {
        this.supTypeMap = supTypeMap;
    }

    public Map<String, BigDecimal> getTecScoreMap() {
        return tecScoreMap;
    }

    public void setTecScoreMap(Map<String, BigDecimal> tecScoreMap) {
        this.tecScoreMap = tecScoreMap;
    }

    public Map<String, BigDecimal> getOthScoreMap() {
        return othScoreMap;
    }

    public void setOthScoreMap(Map<String, BigDecimal> othScoreMap) {
        this.othScoreMap = othScoreMap;
    }

    public Set<String> getRankGKeySet() {
        return rankGKeySet;
    }

    public void setRankGKeySet(Set<String> rankGKeySet) {
        this.rankGKeySet = rankGKeySet;
    }

    public Map<String, BigDecimal> getRankValueMap() {
        return rankValueMap;
    }

    public void setRankValueMap(Map<String, BigDecimal> rankValueMap) {
        this.rankValueMap = rankValueMap;
    }

    public Map<String, Map<String, BigDecimal>> getRankGValueMap() {
        return rankGValueMap;
    }

    public void setRankGValueMap(Map<String, Map<String, BigDecimal>> rankGValueMap) {
        this.rankGValueMap = rankGValueMap;
    }

    public List<DynamicObject> getAssessList() {
        return assessList;
    }

    public void setAssessList(List<DynamicObject> assessList) {
        this.assessList = assessList;
    }

    public DynamicObject[] getAssessArray() {
        return assessArray;
    }

    public void setAssessArray(DynamicObject[] assessArray) {
        this.assessArray = assessArray;
    }

    public List<DynamicObject> getAllAssessList() {
        return allAssessList;
    }

    /**
     * Replacing the immutable default with a mutable list is what allows later in-place additions.
     * Passing null makes getAllAssessList return null, which a fresh instance never does.
     */
    public void setAllAssessList(List<DynamicObject> allAssessList) {
        this.allAssessList = allAssessList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCurrGKey() {
        return currGKey;
    }

    public void setCurrGKey(String currGKey) {
        this.currGKey = currGKey;
    }

    public Set<String> getRatioGKeySet() {
        return ratioGKeySet;
    }

    public void setRatioGKeySet(Set<String> ratioGKeySet) {
        this.ratioGKeySet = ratioGKeySet;
    }

    public Map<String, Map<String, BigDecimal>> getRatioValueMap() {
        return ratioValueMap;
    }

    public void setRatioValueMap(Map<String, Map<String, BigDecimal>> ratioValueMap) {
        this.ratioValueMap = ratioValueMap;
    }

    public Map<String, Map<String, BigDecimal>> getRatioGValueMap() {
        return ratioGValueMap;
    }

    public void setRatioGValueMap(Map<String, Map<String, BigDecimal>> ratioGValueMap) {
        this.ratioGValueMap = ratioGValueMap;
    }

    public boolean isIsproject() {
        return isproject;
    }

    public void setIsproject(boolean isproject) {
        this.isproject = isproject;
    }

    public boolean isIspackage() {
        return ispackage;
    }

    public void setIspackage(boolean ispackage) {
        this.ispackage = ispackage;
    }

    public boolean isIscategory() {
        return iscategory;
    }

    public void setIscategory(boolean iscategory) {
        this.iscategory = iscategory;
    }

    public boolean isIsprice() {
        return isprice;
    }

    public void setIsprice(boolean isprice) {
        this.isprice = isprice;
    }

    public boolean isResetPurlist() {
        return isResetPurlist;
    }

    public void setResetPurlist(boolean isResetPurlist) {
        this.isResetPurlist = isResetPurlist;
    }

    public boolean isIspkgscheme() {
        return ispkgscheme;
    }

    public void setIspkgscheme(boolean ispkgscheme) {
        this.ispkgscheme = ispkgscheme;
    }

    public BigDecimal getRatio_tec() {
        return ratio_tec;
    }

    public void setRatio_tec(BigDecimal ratio_tec) {
        this.ratio_tec = ratio_tec;
    }

    public BigDecimal getRatio_oth() {
        return ratio_oth;
    }

    public void setRatio_oth(BigDecimal ratio_oth) {
        this.ratio_oth = ratio_oth;
    }

    public BigDecimal getRatio_biz() {
        return ratio_biz;
    }

    public void setRatio_biz(BigDecimal ratio_biz) {
        this.ratio_biz = ratio_biz;
    }

    public int getWinerQty() {
        return winerQty;
    }

    public void setWinerQty(int winerQty) {
        this.winerQty = winerQty;
    }

    public int getAlterQty() {
        return alterQty;
    }

    public void setAlterQty(int alterQty) {
        this.alterQty = alterQty;
    }

    public int getTrainQty() {
        return trainQty;
    }

    public void setTrainQty(int trainQty) {
        this.trainQty = trainQty;
    }

    public BigDecimal getMinValue() {
        return minValue;
    }

    public void setMinValue(BigDecimal minValue) {
        this.minValue = minValue;
    }

    public BigDecimal getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(BigDecimal maxValue) {
        this.maxValue = maxValue;
    }

    public BigDecimal getSumValue() {
        return sumValue;
    }

    public void setSumValue(BigDecimal sumValue) {
        this.sumValue = sumValue;
    }

    public BigDecimal getAvgValue() {
        return avgValue;
    }

    public void setAvgValue(BigDecimal avgValue) {
        this.avgValue = avgValue;
    }

    public Map<String, Integer> getRankCountMap() {
        return rankCountMap;
    }

    public void setRankCountMap(Map<String, Integer> rankCountMap) {
        this.rankCountMap = rankCountMap;
    }

    public String getAvgType() {
        return avgType;
    }

    public void setAvgType(String avgType) {
        this.avgType = avgType;
    }

    public Map<String, BigDecimal> getRankQtyMap() {
        return rankQtyMap;
    }

    public void setRankQtyMap(Map<String, BigDecimal> rankQtyMap) {
        this.rankQtyMap = rankQtyMap;
    }

    public Map<String, BigDecimal> getRatioMap() {
        return ratioMap;
    }

    public void setRatioMap(Map<String, BigDecimal> ratioMap) {
        this.ratioMap = ratioMap;
    }

    public Map<String, BigDecimal> getWeightMap() {
        return weightMap;
    }

    public void setWeightMap(Map<String, BigDecimal> weightMap) {
        this.weightMap = weightMap;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getScorePara() {
        return scorePara;
    }

    public void setScorePara(BigDecimal scorePara) {
        this.scorePara = scorePara;
    }

    public String getScoreFormula() {
        return scoreFormula;
    }

    public void setScoreFormula(String scoreFormula) {
        this.scoreFormula = scoreFormula;
    }

    public Map<String, Set<Long>> getIsOverThresholdMap() {
        return isOverThresholdMap;
    }

    public void setIsOverThresholdMap(Map<String, Set<Long>> isOverThresholdMap) {
        this.isOverThresholdMap = isOverThresholdMap;
    }

    public boolean isManualScore() {
        return isManualScore;
    }

    public void setManualScore(boolean isManualScore) {
        this.isManualScore = isManualScore;
    }

    public List<DynamicObject> getManualScoreList() {
        return manualScoreList;
    }

    public void setManualScoreList(List<DynamicObject> manualScoreList) {
        this.manualScoreList = manualScoreList;
    }

    public List<DynamicObject> getAllManualScoreList() {
        return allManualScoreList;
    }

    public void setAllManualScoreList(List<DynamicObject> allManualScoreList) {
        this.allManualScoreList = allManualScoreList;
    }

    public long getLocCurrencyId() {
        return locCurrencyId;
    }

    public void setLocCurrencyId(long locCurrencyId) {
        this.locCurrencyId = locCurrencyId;
    }

    public long getExchangeTableID() {
        return exchangeTableID;
    }

    public void setExchangeTableID(long exchangeTableID) {
        this.exchangeTableID = exchangeTableID;
    }

    public String getSourcetype() {
        return sourcetype;
    }

    public void setSourcetype(String sourcetype) {
        this.sourcetype = sourcetype;
    }

    public SrcGlobalCalcContext getGlobalContext() {
        return globalContext;
    }

    public void setGlobalContext(SrcGlobalCalcContext globalContext) {
        this.globalContext = globalContext;
    }

    public DynamicObject getProjectObj() {
        return projectObj;
    }

    public void setProjectObj(DynamicObject projectObj) {
        this.projectObj = projectObj;
    }

    public DynamicObject[] getBillObjs() {
        return billObjs;
    }

    public void setBillObjs(DynamicObject[] billObjs) {
        this.billObjs = billObjs;
    }

    public DynamicObject[] getWinSupplierObjs() {
        return winSupplierObjs;
    }

    public void setWinSupplierObjs(DynamicObject[] winSupplierObjs) {
        this.winSupplierObjs = winSupplierObjs;
    }

    public DynamicObject[] getSignSupplierObjs() {
        return signSupplierObjs;
    }

    public void setSignSupplierObjs(DynamicObject[] signSupplierObjs) {
        this.signSupplierObjs = signSupplierObjs;
    }

    public long getCompBillId() {
        return compBillId;
    }

    public void setCompBillId(long compBillId) {
        this.compBillId = compBillId;
    }

    public DynamicObject[] getCompareCfgObjs() {
        return compareCfgObjs;
    }

    public void setCompareCfgObjs(DynamicObject[] compareCfgObjs) {
        this.compareCfgObjs = compareCfgObjs;
    }

    public DynamicObject[] getPkgAmountObjs() {
        return pkgAmountObjs;
    }

    public void setPkgAmountObjs(DynamicObject[] pkgAmountObjs) {
        this.pkgAmountObjs = pkgAmountObjs;
    }

    public List<DynamicObject> getPurlistList() {
        return purlistList;
    }

    public void setPurlistList(List<DynamicObject> purlistList) {
        this.purlistList = purlistList;
    }

    public DynamicObject getCompareCfgObj() {
        return compareCfgObj;
    }

    public void setCompareCfgObj(DynamicObject compareCfgObj) {
        this.compareCfgObj = compareCfgObj;
    }

    public Map<String, BigDecimal> getBizScoreMap() {
        return bizScoreMap;
    }

    public void setBizScoreMap(Map<String, BigDecimal> bizScoreMap) {
        this.bizScoreMap = bizScoreMap;
    }

    public boolean isBizScore() {
        return isBizScore;
    }

    public void setBizScore(boolean isBizScore) {
        this.isBizScore = isBizScore;
    }

    public Set<Long> getPresentSet() {
        return presentSet;
    }

    public void setPresentSet(Set<Long> presentSet) {
        this.presentSet = presentSet;
    }

    public String getScoretype() {
        return scoretype;
    }

    public void setScoretype(String scoretype) {
        this.scoretype = scoretype;
    }

    public Map<String, Object> getCustomMap() {
        return customMap;
    }

    /**
     * Accepts null; after that, getCustomMap returns null even though a fresh instance always
     * returns an empty map.
     */
    public void setCustomMap(Map<String, Object> customMap) {
        this.customMap = customMap;
    }

    public List<String> getRatioResultSet() {
        return ratioResultSet;
    }

    public void setRatioResultSet(List<String> ratioResultSet) {
        this.ratioResultSet = ratioResultSet;
    }

    public DynamicObject getRatioRuleObj() {
        return ratioRuleObj;
    }

    public void setRatioRuleObj(DynamicObject ratioRuleObj) {
        this.ratioRuleObj = ratioRuleObj;
    }

    public String getRatioKeyField() {
        return ratioKeyField;
    }

    public void setRatioKeyField(String ratioKeyField) {
        this.ratioKeyField = ratioKeyField;
    }

    public Map<String, BigDecimal> getOrderRatioMap() {
        return orderRatioMap;
    }

    public void setOrderRatioMap(Map<String, BigDecimal> orderRatioMap) {
        this.orderRatioMap = orderRatioMap;
    }

    public Map<Long, String> getSurplusRatioMap() {
        return surplusRatioMap;
    }

    public void setSurplusRatioMap(Map<Long, String> surplusRatioMap) {
        this.surplusRatioMap = surplusRatioMap;
    }

    public Map<Long, Integer> getWinerQtyMap() {
        return winerQtyMap;
    }

    public void setWinerQtyMap(Map<Long, Integer> winerQtyMap) {
        this.winerQtyMap = winerQtyMap;
    }

    public Map<Long, Integer> getAlterQtyMap() {
        return alterQtyMap;
    }

    public void setAlterQtyMap(Map<Long, Integer> alterQtyMap) {
        this.alterQtyMap = alterQtyMap;
    }

    public Map<Long, Integer> getTrainQtyMap() {
        return trainQtyMap;
    }

    public void setTrainQtyMap(Map<Long, Integer> trainQtyMap) {
        this.trainQtyMap = trainQtyMap;
    }

    public String getRatioType() {
        return ratioType;
    }

    public void setRatioType(String ratioType) {
        this.ratioType = ratioType;
    }

    public Map<Long, Long> getEntryid_PurlistidMap() {
        return entryid_PurlistidMap;
    }

    public void setEntryid_PurlistidMap(Map<Long, Long> entryid_PurlistidMap) {
        this.entryid_PurlistidMap = entryid_PurlistidMap;
    }

    public Map<String, Set<Long>> getNoPassSupplierMap() {
        return noPassSupplierMap;
    }

    public void setNoPassSupplierMap(Map<String, Set<Long>> noPassSupplierMap) {
        this.noPassSupplierMap = noPassSupplierMap;
    }

    public boolean isByProject() {
        return isByProject;
    }

    public void setByProject(boolean isByProject) {
        this.isByProject = isByProject;
    }

    public Map<String, DynamicObject> getPreBidAssessMap() {
        return preBidAssessMap;
    }

    public void setPreBidAssessMap(Map<String, DynamicObject> preBidAssessMap) {
        this.preBidAssessMap = preBidAssessMap;
    }

    public DynamicObject getSchemeObj() {
        return schemeObj;
    }

    public void setSchemeObj(DynamicObject schemeObj) {
        this.schemeObj = schemeObj;
    }

    public boolean isAllSupplier() {
        return isAllSupplier;
    }

    public void setAllSupplier(boolean isAllSupplier) {
        this.isAllSupplier = isAllSupplier;
    }

    public List<String> getOrderRatioResults() {
        return orderRatioResults;
    }

    public void setOrderRatioResults(List<String> orderRatioResults) {
        this.orderRatioResults = orderRatioResults;
    }

    public boolean isLargeZero() {
        return isLargeZero;
    }

    public void setLargeZero(boolean isLargeZero) {
        this.isLargeZero = isLargeZero;
    }

    /**
     * Returns the live builder, so text appended to it directly is not separated from earlier text
     * by the newline that setMessage inserts. After setMessage(StringBuilder) is given null while
     * the message is empty, this returns null.
     */
    public StringBuilder getMessage() {
        return message;
    }

    /**
     * Replaces an empty or null message and appends to a non-empty one with a newline between. For
     * example, setMessage("a") followed by setMessage("b") leaves "a\nb". A null argument throws
     * NullPointerException when the message is empty, because new StringBuilder(null) does so;
     * otherwise it appends the text "null".
     */
    public void setMessage(String message) {
        if ((this.message == null) || (this.message.length() == 0)) {
            this.message = new StringBuilder(message);
        } else {
            this.message.append('\n').append(message);
        }
    }

    /**
     * When the current message is empty or null, this adopts the given builder itself rather than
     * copying it, so later appends also change the caller's builder, and vice versa. When the
     * message is non-empty, it copies the argument's current contents after a newline.
     */
    public void setMessage(StringBuilder message) {
        if ((this.message == null) || (this.message.length() == 0)) {
            this.message = message;
        } else {
            this.message.append('\n').append(message);
        }
    }

    /**
     * Starts true. setMessage does not change it, so a message can be present while this still
     * reports success.
     */
    public boolean isSucced() {
        return isSucced;
    }

    /**
     * Nothing resets this flag, so once it is set to false it stays false until a caller sets it
     * back to true.
     */
    public void setSucced(boolean isSucced) {
        this.isSucced = isSucced;
    }

    public Set<String> getTenderSupplierSet() {
        return tenderSupplierSet;
    }

    /**
     * Accepts null, after which getTenderSupplierSet returns null instead of the initial empty
     * set.
     */
    public void setTenderSupplierSet(Set<String> tenderSupplierSet) {
        this.tenderSupplierSet = tenderSupplierSet;
    }

    public String getManageType() {
        return manageType;
    }

    public void setManageType(String manageType) {
        this.manageType = manageType;
    }

    public BigDecimal getBizBaseScoreRatio() {
        return bizBaseScoreRatio;
    }

    public void setBizBaseScoreRatio(BigDecimal bizBaseScoreRatio) {
        this.bizBaseScoreRatio = bizBaseScoreRatio;
    }

    public BigDecimal getBizMinScoreRatio() {
        return bizMinScoreRatio;
    }

    public void setBizMinScoreRatio(BigDecimal bizMinScoreRatio) {
        this.bizMinScoreRatio = bizMinScoreRatio;
    }

    public BigDecimal getBizBaseScore() {
        return bizBaseScore;
    }

    public void setBizBaseScore(BigDecimal bizBaseScore) {
        this.bizBaseScore = bizBaseScore;
    }

    public BigDecimal getBizMinScore() {
        return bizMinScore;
    }

    public void setBizMinScore(BigDecimal bizMinScore) {
        this.bizMinScore = bizMinScore;
    }

    public BigDecimal getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(BigDecimal baseValue) {
        this.baseValue = baseValue;
    }

    public BigDecimal getBizMaxScore() {
        return bizMaxScore;
    }

    public void setBizMaxScore(BigDecimal bizMaxScore) {
        this.bizMaxScore = bizMaxScore;
    }

    public Map<String, BigDecimal> getRankBaseMap() {
        return rankBaseMap;
    }

    public void setRankBaseMap(Map<String, BigDecimal> rankBaseMap) {
        this.rankBaseMap = rankBaseMap;
    }

    public BigDecimal getCurrBizAmount() {
        return currBizAmount;
    }

    public void setCurrBizAmount(BigDecimal currBizAmount) {
        this.currBizAmount = currBizAmount;
    }

    public BigDecimal getCurrBaseAmount() {
        return currBaseAmount;
    }

    public void setCurrBaseAmount(BigDecimal currBaseAmount) {
        this.currBaseAmount = currBaseAmount;
    }

    public BigDecimal getCurrBizScore() {
        return currBizScore;
    }

    public void setCurrBizScore(BigDecimal currBizScore) {
        this.currBizScore = currBizScore;
    }

    public boolean isPushTecByPurlist() {
        return isPushTecByPurlist;
    }

    public void setPushTecByPurlist(boolean isPushTecByPurlist) {
        this.isPushTecByPurlist = isPushTecByPurlist;
    }

    public boolean isPushBizByPurlist() {
        return isPushBizByPurlist;
    }

    public void setPushBizByPurlist(boolean isPushBizByPurlist) {
        this.isPushBizByPurlist = isPushBizByPurlist;
    }

    public String getPresentRankType() {
        return presentRankType;
    }

    public void setPresentRankType(String presentRankType) {
        this.presentRankType = presentRankType;
    }
}
