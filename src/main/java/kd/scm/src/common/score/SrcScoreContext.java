/*
 * Holds the state that a scoring run passes between its steps: the form view, bill and project
 * identifiers, the current index and its value plugin, query fields and filters, loaded score
 * rows, weights, values and per-step success flags. Most members are plain getter and setter pairs
 * without validation, so each value is whatever the last caller set, and unset fields keep Java
 * defaults of null, 0 or false. The five message fields behave differently: their String setters
 * accumulate instead of replacing, joining entries with a semicolon and newline, and their getters
 * return an empty string when nothing non-blank was recorded. paramMap starts as an empty HashMap
 * so custom plugins can put parameters into it without a null check.
 */
package kd.scm.src.common.score;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scm.src.common.score.autoscore.ISrcAutoGetValue;
import kd.scm.src.common.score.result.SrcScoreHandleContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 评分上下文类，用来在评分过程中传递参数
 */
public class SrcScoreContext {
    /**
     * Form view the run works against; stored as given and null until setView is called.
     */
    private IFormView view;//IFormView对象。

    /**
     * entityName, billId and billNo are independent fields, so setting one never updates the
     * others.
     */
    private String entityName;// 当前操作的单据标识
    private long billId; // 单据Id
    private String billNo; // 单据编号
    /**
     * Project and package ids are primitives that default to 0 when never set, so 0 rather than
     * null marks a missing id.
     */
    private long projectId; // 项目ID
    private long packageId; //包件ID
    /**
     * Loaded project object kept apart from projectId; callers keep the two consistent themselves.
     */
    private DynamicObject projectObj; // 项目对象

    /**
     * indexId, indexObj and indexPlugin describe the index being processed; nothing here links
     * them, so each must be set on its own.
     */
    private long indexId; // 指标Id
    private DynamicObject indexObj; // 指标对象
    /**
     * Plugin that fetches the index value automatically; null until a caller assigns one.
     */
    private ISrcAutoGetValue indexPlugin; // 指标取值插件

    // sql相关，所有的取值都设置在上下文里，不必重复去定义。
    private StringBuilder selectFields; // 要查询的字段
    /**
     * scoreQFilter and qfilter are two separate filters with their own accessors; neither is
     * derived from the other.
     */
    private QFilter scoreQFilter; // 查询的条件过滤
    private QFilter qfilter; // 查询的条件过滤
    private String scoreStatus;// 评分情况
    /**
     * scoreObjs holds the rows a query returned, while verifyObjs holds the rows checked by the
     * object constraint step.
     */
    private DynamicObjectCollection scoreObjs; // 查询出来的对象
    private DynamicObjectCollection verifyObjs;  // 对象约束校验的对象
    /**
     * Stored by reference, so later changes a caller makes to the array show through getObjects.
     */
    private Object[] objects;  // 数组形式的 scoreRecs
    /**
     * Each string key maps to an array of root scorers; the map is null until setScorerMap is
     * called.
     */
    private Map<String, DynamicObject[]> scorerMap;  // 查询包件的根评分人
    private boolean benefitVerified;  // 是否对象约束

    /**
     * Message builders start null; the matching String setters create one on first use and append
     * afterwards, and the getters turn a null or blank builder into an empty string.
     */
    private StringBuilder calcMessage; // 计算错误信息 凑成字符串
    private StringBuilder verifyMessage; // 对象约束错误信息 凑成字符串
    private StringBuilder prepareMessage; // 复制评审要素错误信息 凑成字符串
    private StringBuilder commitMessage; // 提交错误信息 凑成字符串
    private StringBuilder autoScoreMessage; // 自动评分信息 凑成字符串
    /**
     * Flag for showing messages directly as a popup; this class only stores it.
     */
    private boolean isShowMessage; // 是否直接弹窗提示

    /**
     * Success flags default to false, so a step counts as unsuccessful until its flag is set to
     * true.
     */
    private boolean isCalcSucced; // 计算是否成功
    private boolean isVerifySucced; // 对象约束是否成功
    private boolean isCommitSucced; // 提交是否成功
    private boolean isPrepareSucced; // 是否复制评审要素成功
    /**
     * Like the other flags, starts false until automatic scoring on save sets it.
     */
    private boolean isAutoScored; // 是否保存评审要素提交自动评分

