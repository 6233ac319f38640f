/*
 * Holds the mutable state shared by the steps that create and push scoring tasks for one
 * bid-opening operation. It carries the calling view and operation, the bill, rule and scheme
 * objects, the supplier currently being handled alongside collections covering all suppliers, and
 * several boolean switches. A caller fills the input fields and then passes the same instance
 * through each stage, which reads earlier results and writes its own. Both success flags start
 * true, so a stage reports failure by clearing one. Error text gathers in a single builder through
 * setMessage, so later stages add to earlier messages instead of replacing them.
 */
package kd.scm.src.common.score;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * Setters store their arguments as given, with no validation or synchronization. The
 * current-supplier fields (supplier, latest score task, index entry row) are single slots, so each
 * new value overwrites the previous one and only the latest stays readable.
 */
public class SrcScoreTaskContext {
    private IFormView view;//视图
    private String operation;//操作
    private String operateKey;//操作编码
    private DynamicObject billObj;//原型单据对象
    private QFilter qFilter;//选择器过滤对象
    /**
     * Starts true, and stages signal failure by setting it false. The push entry point checks it
     * after each stage to decide whether to continue.
     */
    private boolean succed = true;//打分任务是否推送成功
    /**
     * Also starts true and is independent of succed; setting one does not change the other.
     */
    private boolean packageSucced = true;//当前包信息是否正确
    /**
     * Null until the first message is set; getMessage turns that null into an empty string.
     */
    private StringBuilder message;//错误提示

    private DynamicObject[] configObjs;//评分规则设置单
    /**
     * A single-object slot next to the configObjs array; the two are set separately and nothing
     * here keeps them consistent.
     */
    private DynamicObject configObj;
    private Set<Long> selectPackageIds;//标包ids
    private String packageName;

    /**
     * Compared as a string, and the push entry point sends the score-task message only when it
     * equals "1".
     */
    private String scoreType;//评分方式：1集中 0独立
    private long scoretaskId;//评分任务id
    private long projectId;
    private long packageId;//标包Id
    private long purlistId;//采购清单id
    private long indextypeId;
    private boolean isBizScore;//是否商务评分

    private DynamicObject schemeObj; //评分方案
    private long schemeId;
    /**
     * Starts as an empty collection, so reads before setSchemeIndexs get an empty result rather
     * than null. scorerRows and scorerObjs below have no initializer and stay null until set.
     */
    private DynamicObjectCollection schemeIndexs = new DynamicObjectCollection();
    private DynamicObject schemeIndex;
    private DynamicObjectCollection scorerRows;
    private DynamicObjectCollection scorerObjs;
    private EntryType scorerType;
    /**
     * score and weight have no default and are null until set, so arithmetic on them depends on
     * the setters having run first.
     */
    private BigDecimal score;
    /**
     * indexSeq and scorerSeq default to 0 until set.
     */
    private int indexSeq;
    private int scorerSeq;
    private BigDecimal weight;

    private String supplierType;//供应商类型
    private long supplierId;

    /**
     * Kept as a set, so adding the same user id twice leaves one entry.
     */
    private Set<Long> userIds = new HashSet<>();
    /**
     * The per-supplier lists and their all-supplier counterparts start empty and are separate
     * instances, so filling one does not fill the other.
     */
    private ArrayList<DynamicObject> scoreTaskObjs = new ArrayList<>();//当前供应商的打分任务集合
    private ArrayList<DynamicObject> allScoreTaskObjs = new ArrayList<>();//所有供应商的打分任务集合
    private ArrayList<DynamicObject> tecSumObjs = new ArrayList<>();//当前供应商评分汇总info
    private ArrayList<DynamicObject> allTecSumObjs = new ArrayList<>();//所有供应商评分汇总info
    private List<DynamicObject> indexObjs = new ArrayList<>();
    private List<DynamicObject> allIndexObjs = new ArrayList<>();

    private DynamicObject[] tenderSuppliers;
    private List<DynamicObject> allTenderSuppliers = new ArrayList<>();

