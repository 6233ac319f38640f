/*
 * Keeps the string keys for template fields and two operation flags. SAVE has no label, and
 * TEMPLATE holds the same "template" value as SrcTypeConstant.TEMPLATE.
 */
package kd.scm.src.common.constant;

/**
 * @Description: 单据模板常量
 */

public class SrcTemplateConstant {
    public final static String TEMPLATE = "template";  //单据模板
    public final static String COMPENTRY = "compentry";  //模板分录
    public final static String COMPONENT = "component";  //组件
    public final static String NUMBER = "number";   //编码
    public final static String PARENTID = "parentid";  //父级ID
    public final static String TABPAGEAP = "tabpageap";  //Tabpage组件
    public final static String SUBMIT = "submit";   //实时调用标识
    public final static String SAVE = "save";

}
