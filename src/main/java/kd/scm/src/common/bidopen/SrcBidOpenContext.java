/*
 * Holds the shared state of one bid-opening run: the form view, bill, project and package ids,
 * open type, per-kind query filters and id lists, selected rows, and a success flag with an
 * accumulated message. Callers fill it through the setters, and the outcome is read back through
 * getResultMap.
 */
package kd.scm.src.common.bidopen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * @description: 开标上下文
 */
public class SrcBidOpenContext {

    private IFormView view;

    private String entityId;

    private DynamicObject billObj;

    private long projectId;

    private long packageId;

    private String openType;

    /**
     * Holds only the filter it is given; whoever builds the context decides what it selects, and
     * it stays null until set.
     */
    private QFilter tecFilter;

    private QFilter bizFilter;

    private QFilter aptFilter;

    private String operation;

    private String operateKey;

    private DynamicObject row;

    private List<Long> tecList;

    private List<Long> bizList;

    private List<Long> aptList;

    private List<Long> supList;

    /**
     * Kept apart from message: text written here is not part of the map that getResultMap builds.
     */
    private StringBuilder sb;

    private DynamicObject[] packageObjs;

    private String button;

    private boolean isOpenBySupplier;

    private boolean isHideSupplierName;

    private QFilter packageFilter;

    private QFilter bidDocFilter;

    private QFilter purlistFilter;

    public QFilter getAptFilter() {
        return aptFilter;
    }

    public void setAptFilter(QFilter aptFilter) {
        this.aptFilter = aptFilter;
    }

    /**
     * Starts true, so a run that never calls setSucced(false) reports success.
     */
    private boolean isSucced = true;

    /**
     * Starts as an empty builder, so the first setMessage call replaces it and later calls append
     * to it.
     */
    private StringBuilder message = new StringBuilder();

    /**
     * Starts empty on purpose, because getResultMap fills in its default entries only while the
     * map has no entries.
     */
    private Map<String, Object> resultMap = new HashMap<>();

    /**
     * Starts as an empty list rather than null, so callers can add rows without first calling the
     * setter.
     */
    private List<DynamicObject> selectedRowDatas = new ArrayList<>(16);

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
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

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public QFilter getTecFilter() {
        return tecFilter;
    }

    public void setTecFilter(QFilter tecFilter) {
        this.tecFilter = tecFilter;
    }

    public QFilter getBizFilter() {
        return bizFilter;
    }

    public void setBizFilter(QFilter bizFilter) {
        this.bizFilter = bizFilter;
    }

    public QFilter getPackageFilter() {
        return packageFilter;
    }

    public void setPackageFilter(QFilter packageFilter) {
        this.packageFilter = packageFilter;
    }

    public QFilter getBidDocFilter() {
        return bidDocFilter;
    }

    public void setBidDocFilter(QFilter biddocFilter) {
        this.bidDocFilter = biddocFilter;
    }

    public QFilter getPurlistFilter() {
        return purlistFilter;
    }

    public void setPurlistFilter(QFilter purlistFilter) {
        this.purlistFilter = purlistFilter;
    }

    public boolean isSucced() {
        return isSucced;
    }

    public void setSucced(boolean isSucced) {
        this.isSucced = isSucced;
    }

    public StringBuilder getMessage() {
        return message;
    }

    /**
     * The first message replaces the empty builder; each later one is appended after a newline.
     * For example, "a" then "b" gives "a\nb". getMessage returns this live builder, so anything
     * written through it also counts.
     */
    public void setMessage(String message) {
        if (this.message == null || this.message.length() == 0) {
            this.message = new StringBuilder(message);
        } else {
            this.message.append('\n').append(message);
        }
    }

    /**
     * When the current message is empty this keeps the caller's builder object itself, so later
     * appends also change the caller's builder; otherwise the argument's text is appended after a
     * newline.
     */
    public void setMessage(StringBuilder message) {
        if (this.message == null || this.message.length() == 0) {
            this.message = message;
        } else {
            this.message.append('\n').append(message);
        }
    }

    /**
     * Fills "succed" and "message" only on the first call, while the map is empty. The flag is
     * stored as a value at that moment, so a later setSucced(false) is not reflected. The message
     * entry is the builder object itself, so later appends to that same builder do show. A map
     * supplied through setResultMap that already has entries gets no defaults.
     */
    public Map<String, Object> getResultMap() {
        if (resultMap.size() == 0) {
            resultMap.put("succed", isSucced());
            resultMap.put("message", getMessage());
        }
        return resultMap;
    }

    public void setResultMap(Map<String, Object> resultMap) {
        this.resultMap = resultMap;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public DynamicObject getRow() {
        return row;
    }

    public void setRow(DynamicObject row) {
        this.row = row;
    }

    public List<Long> getTecList() {
        return tecList;
    }

    public void setTecList(List<Long> tecList) {
        this.tecList = tecList;
    }

    public List<Long> getBizList() {
        return bizList;
    }

    public void setBizList(List<Long> bizList) {
        this.bizList = bizList;
    }

    public List<Long> getAptList() {
        return aptList;
    }

    public void setAptList(List<Long> aptList) {
        this.aptList = aptList;
    }

    public StringBuilder getSb() {
        return sb;
    }

    public void setSb(StringBuilder sb) {
        this.sb = sb;
    }

    public DynamicObject[] getPackageObjs() {
        return packageObjs;
    }

    public void setPackageObjs(DynamicObject[] packageObjs) {
        this.packageObjs = packageObjs;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public List<Long> getSupList() {
        return supList;
    }
    
    public void setSupList(List<Long> supList) {
        this.supList = supList;
    }

    public boolean isOpenBySupplier() {
        return isOpenBySupplier;
    }

    public void setOpenBySupplier(boolean isOpenBySupplier) {
        this.isOpenBySupplier = isOpenBySupplier;
    }

    public boolean isHideSupplierName() {
        return isHideSupplierName;
    }

    public void setHideSupplierName(boolean isHideSupplierName) {
        this.isHideSupplierName = isHideSupplierName;
    }

    public List<DynamicObject> getSelectedRowDatas() {
        return selectedRowDatas;
    }
    
    public void setSelectedRowDatas(List<DynamicObject> selectedRowDatas) {
        this.selectedRowDatas = selectedRowDatas;
    }
}