    /**
     * Set when a scoring index value has changed; only stored here.
     */
    private boolean isChanging; // 是否评分要素的值改变了

    /**
     * Defaults to 0, which is also the first row index, so it cannot by itself tell whether a row
     * was chosen; currentScoreRow stays null in that case.
     */
    private int currentRowIndex; // 当前修改的行
    private DynamicObject currentScoreRow; // 当前修改的评分对象

    /**
     * property, scoreMethod and isFormula describe how the current index is scored and are set
     * independently.
     */
    private String property; // 评分要素
    private String scoreMethod; // 评分方法
    private boolean isFormula; // 是否公式

    /**
     * Weights and scores are BigDecimal and start null, so callers doing arithmetic must supply a
     * value before using them.
     */
    private BigDecimal indexRatio; // 评分要素权重
    private BigDecimal indexScore; // 评分要素分数
    private BigDecimal classRatio; // 评分要素评委权重
    /**
     * scorerRatio and scorerWeight are separate fields with separate accessors despite the same
     * description; writing one leaves the other unchanged.
     */
    private BigDecimal scorerRatio; // 评委权重
    private BigDecimal scorerWeight; // 评委权重
    private BigDecimal scorerScore; // 评委分数
    /**
     * Veto marker held as a String rather than a boolean, null until set.
     */
    private String scorerVeto; // 是否否决
    /**
     * Whether the scorer has already scored; defaults to false.
     */
    private boolean scorerScored;

    /**
     * Sets of project and score task ids, null until a caller sets them.
     */
    private Set<Long> projectSet; // 项目集合
    private Set<Long> scoreTaskSet; // 评分任务集合
    /**
     * Score details keyed by string; the map passed to the setter is stored as it is, not copied.
     */
    private Map<String, DynamicObject> scoreDetailMap; // 评分集合

    /**
     * Link to the result handling context, null until set.
     */
    private SrcScoreHandleContext handleContext; // 评分处理上下文

    /**
     * 评分的取值
     */
    // 开标一览表，报价一览表（总价，单价，前n个不参与报价的方案号）当中（金额，数量，单价，比例）
    private BigDecimal value;
    /**
     * numValue and txtValue hold the numeric and text forms of a fetched value beside value; each
     * is set on its own.
     */
    private BigDecimal numValue;
    private String txtValue;
    // 备注信息
    private String note;

    // 评分要素的分数
    private BigDecimal score;

    // 评分要素的最小值和最大值
    private BigDecimal lowValue;
    /**
     * Upper bound paired with lowValue; this class does not check that lowValue stays below it.
     */
    private BigDecimal hightValue;

    //自动取值设置错误信息，用;隔开进行显示
    private StringBuilder sbValue;

    /**
     * 计算，导入，自动评分要用到的其他信息
     */
    private BigDecimal calcValue; // 计算要素评分的值

    // 供应商id
    private long supplierId;
    // 采购组织id
    private long purOrgId;
    // 采购部门id
    private long purDeptId;
    // 采购组id
    private long purGroupId;
    // 行业类型
    private long categoryId;
    // 生效时间
    private Date dateFrom;
    // 到期时间
    private Date DateTo;
    // 月份
    private int monthnum;

    // 评分任务状态
    private List<String> scoreTaskStatus;

    // 扩展参数，使用自定义方式时，扩展插件执行的入参对象
    private Map<String, Object> paramMap = new HashMap<>();

    // 需要自动计算的评分要素
    private DynamicObject[] autoGetValueRows;

    // 评分流程是否结束
    private boolean isFinishScore;

    /**
     * Operation key of the action that started the run; null until set.
     */
    private String opKey;
    // 是否评估
    private boolean isEvaluate;

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public boolean isFinishScore() {
        return isFinishScore;
    }

    /**
     * Marks that the scoring flow has finished; false until set.
     */
    public void setFinishScore(boolean finishScore) {
        isFinishScore = finishScore;
    }

    /**
     * Month count as a primitive int, so an unset value reads as 0.
     */
    public int getMonthnum() {
        return monthnum;
    }

    public void setMonthnum(int monthnum) {
        this.monthnum = monthnum;
    }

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

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public DynamicObject getProjectObj() {
        return projectObj;
    }

    public void setProjectObj(DynamicObject projectObj) {
        this.projectObj = projectObj;
    }