    // 经营类型
    private String manageType;
    // 当前供应商
    private DynamicObject tenderSupplier;
    // 当前供应商最新评分任务
    private DynamicObject scoreTaskObj;
    // 当前评分任务评价指标分录行数据
    private DynamicObject indexEntryObj;
    // 是否资格审查
    private boolean isAptitudeAudit;
    // 是否资格复审
    private boolean isAptitudeAudit2;
    //是否专家评标
    private boolean isExpertEvaluate;

    // 批量生成评分任务评分规则关联组件标识，即评标组件原始关联组件标识
    private String configCompKey;
    // 评标组件+F7标识:专家评标、资格复审、专家评价、商务汇总
    private String configCompKeyF7;
    // 评分结果组件标识，即评标组件存放最终结果组件标识
    private String resultCompKey;
    //结果组件+F7标识
    private String resultCompKeyF7;

    // 评分规则配置
    private Map<Long, DynamicObject> baseTypeMap = new HashMap<>();

    // 是否按照供应商对评分规则进行过滤
    private boolean isOpenBySupplier;

    private boolean isByProject;//是否byproject

    /**
     * The initial capacity of 16 only sizes this default list. The push entry point replaces it
     * with the list from the opening context, after which both contexts refer to the same list.
     */
    private List<DynamicObject> selectedRowDatas = new ArrayList<>(16);//供应商集合

    private boolean isCreateBizIndex;//标包上是否创建商务指标
    private boolean isPushTecByPurlist;//标包上是否推送专家评标
    private boolean isPushBizByPurlist;//标包上是否推送商务评标
    /**
     * No initializer, so this stays null until setPurlistIdSet is called, unlike scoreTaskSet
     * below, which starts as an empty set.
     */
    private Set<String> purlistIdSet;
    private String baseType;
    private Set<String> scoreTaskSet = new HashSet<>();//评分任务设置Id的 processInstanceid的集合

    /**
     * Blank covers null, empty and whitespace-only content, and all of these return an empty
     * string rather than null.
     */
    public String getMessage() {
        if (StringUtils.isBlank(message)) {
            return "";
        }
        return message.toString();
    }

