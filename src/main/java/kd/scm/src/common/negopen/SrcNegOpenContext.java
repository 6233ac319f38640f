/*
 * Mutable data bag that is passed through every negotiation plugin of one action.
 * SrcNegOpenFacade.createContext sets the bill, project, project id, turns, negotiation type and
 * offline flag. The collections start empty and are left for the registered plugins to fill and
 * read. Getters return the live collections, so plugins add to them in place. Validation steps
 * report their results through setMessage and setSucced.
 */
package kd.scm.src.common.negopen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * The facade builds a new instance for each call, so nothing here carries over between bills or
 * actions.
 */
public class SrcNegOpenContext {
    //ng. negbill
    private DynamicObject negBillObj;
    //ng. project
    private DynamicObject projectObj;
    // ng.project.id
    private long projectId;
    //轮次
    private String turns;
    //议价方式
    private String negotiateType;
    //线下议价方式
    private boolean isOffline = false;
    // 报价单
    private DynamicObject[] quotebillObjs;
    //供应商ids
    private Set<Long> supplierIds = new HashSet<>();
    // 询价采购清单ids
    private Set<Long> purlistIds = new HashSet<>();
    // 议价清单分录
    private Set<Long> negEntryIds = new HashSet<>();
    // 供应商和采购清单拼组
    private Set<String> supplier_purlistSet = new HashSet<>();

    //报价单明细单据头数据，开标小清单数据
    private DynamicObjectCollection negEntryRows = new DynamicObjectCollection();

    // K:供应商id+采购清单id；V:报价单数据包
    private Map<String, DynamicObject> compKey_compObjMap = new HashMap<>();
    // 报价单供应商id+采购清单id
    private String compKey;

    // K:议价清单id; V:报价单明细对象
    private Map<String, DynamicObject> negId_quoteEntryMap = new HashMap<>();

    //K:供应商id+采购清单id; 配置中的值
    private Map<String, List<String>> compKey_compConfigMap = new HashMap<>();

    //校验失败时的提示
    private StringBuilder message;
    //校验结果
    private boolean isSucced = true;

    /**
     * Holds the bill reloaded by createContext, not the object the caller passed in.
     */
    public DynamicObject getNegBillObj() {
        return negBillObj;
    }

    public void setNegBillObj(DynamicObject negBillObj) {
        this.negBillObj = negBillObj;
    }

    public DynamicObject getProjectObj() {
        return projectObj;
    }

    public void setProjectObj(DynamicObject projectObj) {
        this.projectObj = projectObj;
    }

    /**
     * Primary key of the project; it is 0 until set.
     */
    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getTurns() {
        return turns;
    }

    public void setTurns(String turns) {
        this.turns = turns;
    }

    public String getNegotiateType() {
        return negotiateType;
    }

    public void setNegotiateType(String negotiateType) {
        this.negotiateType = negotiateType;
    }

    /**
     * createContext sets this to true for the offline negotiation types, and
     * SrcNegOpenFacade.negDetailsHandle creates negotiation details only when it is true.
     */
    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    /**
     * Null until some plugin sets it, because unlike the collections this field has no empty
     * default.
     */
    public DynamicObject[] getQuotebillObjs() {
        return quotebillObjs;
    }

    public void setQuotebillObjs(DynamicObject[] quotebillObjs) {
        this.quotebillObjs = quotebillObjs;
    }

    /**
     * Returns the live set, not a copy, so callers can add ids to it directly; the setter replaces
     * the whole set.
     */
    public Set<Long> getSupplierIds() {
        return supplierIds;
    }

    public void setSupplierIds(Set<Long> supplierIds) {
        this.supplierIds = supplierIds;
    }

    public Set<Long> getPurlistIds() {
        return purlistIds;
    }

    public void setPurlistIds(Set<Long> purlistIds) {
        this.purlistIds = purlistIds;
    }

    public Set<Long> getNegEntryIds() {
        return negEntryIds;
    }

    public void setNegEntryIds(Set<Long> negEntryIds) {
        this.negEntryIds = negEntryIds;
    }

    public Set<String> getSupplier_purlistSet() {
        return supplier_purlistSet;
    }

    public void setSupplier_purlistSet(Set<String> supplier_purlistSet) {
        this.supplier_purlistSet = supplier_purlistSet;
    }

    public DynamicObjectCollection getNegEntryRows() {
        return negEntryRows;
    }

    public void setNegEntryRows(DynamicObjectCollection negEntryRows) {
        this.negEntryRows = negEntryRows;
    }

    /**
     * Keys join a supplier id and a purchase list id; putting a second value under the same key
     * replaces the first.
     */
    public Map<String, DynamicObject> getCompKey_compObjMap() {
        return compKey_compObjMap;
    }

    public void setCompKey_compObjMap(Map<String, DynamicObject> compKey_compObjMap) {
        this.compKey_compObjMap = compKey_compObjMap;
    }

    public String getCompKey() {
        return compKey;
    }

    public void setCompKey(String compKey) {
        this.compKey = compKey;
    }

    public Map<String, DynamicObject> getNegId_quoteEntryMap() {
        return negId_quoteEntryMap;
    }

    public void setNegId_quoteEntryMap(Map<String, DynamicObject> negId_quoteEntryMap) {
        this.negId_quoteEntryMap = negId_quoteEntryMap;
    }

    public Map<String, List<String>> getCompKey_compConfigMap() {
        return compKey_compConfigMap;
    }

    public void setCompKey_compConfigMap(Map<String, List<String>> compKey_compConfigMap) {
        this.compKey_compConfigMap = compKey_compConfigMap;
    }

    /**
     * Null until the first setMessage call.
     */
    public StringBuilder getMessage() {
        return message;
    }

    /**
     * Starts a new builder when none exists or the current one is empty; otherwise it appends a
     * newline and then the text. Example: setMessage("a") then setMessage("b") leaves "a\nb". A
     * null argument on the first call makes the StringBuilder constructor throw
     * NullPointerException; on a later call it appends the text "null".
     */
    public void setMessage(String message) {
        if (this.message == null || this.message.length() == 0) {
            this.message = new StringBuilder(message);
        } else {
            this.message.append('\n').append(message);
        }
    }

    /**
     * Adopts the given builder itself when the current message is null or empty, so later appends
     * also change the caller's builder; otherwise it appends the builder's text after a newline.
     */
    public void setMessage(StringBuilder message) {
        if (this.message == null || this.message.length() == 0) {
            this.message = message;
        } else {
            this.message.append('\n').append(message);
        }
    }

    /**
     * Defaults to true; a validation step sets it to false to mark failure, and nothing in this
     * class sets it back.
     */
    public boolean isSucced() {
        return isSucced;
    }

    public void setSucced(boolean isSucced) {
        this.isSucced = isSucced;
    }
}
