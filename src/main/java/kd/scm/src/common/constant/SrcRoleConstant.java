/*
 * Lists the string keys for permission flags. Seven start with "is", and OVERTIME_RULE uses
 * "overtimerule" for the extension-support right. All values are inlined compile-time constants.
 */
package kd.scm.src.common.constant;

public class SrcRoleConstant {
    public final static String IS_POWER = "ispower";  //审批权
    public final static String IS_SCENE = "isscene";  //确认场景权
    public final static String IS_ATTACH = "isattach";  //上下附件权
 	public final static String IS_SCORER = "isscorer";  //评分人权限
    public final static String IS_VETOPOWER = "isvetopower";  //确认否决权
    public final static String IS_PRIVILIGE = "isprivilige";  //转包权
    public final static String OVERTIME_RULE = "overtimerule";  //延期支持权
    public final static String IS_SCORER_OPINION = "isscoreropinion";  //问询评分人权
    
}
