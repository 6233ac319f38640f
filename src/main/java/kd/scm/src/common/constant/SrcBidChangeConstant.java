/*
 * Entry and field keys for change configuration; as interface fields they are implicitly public
 * static final.
 */
package kd.scm.src.common.constant;

/**
 * 寻源：变更
 */
public interface SrcBidChangeConstant {
    String VALIDATEENTRY = "validateentry";
    String CONDITION = "condition";
    String PLUGIN = "plugin";
    String HANDLEENTRY = "handleentry";
    String HANDLER = "handler";
    String LOGENTRY = "logentry";
    String CHGCONTENT = "chgcontent";
}
