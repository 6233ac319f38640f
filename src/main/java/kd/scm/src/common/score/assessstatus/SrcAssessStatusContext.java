/*
 * Mutable holder passed to the assessment-status handlers. It carries the project and package ids,
 * the package and scorer-task records, and flags that the handlers read and set. The shown
 * handlers edit the package object, mark it as changed, lower the package count, and record that a
 * notification was sent. Because they share one instance, each handler sees the flags set by the
 * handlers before it, and the caller sees all of them afterwards. Apart from plain accessors, the
 * only logic is the decrement.
 */
package kd.scm.src.common.score.assessstatus;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcAssessStatusContext {
    
    // 项目id
    private long projectId;
    
    // 包件id
    private long packageId;
    
    // 包件数量
    private int packageNum;
    
    // 该项目所有包件信息
    private DynamicObject[] packageObjs;
    
    // 当前包件信息
    private DynamicObject packageObj;
    
    // 包件信息列表
    private List<DynamicObject> packageList = new ArrayList<DynamicObject>();
    
    // 打分人信息列表
    private List<DynamicObject> scorertaskList = new ArrayList<DynamicObject>();
    
    // 打分人信息
    private DynamicObject scorertaskObj;
    
    // 包件是否被修改
    private boolean isPackageChanged =  false;
    
    // 是否是审核打分
    private boolean isAuditScore;
    
    // 打分分析的上下文信息
    private SrcScoreContext scoreContext;

    /**
     * Set once a handler sends an all-scored notification. Each shown handler checks it first, so
     * handlers that share this context send at most one notification between them.
     */
    private boolean isSendMessage;

    private boolean isFinishScore;

    /**
     * Operation key. The shown handlers send notifications only when it equals "scoresubmit", so
     * leaving it null stops all sending.
     */
    private String opKey;

    public boolean isSendMessage() {
        return isSendMessage;
    }

    public void setSendMessage(boolean sendMessage) {
        isSendMessage = sendMessage;
    }

    public boolean isFinishScore() {
        return isFinishScore;
    }

    public void setFinishScore(boolean finishScore) {
        isFinishScore = finishScore;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public long getProjectId() {
        return projectId;
    }

    /**
     * Together with the package id, this is passed to the score queries that decide whether all
     * indexes are scored.
     */
    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public int getPackageNum() {
        return packageNum;
    }

    public void setPackageNum(int packageNum) {
        this.packageNum = packageNum;
    }

    /**
     * Has no lower bound, so the count goes negative if this is called more times than the
     * starting value. The technical handler calls it each time it marks a package as reviewed.
     */
    public void subPackageNum() {
        this.packageNum -= 1;
    }

    public DynamicObject[] getPackageObjs() {
        return packageObjs;
    }

    public void setPackageObjs(DynamicObject[] packageObjs) {
        this.packageObjs = packageObjs;
    }

    public DynamicObject getPackageObj() {
        return packageObj;
    }

    /**
     * Handlers write the review flags and dates straight into this object, so it must be set
     * before any handler runs.
     */
    public void setPackageObj(DynamicObject packageObj) {
        this.packageObj = packageObj;
    }

    public List<DynamicObject> getScorertaskList() {
        return scorertaskList;
    }

    /**
     * Replaces the list reference, so passing null makes the getter return null instead of the
     * empty default list.
     */
    public void setScorertaskList(List<DynamicObject> scorertaskList) {
        this.scorertaskList = scorertaskList;
    }

    public List<DynamicObject> getPackageList() {
        return packageList;
    }

    /**
     * Replaces the list reference as well; the initial empty list is used only when this is never
     * called.
     */
    public void setPackageList(List<DynamicObject> packageList) {
        this.packageList = packageList;
    }

    public DynamicObject getScorertaskObj() {
        return scorertaskObj;
    }

    /**
     * The technical handler builds its index filter from this object, so it should be set before
     * that handler runs.
     */
    public void setScorertaskObj(DynamicObject scorertaskObj) {
        this.scorertaskObj = scorertaskObj;
    }

    public boolean isPackageChanged() {
        return isPackageChanged;
    }

    /**
     * Handlers set this to true after editing the package object, so the caller can tell the
     * package has unsaved edits.
     */
    public void setPackageChanged(boolean isPackageChanged) {
        this.isPackageChanged = isPackageChanged;
    }

    public boolean isAuditScore() {
        return isAuditScore;
    }

    public void setAuditScore(boolean isAuditScore) {
        this.isAuditScore = isAuditScore;
    }

    public SrcScoreContext getScoreContext() {
        return scoreContext;
    }

    public void setScoreContext(SrcScoreContext scoreContext) {
        this.scoreContext = scoreContext;
    }
    
}
