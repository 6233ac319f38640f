// Replacement for a sibling module: the shared context that an extension-plugin chain reads and fills.
package kd.scm.pds.common.extplugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.orm.query.QFilter;

/** A plain holder: each step reads what earlier steps (or the caller) put here. */
public class ExtPluginContext implements Serializable {

    private static final long serialVersionUID = 1L;
    private IFormView view;
    private long billId;
    private DynamicObject billObj;
    private long projectId;
    private DynamicObject projectObj;
    private String entityId;
    private String operationKey;
    private DynamicObject sourceObj;
    private DynamicObject targetObj;
    private List<DynamicObject> sourceObjs;
    private List<DynamicObject> targetObjs = new ArrayList<>();
    private DynamicObject sourceRow;
    private DynamicObject targetRow;
    private DynamicObject compObj;
    private DynamicObject sourceCompObj;
    private DynamicObject targetCompObj;
    private String currentCompKey;
    private String sourceBill;
    private String targetBill;
    private String purlistSourceBill;
    private String purlistTargetBill;
    private String pentitykey;
    private String entryEntityId;
    private String sourceType;
    private String subfix = "";
    private DynamicObject[] rows;
    private QFilter qfilters;
    private Set<Long> handleIds = new HashSet<>();
    private Set<Long> packageIds = new HashSet<>();
    private Set<Long> purlistIds = new HashSet<>();
    private Set<String> compKeys = new HashSet<>();
    private Set<String> excludedFields = new HashSet<>();
    private List<String> entryKeys = new ArrayList<>();
    private List<String> entitykeys = new ArrayList<>();
    private List<String> billProperties = new ArrayList<>();
    private List<String> rowProperties = new ArrayList<>();
    private List<ConvertRuleElement> rules;
    private List<Map<String, Object>> attachList;
    private Map<Object, Object> paramMap = new HashMap<>();
    private Map<String, Map<String, Object>> paramMap2 = new HashMap<>();
    private Map<String, String> resultMap = new HashMap<>();
    private Map<Object, Object> objMap = new HashMap<>();
    private Map<Object, Object> objMap2 = new HashMap<>();
    private Map<Object, Object> sourceId_targetIdMap = new HashMap<>();
    private TableValueSetter ts;
    private int index;
    private PushArgs pushArgs;
    private String verifyMessage;
    private AfterDoOperationEventArgs afterDoOperationEventArgs;
    private BeforeDoOperationEventArgs beforeDoOperationEventArgs;
    private PropertyChangedArgs propertyChangeArgs;
    private HyperLinkClickEvent hyperLinkClickEvent;
    private boolean succed = true;
    private boolean verifyOk = true;
    private boolean handleOk = false;
    private boolean sendMessage = false;
    private boolean showMessage = true;
    private StringBuilder message = new StringBuilder();

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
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

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public DynamicObject getSourceObj() {
        return sourceObj;
    }

    public void setSourceObj(DynamicObject sourceObj) {
        this.sourceObj = sourceObj;
    }

    public DynamicObject getTargetObj() {
        return targetObj;
    }

    public void setTargetObj(DynamicObject targetObj) {
        this.targetObj = targetObj;
    }

    public List<DynamicObject> getSourceObjs() {
        return sourceObjs;
    }

    public void setSourceObjs(List<DynamicObject> sourceObjs) {
        this.sourceObjs = sourceObjs;
    }

    public List<DynamicObject> getTargetObjs() {
        return targetObjs;
    }

    public void setTargetObjs(List<DynamicObject> targetObjs) {
        this.targetObjs = targetObjs;
    }

    public DynamicObject getSourceRow() {
        return sourceRow;
    }

    public void setSourceRow(DynamicObject sourceRow) {
        this.sourceRow = sourceRow;
    }

    public DynamicObject getTargetRow() {
        return targetRow;
    }

    public void setTargetRow(DynamicObject targetRow) {
        this.targetRow = targetRow;
    }

    public DynamicObject getCompObj() {
        return compObj;
    }

    public void setCompObj(DynamicObject compObj) {
        this.compObj = compObj;
    }

    public DynamicObject getSourceCompObj() {
        return sourceCompObj;
    }

    public void setSourceCompObj(DynamicObject sourceCompObj) {
        this.sourceCompObj = sourceCompObj;
    }

    public DynamicObject getTargetCompObj() {
        return targetCompObj;
    }

    public void setTargetCompObj(DynamicObject targetCompObj) {
        this.targetCompObj = targetCompObj;
    }

    public String getCurrentCompKey() {
        return currentCompKey;
    }

    public void setCurrentCompKey(String currentCompKey) {
        this.currentCompKey = currentCompKey;
    }

    public String getSourceBill() {
        return sourceBill;
    }

    public void setSourceBill(String sourceBill) {
        this.sourceBill = sourceBill;
    }

    public String getTargetBill() {
        return targetBill;
    }

    public void setTargetBill(String targetBill) {
        this.targetBill = targetBill;
    }

    public String getPurlistSourceBill() {
        return purlistSourceBill;
    }

    public void setPurlistSourceBill(String purlistSourceBill) {
        this.purlistSourceBill = purlistSourceBill;
    }

