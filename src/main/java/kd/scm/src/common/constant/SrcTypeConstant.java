/*
 * Holds the keys for bill-type fields. Each sub key equals PREFIX_SUB plus its main key, for
 * example "sub" + "entrynode" gives "subentrynode".
 */
package kd.scm.src.common.constant;

/**
 * 单据类型常量
 */
public class SrcTypeConstant {
        public final static String BIZOBJECT = "bizobject";   //主实体
        public final static String SUBBIZOBJECT = "subbizobject";   //子实体
        public final static String PREFIX_SUB = "sub";   //下级单据标识
        public final static String TEMPLATE = "template";   //单据模板
        public final static String ENTRY_NODE = "entrynode";   //单据分录
        public final static String SUBTEMPLATE = "subtemplate";   //下级单据模板
        public final static String SUBENTRY_NODE = "subentrynode";   //下级单据分录

}