    public long getIndexId() {
        return indexId;
    }

    public void setIndexId(long indexId) {
        this.indexId = indexId;
    }

    public DynamicObject getIndexObj() {
        return indexObj;
    }

    public void setIndexObj(DynamicObject indexObj) {
        this.indexObj = indexObj;
    }

    public BigDecimal getIndexScore() {
        return indexScore;
    }

    public void setIndexScore(BigDecimal indexScore) {
        this.indexScore = indexScore;
    }

    public String getTxtValue() {
        return txtValue;
    }

    public void setTxtValue(String txtValue) {
        this.txtValue = txtValue;
    }

    public BigDecimal getScore() {
        return score;
    }

    public void setScore(BigDecimal score) {
        this.score = score;
    }

    public boolean isAutoScored() {
        return isAutoScored;
    }

    public void setAutoScored(boolean autoScored) {
        isAutoScored = autoScored;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public long getPurOrgId() {
        return purOrgId;
    }

    public void setPurOrgId(long purOrgId) {
        this.purOrgId = purOrgId;
    }

    public long getPurDeptId() {
        return purDeptId;
    }

    public void setPurDeptId(long purDeptId) {
        this.purDeptId = purDeptId;
    }

    public long getPurGroupId() {
        return purGroupId;
    }

    public void setPurGroupId(long purGroupId) {
        this.purGroupId = purGroupId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return DateTo;
    }

    /**
     * The field is named DateTo and differs from the parameter dateTo only in case, so the
     * assignment reaches the field without this.
     */
    public void setDateTo(Date dateTo) {
        DateTo = dateTo;
    }

    public StringBuilder getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(StringBuilder selectFields) {
        this.selectFields = selectFields;
    }

    public QFilter getScoreQFilter() {
        return scoreQFilter;
    }

    public void setScoreQFilter(QFilter scoreQFilter) {
        this.scoreQFilter = scoreQFilter;
    }

    public String getScoreStatus() {
        return scoreStatus;
    }

    public void setScoreStatus(String scoreStatus) {
        this.scoreStatus = scoreStatus;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public DynamicObjectCollection getVerifyObjs() {
        return verifyObjs;
    }

    public void setVerifyObjs(DynamicObjectCollection verifyObjs) {
        this.verifyObjs = verifyObjs;
    }

    public boolean isBenefitVerified() {
        return benefitVerified;
    }

    public void setBenefitVerified(boolean benefitVerified) {
        this.benefitVerified = benefitVerified;
    }

    public boolean isShowMessage() {
        return isShowMessage;
    }

    public void setShowMessage(boolean showMessage) {
        isShowMessage = showMessage;
    }

    public boolean isChanging() {
        return isChanging;
    }

    public void setChanging(boolean changing) {
        isChanging = changing;
    }

    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    public void setCurrentRowIndex(int currentRowIndex) {
        this.currentRowIndex = currentRowIndex;
    }

    public DynamicObject getCurrentScoreRow() {
        return currentScoreRow;
    }

    public void setCurrentScoreRow(DynamicObject currentScoreRow) {
        this.currentScoreRow = currentScoreRow;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getScoreMethod() {
        return scoreMethod;
    }

    public void setScoreMethod(String scoreMethod) {
        this.scoreMethod = scoreMethod;
    }

    public boolean isFormula() {
        return isFormula;
    }

    public void setFormula(boolean formula) {
        isFormula = formula;
    }

    public BigDecimal getIndexRatio() {
        return indexRatio;
    }

    public void setIndexRatio(BigDecimal indexRatio) {
        this.indexRatio = indexRatio;
    }

    public BigDecimal getClassRatio() {
        return classRatio;
    }

    public void setClassRatio(BigDecimal classRatio) {
        this.classRatio = classRatio;
    }

    public BigDecimal getScorerRatio() {
        return scorerRatio;
    }

    public void setScorerRatio(BigDecimal scorerRatio) {
        this.scorerRatio = scorerRatio;
    }

    public BigDecimal getScorerScore() {
        return scorerScore;
    }

    public void setScorerScore(BigDecimal scorerScore) {
        this.scorerScore = scorerScore;
    }

    public String getScorerVeto() {
        return scorerVeto;
    }

    public void setScorerVeto(String scorerVeto) {
        this.scorerVeto = scorerVeto;
    }

    public boolean isScorerScored() {
        return scorerScored;
    }

    public void setScorerScored(boolean scorerScored) {
        this.scorerScored = scorerScored;
    }

    public BigDecimal getScorerWeight() {
        return scorerWeight;
    }

    public void setScorerWeight(BigDecimal scorerWeight) {
        this.scorerWeight = scorerWeight;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    /**
     * Returns an empty string for a null, empty or whitespace-only builder, so callers can test
     * the result with isEmpty and need no null check.
     */
    public String getCalcMessage() {
        if (StringUtils.isBlank(calcMessage)) {
            return "";
        }
        return calcMessage.toString();
    }

    public BigDecimal getNumValue() {
        return numValue;
    }

    public void setNumValue(BigDecimal numValue) {
        this.numValue = numValue;
    }

    /**
     * Appends rather than replaces: a first call with "a" starts the builder with "a", and a later
     * call with "b" gives "a;\nb". A builder holding only whitespace counts as blank and is
     * replaced by a new one.
     */
    public void setCalcMessage(String calcMessage) {
        if (StringUtils.isBlank(this.calcMessage)) {
            this.calcMessage = new StringBuilder().append(calcMessage);
        } else {
            this.calcMessage.append(";\n").append(calcMessage);
        }
    }

    /**
     * Same blank-to-empty rule as getCalcMessage.
     */
    public String getVerifyMessage() {
        if (StringUtils.isBlank(verifyMessage)) {
            return "";
        }
        return verifyMessage.toString();
    }

    /**
     * Accumulates verify messages with the ";\n" separator, the same way setCalcMessage does.
     */
    public void setVerifyMessage(String verifyMessage) {
        if (StringUtils.isBlank(this.verifyMessage)) {
            this.verifyMessage = new StringBuilder().append(verifyMessage);
        } else {
            this.verifyMessage.append(";\n").append(verifyMessage);
        }
    }

    /**
     * Empty string when no non-blank commit message was recorded.
     */
    public String getCommitMessage() {
        if (StringUtils.isBlank(commitMessage)) {
            return "";
        }
        return commitMessage.toString();
    }

    /**
     * Each commit error is appended after ";\n"; three calls give three entries joined by two
     * separators.
     */
    public void setCommitMessage(String commitMessage) {
        if (StringUtils.isBlank(this.commitMessage)) {
            this.commitMessage = new StringBuilder().append(commitMessage);
        } else {
            this.commitMessage.append(";\n").append(commitMessage);
        }
    }

    /**
     * Empty string when no non-blank auto scoring message was recorded.
     */
    public String getAutoScoreMessage() {
        if (StringUtils.isBlank(autoScoreMessage)) {
            return "";
        }
        return autoScoreMessage.toString();
    }

    /**
     * Accumulates auto scoring messages with the same ";\n" joining as the other message setters.
     */
    public void setAutoScoreMessage(String autoScoreMessage) {
        if (StringUtils.isBlank(this.autoScoreMessage)) {
            this.autoScoreMessage = new StringBuilder().append(autoScoreMessage);
        } else {
            this.autoScoreMessage.append(";\n").append(autoScoreMessage);
        }
    }

    /**
     * Stays false until a calculation step sets it to true.
     */
    public boolean isCalcSucced() {
        return isCalcSucced;
    }

    public void setCalcSucced(boolean calcSucced) {
        this.isCalcSucced = calcSucced;
    }

    public boolean isVerifySucced() {
        return isVerifySucced;
    }

    public void setVerifySucced(boolean verifySucced) {
        this.isVerifySucced = verifySucced;
    }

    public boolean isCommitSucced() {
        return isCommitSucced;
    }

    public void setCommitSucced(boolean commitSucced) {
        this.isCommitSucced = commitSucced;
    }

    public Set<Long> getProjectSet() {
        return projectSet;
    }

    public void setProjectSet(Set<Long> projectSet) {
        this.projectSet = projectSet;
    }

    public Set<Long> getScoreTaskSet() {
        return scoreTaskSet;
    }

    public void setScoreTaskSet(Set<Long> scoreTaskSet) {
        this.scoreTaskSet = scoreTaskSet;
    }

    public Map<String, DynamicObject> getScoreDetailMap() {
        return scoreDetailMap;
    }

    public void setScoreDetailMap(Map<String, DynamicObject> scoreDetailMap) {
        this.scoreDetailMap = scoreDetailMap;
    }

    /**
     * Unlike the String overload, this replaces the builder outright and keeps the caller's
     * instance, so later String appends write into that same builder; passing null drops the
     * collected verify messages.
     */
    public void setVerifyMessage(StringBuilder verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public BigDecimal getLowValue() {
        return lowValue;
    }

    public void setLowValue(BigDecimal lowValue) {
        this.lowValue = lowValue;
    }

    public BigDecimal getHightValue() {
        return hightValue;
    }

    public void setHightValue(BigDecimal hightValue) {
        this.hightValue = hightValue;
    }

    /**
     * Returns the live builder, so callers append errors to it directly; null until setSbValue is
     * called.
     */
    public StringBuilder getSbValue() {
        return sbValue;
    }

    public void setSbValue(StringBuilder sbValue) {
        this.sbValue = sbValue;
    }

    public BigDecimal getCalcValue() {
        return calcValue;
    }

    public void setCalcValue(BigDecimal calcValue) {
        this.calcValue = calcValue;
    }

    public SrcScoreHandleContext getHandleContext() {
        return handleContext;
    }

    public void setHandleContext(SrcScoreHandleContext handleContext) {
        this.handleContext = handleContext;
    }

    public boolean isPrepareSucced() {
        return isPrepareSucced;
    }

    public void setPrepareSucced(boolean prepareSucced) {
        isPrepareSucced = prepareSucced;
    }

    /**
     * Empty string when no non-blank prepare message was recorded.
     */
    public String getPrepareMessage() {
        if (StringUtils.isBlank(prepareMessage)) {
            return "";
        }
        return prepareMessage.toString();
    }

    /**
     * Accumulates messages from copying index rows, joined by ";\n" like the other message
     * setters.
     */
    public void setPrepareMessage(String prepareMessage) {
        if (StringUtils.isBlank(this.prepareMessage)) {
            this.prepareMessage = new StringBuilder().append(prepareMessage);
        } else {
            this.prepareMessage.append(";\n").append(prepareMessage);
        }
    }

    public List<String> getScoreTaskStatus() {
        return scoreTaskStatus;
    }

    public void setScoreTaskStatus(List<String> scoreTaskStatus) {
        this.scoreTaskStatus = scoreTaskStatus;
    }

    public ISrcAutoGetValue getIndexPlugin() {
        return indexPlugin;
    }

    public void setIndexPlugin(ISrcAutoGetValue indexPlugin) {
        this.indexPlugin = indexPlugin;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Object[] getObjects() {
        return objects;
    }

    public void setObjects(Object[] objects) {
        this.objects = objects;
    }

    public Map<String, DynamicObject[]> getScorerMap() {
        return scorerMap;
    }

    public void setScorerMap(Map<String, DynamicObject[]> scorerMap) {
        this.scorerMap = scorerMap;
    }

    public DynamicObjectCollection getScoreObjs() {
        return scoreObjs;
    }

    public void setScoreObjs(DynamicObjectCollection scoreObjs) {
        this.scoreObjs = scoreObjs;
    }

    /**
     * Non-null unless setParamMap(null) was called, because the field starts as an empty HashMap.
     */
    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * Replaces the whole map, so entries put earlier through getParamMap are no longer reachable
     * from this context.
     */
    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    /**
     * Null until set, so callers iterating the rows must check for null first.
     */
    public DynamicObject[] getAutoGetValueRows() {
        return autoGetValueRows;
    }

    public void setAutoGetValueRows(DynamicObject[] autoGetValueRows) {
        this.autoGetValueRows = autoGetValueRows;
    }

    public QFilter getQfilter() {
        return qfilter;
    }

    /**
     * Sets only qfilter; scoreQFilter keeps its own value.
     */
    public void setQfilter(QFilter qfilter) {
        this.qfilter = qfilter;
    }

    public boolean isEvaluate() {
        return isEvaluate;
    }

    public void setEvaluate(boolean isEvaluate) {
        // The parameter has the same name as the field, so the this qualifier is what makes the
        // assignment reach the field.
        this.isEvaluate = isEvaluate;
    }
}