    /**
     * Appends instead of replacing. The first message starts a new builder, and later ones are
     * joined with a semicolon and newline, so setMessage("A") followed by setMessage("B") gives
     * "A;\nB". A builder holding only whitespace counts as blank and is discarded in favour of a
     * new one.
     */
    public void setMessage(String message) {
        if (StringUtils.isBlank(this.message)) {
            this.message = new StringBuilder().append(message);
        } else {
            this.message.append(";\n").append(message);
        }
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public DynamicObject[] getConfigObjs() {
        return configObjs;
    }

    public void setConfigObjs(DynamicObject[] configObjs) {
        this.configObjs = configObjs;
    }

    public DynamicObject getConfigObj() {
        return configObj;
    }

    public void setConfigObj(DynamicObject configObj) {
        this.configObj = configObj;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getScoreType() {
        return scoreType;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public long getScoretaskId() {
        return scoretaskId;
    }

    public void setScoretaskId(long scoretaskId) {
        this.scoretaskId = scoretaskId;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public long getIndextypeId() {
        return indextypeId;
    }

    public void setIndextypeId(long indextypeId) {
        this.indextypeId = indextypeId;
    }

    public DynamicObject getSchemeObj() {
        return schemeObj;
    }

    public void setSchemeObj(DynamicObject schemeObj) {
        this.schemeObj = schemeObj;
    }

    public long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(long schemeId) {
        this.schemeId = schemeId;
    }

    public DynamicObjectCollection getSchemeIndexs() {
        return schemeIndexs;
    }

    public void setSchemeIndexs(DynamicObjectCollection schemeIndexs) {
        this.schemeIndexs = schemeIndexs;
    }

    public DynamicObject getSchemeIndex() {
        return schemeIndex;
    }

    public void setSchemeIndex(DynamicObject schemeIndex) {
        this.schemeIndex = schemeIndex;
    }

    public DynamicObjectCollection getScorerRows() {
        return scorerRows;
    }

    public void setScorerRows(DynamicObjectCollection scorerRows) {
        this.scorerRows = scorerRows;
    }

    public DynamicObjectCollection getScorerObjs() {
        return scorerObjs;
    }

    public void setScorerObjs(DynamicObjectCollection scorerObjs) {
        this.scorerObjs = scorerObjs;
    }

    public EntryType getScorerType() {
        return scorerType;
    }

    public void setScorerType(EntryType scorerType) {
        this.scorerType = scorerType;
    }

    public BigDecimal getScore() {
        return score;
    }

    public void setScore(BigDecimal score) {
        this.score = score;
    }

    public int getIndexSeq() {
        return indexSeq;
    }

    public void setIndexSeq(int indexSeq) {
        this.indexSeq = indexSeq;
    }

    public int getScorerSeq() {
        return scorerSeq;
    }

    public void setScorerSeq(int scorerSeq) {
        this.scorerSeq = scorerSeq;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    /**
     * Returns the stored set itself, so ids a caller adds to it become part of the context
     * directly.
     */
    public Set<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(Set<Long> userIds) {
        this.userIds = userIds;
    }

    /**
     * Returns the stored list instance, so additions made by callers land in the context.
     */
    public ArrayList<DynamicObject> getScoreTaskObjs() {
        return scoreTaskObjs;
    }

    /**
     * Replaces the stored list reference; the earlier list is no longer reachable through the
     * context.
     */
    public void setScoreTaskObjs(ArrayList<DynamicObject> scoreTaskObjs) {
        this.scoreTaskObjs = scoreTaskObjs;
    }

    public ArrayList<DynamicObject> getAllScoreTaskObjs() {
        return allScoreTaskObjs;
    }

    public void setAllScoreTaskObjs(ArrayList<DynamicObject> allScoreTaskObjs) {
        this.allScoreTaskObjs = allScoreTaskObjs;
    }

    public ArrayList<DynamicObject> getTecSumObjs() {
        return tecSumObjs;
    }

    public void setTecSumObjs(ArrayList<DynamicObject> tecSumObjs) {
        this.tecSumObjs = tecSumObjs;
    }

    public ArrayList<DynamicObject> getAllTecSumObjs() {
        return allTecSumObjs;
    }

    public void setAllTecSumObjs(ArrayList<DynamicObject> allTecSumObjs) {
        this.allTecSumObjs = allTecSumObjs;
    }

    public List<DynamicObject> getIndexObjs() {
        return indexObjs;
    }

    public void setIndexObjs(List<DynamicObject> indexObjs) {
        this.indexObjs = indexObjs;
    }

    public List<DynamicObject> getAllIndexObjs() {
        return allIndexObjs;
    }

    public void setAllIndexObjs(List<DynamicObject> allIndexObjs) {
        this.allIndexObjs = allIndexObjs;
    }

    public DynamicObject[] getTenderSuppliers() {
        return tenderSuppliers;
    }

    public void setTenderSuppliers(DynamicObject[] tenderSuppliers) {
        this.tenderSuppliers = tenderSuppliers;
    }

    public boolean isPackageSucced() {
        return packageSucced;
    }

    public void setPackageSucced(boolean packageSucced) {
        this.packageSucced = packageSucced;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public boolean isBizScore() {
        return isBizScore;
    }

    /**
     * Paired with isBizScore, so the bean property name is bizScore.
     */
    public void setBizScore(boolean isBizScore) {
        this.isBizScore = isBizScore;
    }

    public Set<Long> getSelectPackageIds() {
        return selectPackageIds;
    }

    public void setSelectPackageIds(Set<Long> selectPackageIds) {
        this.selectPackageIds = selectPackageIds;
    }

    public String getManageType() {
        return manageType;
    }

    public void setManageType(String manageType) {
        this.manageType = manageType;
    }

    public DynamicObject getTenderSupplier() {
        return tenderSupplier;
    }

    public void setTenderSupplier(DynamicObject tenderSupplier) {
        this.tenderSupplier = tenderSupplier;
    }

    public DynamicObject getScoreTaskObj() {
        return scoreTaskObj;
    }

    public void setScoreTaskObj(DynamicObject scoreTaskObj) {
        this.scoreTaskObj = scoreTaskObj;
    }

    public DynamicObject getIndexEntryObj() {
        return indexEntryObj;
    }

    public void setIndexEntryObj(DynamicObject indexEntryObj) {
        this.indexEntryObj = indexEntryObj;
    }

    public List<DynamicObject> getAllTenderSuppliers() {
        return allTenderSuppliers;
    }

    public void setAllTenderSuppliers(List<DynamicObject> allTenderSuppliers) {
        this.allTenderSuppliers = allTenderSuppliers;
    }

    public boolean isAptitudeAudit() {
        return isAptitudeAudit;
    }

    public void setAptitudeAudit(boolean aptitudeAudit) {
        isAptitudeAudit = aptitudeAudit;
    }

    public boolean isAptitudeAudit2() {
        return isAptitudeAudit2;
    }

    public void setAptitudeAudit2(boolean aptitudeAudit2) {
        isAptitudeAudit2 = aptitudeAudit2;
    }

    public String getConfigCompKey() {
        return configCompKey;
    }

    public void setConfigCompKey(String configCompKey) {
        this.configCompKey = configCompKey;
    }

    public String getConfigCompKeyF7() {
        return configCompKeyF7;
    }

    public void setConfigCompKeyF7(String configCompKeyF7) {
        this.configCompKeyF7 = configCompKeyF7;
    }

    public String getResultCompKey() {
        return resultCompKey;
    }

    public void setResultCompKey(String resultCompKey) {
        this.resultCompKey = resultCompKey;
    }

    public String getResultCompKeyF7() {
        return resultCompKeyF7;
    }

    public void setResultCompKeyF7(String resultCompKeyF7) {
        this.resultCompKeyF7 = resultCompKeyF7;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * Returns the live map, so entries callers put into it remain in the context.
     */
    public Map<Long, DynamicObject> getBaseTypeMap() {
        return baseTypeMap;
    }

    public void setBaseTypeMap(Map<Long, DynamicObject> baseTypeMap) {
        this.baseTypeMap = baseTypeMap;
    }

    public boolean isOpenBySupplier() {
        return isOpenBySupplier;
    }

    public void setOpenBySupplier(boolean openBySupplier) {
        isOpenBySupplier = openBySupplier;
    }

    public boolean isByProject() {
        return isByProject;
    }

    public void setByProject(boolean byProject) {
        isByProject = byProject;
    }

    public List<DynamicObject> getSelectedRowDatas() {
        return this.selectedRowDatas;
    }

    public void setSelectedRowDatas(List<DynamicObject> selectedRowDatas) {
        this.selectedRowDatas = selectedRowDatas;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public boolean isCreateBizIndex() {
        return isCreateBizIndex;
    }

    public void setCreateBizIndex(boolean createBizIndex) {
        isCreateBizIndex = createBizIndex;
    }

    public boolean isPushTecByPurlist() {
        return isPushTecByPurlist;
    }

    public void setPushTecByPurlist(boolean pushTecByPurlist) {
        isPushTecByPurlist = pushTecByPurlist;
    }

    public boolean isPushBizByPurlist() {
        return isPushBizByPurlist;
    }

    public void setPushBizByPurlist(boolean pushBizByPurlist) {
        isPushBizByPurlist = pushBizByPurlist;
    }

    public Set<String> getPurlistIdSet() {
        return purlistIdSet;
    }

    public void setPurlistIdSet(Set<String> purlistIdSet) {
        this.purlistIdSet = purlistIdSet;
    }

    public long getPurlistId() {
        return purlistId;
    }

    public void setPurlistId(long purlistId) {
        this.purlistId = purlistId;
    }

    /**
     * Stores the given builder itself, so later setMessage(String) calls append into that same
     * builder and the caller sees the added text. Passing null makes getMessage return an empty
     * string, and the next string message then starts a fresh builder.
     */
    public void setMessage(StringBuilder message) {
        this.message = message;
    }

    public boolean isExpertEvaluate() {
        return isExpertEvaluate;
    }

    public void setExpertEvaluate(boolean expertEvaluate) {
        isExpertEvaluate = expertEvaluate;
    }

    /**
     * A single string value held apart from baseTypeMap; setting one does not update the other.
     */
    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public Set<String> getScoreTaskSet() {
        return scoreTaskSet;
    }

    /**
     * The replacement set is stored as given, in place of the empty set the field starts with.
     */
    public void setScoreTaskSet(Set<String> scoreTaskSet) {
        this.scoreTaskSet = scoreTaskSet;
    }
}
