package kd.scm.src.common.constant;

/**
 * 寻源-竞价
 */
public class SrcCompareNetConstant {

    /**
     * 单据编号
     */
    public final static String BILLNO = "billno";

    /**
     * 附件类型
     */
    public final static String PACKFILETYPE = "packfiletype";

    /**
     * 竞价附件
     */
    public final static String BIDATTACH = "bidattach";

    /**
     * 附件分类
     */
    public final static String ATTACHENTRY = "attachentry";

    /**
     * 附件名称
     */
    public final static String PACKFILENAME = "packfilename";

    /**
     * 预期价格
     */
    public final static String EXPECTPRICE = "expectprice";
}
