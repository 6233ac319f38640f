/*
 * Maps direct-purchase bill fields to string keys that the compiler inlines into callers;
 * PACKFILETYPE, BIDATTACH, ATTACHENTRY and PACKFILENAME cover the bid-letter and commercial file
 * templates.
 */
package kd.scm.src.common.constant;

/**
 * @Description: 直接采购类
 */

public class SrcDirectPurConstant {
    public final static String BILLNO = "billno";  //业务单号
    public final static String PURTYPE = "purtype";  //采购方式
    public final static String PACKFILETYPE = "packfiletype";  //投标函文件范本
    public final static String BIDATTACH = "bidattach";  //商务文件模板
    public final static String ATTACHENTRY = "attachentry";  //商务文件范本
    public final static String PACKFILENAME = "packfilename";  //商务文件模板名
    public final static String EXPECTPRICE = "expectprice";  //预期金额
    public final static String SUPPLIERTYPE = "suppliertype";  //供应商类别
}
