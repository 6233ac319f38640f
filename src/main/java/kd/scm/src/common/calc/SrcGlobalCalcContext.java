/*
 * Holds the state shared by every calculator of one run: flags for steps that must happen only
 * once, a success flag, an accumulated message, a custom key-value map and an int setting that
 * starts at -1.
 */
package kd.scm.src.common.calc;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局上下文
 */
public class SrcGlobalCalcContext {
    private boolean isHandleTmpSup;

    private boolean isHandleDiscardSup;

    private boolean isCalcLocalAmt;

    private boolean isHandleQuoteTime;
    /**
     * Unlike the boolean flags, this field starts at -1 rather than at the type's default value.
     */
    private int isAllowSynthCalc = -1;

    /**
     * Starts true, so a run counts as successful until a step sets it false.
     */
    private boolean isSucced = true;

    private StringBuilder message = new StringBuilder();

    private boolean isTempCalculate;
    /**
     * 是否在处理定标-交货期为分值计算方式所占权重为0%
     */
    private boolean isHandleDeliverTime;

    public boolean isHandleDeliverTime() {
        return isHandleDeliverTime;
    }

    public void setHandleDeliverTime(boolean handleDeliverTime) {
        isHandleDeliverTime = handleDeliverTime;
    }

    public boolean isHandleTmpSup() {
        return isHandleTmpSup;
    }

    public void setHandleTmpSup(boolean handleTmpSup) {
        isHandleTmpSup = handleTmpSup;
    }

    public boolean isHandleDiscardSup() {
        return isHandleDiscardSup;
    }

    public void setHandleDiscardSup(boolean handleDiscardSup) {
        isHandleDiscardSup = handleDiscardSup;
    }

    public boolean isCalcLocalAmt() {
        return isCalcLocalAmt;
    }

    public void setCalcLocalAmt(boolean calcLocalAmt) {
        isCalcLocalAmt = calcLocalAmt;
    }

    public boolean isHandleQuoteTime() {
        return isHandleQuoteTime;
    }

    public void setHandleQuoteTime(boolean handleQuoteTime) {
        isHandleQuoteTime = handleQuoteTime;
    }

    /**
     * Starts as an empty map; the setter replaces the reference rather than copying the map.
     */
    private Map<String, Object> customMap = new HashMap<>(8);

    public Map<String, Object> getCustomMap() {
        return customMap;
    }

    public void setCustomMap(Map<String, Object> customMap) {
        this.customMap = customMap;
    }

    public int getIsAllowSynthCalc() {
        return isAllowSynthCalc;
    }

    public void setIsAllowSynthCalc(int isAllowSynthCalc) {
        this.isAllowSynthCalc = isAllowSynthCalc;
    }

    public StringBuilder getMessage() {

        return message;
    }

    /**
     * An empty message is replaced; otherwise the new text follows a newline, so "a" then "b"
     * gives "a\nb".
     */
    public void setMessage(String message) {

        if (this.message == null || this.message.length() == 0) {

            this.message = new StringBuilder(message);
        } else {
            this.message.append('\n').append(message);
        }
    }

    /**
     * When the message is empty, the given builder itself is kept, so later appends made here also
     * change the caller's builder, and the caller's appends change this one.
     */
    public void setMessage(StringBuilder message) {

        if (this.message == null || this.message.length() == 0) {

            this.message = message;
        } else {
            this.message.append('\n').append(message);
        }
    }

    public boolean isSucced() {
        return isSucced;
    }

    public void setSucced(boolean succed) {
        isSucced = succed;
    }

    public boolean isTempCalculate() {
        return isTempCalculate;
    }

    public void setTempCalculate(boolean isTempCalculate) {
        this.isTempCalculate = isTempCalculate;
    }
}