    public String getPurlistTargetBill() {
        return purlistTargetBill;
    }

    public void setPurlistTargetBill(String purlistTargetBill) {
        this.purlistTargetBill = purlistTargetBill;
    }

    public String getPentitykey() {
        return pentitykey;
    }

    public void setPentitykey(String pentitykey) {
        this.pentitykey = pentitykey;
    }

    public String getEntryEntityId() {
        return entryEntityId;
    }

    public void setEntryEntityId(String entryEntityId) {
        this.entryEntityId = entryEntityId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSubfix() {
        return subfix;
    }

    public void setSubfix(String subfix) {
        this.subfix = subfix;
    }

    public DynamicObject[] getRows() {
        return rows;
    }

    public void setRows(DynamicObject[] rows) {
        this.rows = rows;
    }

    public QFilter getQfilters() {
        return qfilters;
    }

    public void setQfilters(QFilter qfilters) {
        this.qfilters = qfilters;
    }

    public Set<Long> getHandleIds() {
        return handleIds;
    }

    public void setHandleIds(Set<Long> handleIds) {
        this.handleIds = handleIds;
    }

    public Set<Long> getPackageIds() {
        return packageIds;
    }

    public void setPackageIds(Set<Long> packageIds) {
        this.packageIds = packageIds;
    }

    public Set<Long> getPurlistIds() {
        return purlistIds;
    }

    public void setPurlistIds(Set<Long> purlistIds) {
        this.purlistIds = purlistIds;
    }

    public Set<String> getCompKeys() {
        return compKeys;
    }

    public void setCompKeys(Set<String> compKeys) {
        this.compKeys = compKeys;
    }

    public Set<String> getExcludedFields() {
        return excludedFields;
    }

    public void setExcludedFields(Set<String> excludedFields) {
        this.excludedFields = excludedFields;
    }

    public List<String> getEntryKeys() {
        return entryKeys;
    }

    public void setEntryKeys(List<String> entryKeys) {
        this.entryKeys = entryKeys;
    }

    public void setEntitykeys(List<String> entitykeys) {
        this.entitykeys = entitykeys;
    }

    public List<String> getBillProperties() {
        return billProperties;
    }

    public void setBillProperties(List<String> billProperties) {
        this.billProperties = billProperties;
    }

    public List<String> getRowProperties() {
        return rowProperties;
    }

    public void setRowProperties(List<String> rowProperties) {
        this.rowProperties = rowProperties;
    }

    public List<ConvertRuleElement> getRules() {
        return rules;
    }

    public void setRules(List<ConvertRuleElement> rules) {
        this.rules = rules;
    }

    public List<Map<String, Object>> getAttachList() {
        return attachList;
    }

    public void setAttachList(List<Map<String, Object>> attachList) {
        this.attachList = attachList;
    }

    public Map<Object, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<Object, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public Map<String, Map<String, Object>> getParamMap2() {
        return paramMap2;
    }

    public void setParamMap2(Map<String, Map<String, Object>> paramMap2) {
        this.paramMap2 = paramMap2;
    }

    public Map<String, String> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<String, String> resultMap) {
        this.resultMap = resultMap;
    }

    public Map<Object, Object> getObjMap() {
        return objMap;
    }

    public Map<Object, Object> getObjMap2() {
        return objMap2;
    }

    public Map<Object, Object> getSourceId_targetIdMap() {
        return sourceId_targetIdMap;
    }

    public TableValueSetter getTs() {
        return ts;
    }

    public void setTs(TableValueSetter ts) {
        this.ts = ts;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public AfterDoOperationEventArgs getAfterDoOperationEventArgs() {
        return afterDoOperationEventArgs;
    }

    public void setAfterDoOperationEventArgs(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        this.afterDoOperationEventArgs = afterDoOperationEventArgs;
    }

    public void setBeforeDoOperationEventArgs(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        this.beforeDoOperationEventArgs = beforeDoOperationEventArgs;
    }

    public PropertyChangedArgs getPropertyChangeArgs() {
        return propertyChangeArgs;
    }

    public void setPropertyChangeArgs(PropertyChangedArgs propertyChangeArgs) {
        this.propertyChangeArgs = propertyChangeArgs;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public void setHyperLinkClickEvent(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    /** Cleared by a step that failed; a chain stops there unless the caller lets it go on. */
    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public boolean isVerifyOk() {
        return verifyOk;
    }

    public void setVerifyOk(boolean verifyOk) {
        this.verifyOk = verifyOk;
    }

    public boolean isHandleOk() {
        return handleOk;
    }

    public void setHandleOk(boolean handleOk) {
        this.handleOk = handleOk;
    }

    public boolean isSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(boolean sendMessage) {
        this.sendMessage = sendMessage;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public PushArgs getPushArgs() {
        return pushArgs;
    }

    public void setPushArgs(PushArgs pushArgs) {
        this.pushArgs = pushArgs;
    }

    public StringBuilder getMessage() {
        return message;
    }

    /** Replaces the message. */
    public void setMessage(String message) {
        this.message = new StringBuilder(message == null ? "" : message);
    }

    /** Replaces the message by the builder itself. */
    public void setMessage(StringBuilder message) {
        this.message = message == null ? new StringBuilder() : message;
    }
}
