/*
 * Collects the field, entry and operation keys of the award decision form. These cover the header,
 * the supplier view of the award summary, the subject entry with its second-stage sub entry, the
 * signing and contract figures, and the project-end and submit operations. Several keys name
 * similar but separate fields: amount, taxamount, sumamount, signamount and contractamount are
 * five different keys. Each must be picked by the exact field it stands for.
 */
package kd.scm.src.common.constant;

/**
 * 定标
 */
public class SrcDecisionConstant {

    /**
     * 主记录 ID
     */
    public final static String ID = "id";

    /**
     * 寻源项目名称
     */
    public final static String NAME = "bidname";

    /**
     * 供应商
     */
    public final static String SUPPLIER = "supplier";
    /**
     * 中标情况中-供应商视图
     */
    public final static String PROJECT = "project";
    /**
     * 金额
     */
    public final static String AMOUNT = "amount";

    /**
     * 含税金额
     */
    public final static String TAXAMOUNT = "taxamount";
    /**
     * 中标情况中-供应商视图-金额合计
     */
    public final static String SUMAMOUNT = "sumamount";
    /**
     * 中标情况中-供应商视图-含税金额合计
     */
    public final static String SUMTAXAMOUNT = "sumtaxamount";

    /**
     * 折扣率
     */
    public final static String RATIO= "ratio";

    /**
     * 来源项目
     */
    public final static String SOURCE = "source";

    /**
     * 包名称
     */
    public final static String PACKAGE = "package";
    /**
     *币种
     */
    public final static String CURRENCY = "currency";

    /**
     * 中标情况中-供应商视图-中标数量
     */
    public final static String QTY = "qty";
    /**
     * 含税单价
     */
    public final static String TAXPRICE = "taxprice";
    /**
     * 中标情况中-供应商视图-未税单价
     */
    public final static String PRICE = "price";

    /**
     * 结果是否有效
     */
    public final static String RESULT = "result";

    /**
     * 父ID信息
     */
    public final static String PARENTID = "parentid";

    /**
     * 预占中标折扣率
     */
    public final static String ORDERTATIO = "orderratio";

    /**
     * 税率
     */
    public final static String TAXRATE = "taxrate";

    /**
     * 采购清单明细
     */
    public final static String PURDETAIL = "purlistdetail";

    /**
     * 单位
     */
    public final static String UNIT = "unit";

    /**
     * 单据 状态
     */
    public final static String BILLSTATUS = "billstatus";

    /**
     * 加权分
     */
    public final static String SCORE = "score";

    /**
     * 入围供应商
     */
    public final static String SUPPLIERENTRY = "entrysupplier";

    /**
     * 标的列表
     */
    public final static String ENTRYENTITY = "entryentity";
    /**
     * Same 'contracttype' key that SrcDemandChangeConstant uses for the pre-change contract type.
     */
    public final static String CONTRACT_TYPE = "contracttype";
    /**
     *子标的列表 定标第二阶段
     */
    public final static String SUB_ENTRY_ENTITY = "subentryentity";
    /**
     * Signing rate key, separate from RATIO ('ratio') and ORDERTATIO ('orderratio'), so the three
     * rate fields are read and written on their own.
     */
    public final static String SIGN_RATE = "signrate";
    /**
     * Same 'signsupplier' key as SIGN_SUPPLIER in SrcDemandChangeConstant.
     */
    public final static String SIGN_SUPPLIER = "signsupplier";
    public final static String BILL_NO = "billno";
    /**
     * Signing and contract amounts each come as a net key and a tax-included key, in parallel with
     * AMOUNT and TAXAMOUNT above.
     */
    public final static String SIGN_AMOUNT = "signamount";
    public final static String SIGN_TAX_AMOUNT = "signtaxamount";
    public final static String CONTRACT_AMOUNT = "contractamount";
    public final static String CONTRACT_TAX_AMOUNT = "contracttaxamount";
    /**
     * 定标下推到供应商全流程
     */
    public final static String SUBMITECP = "submitecp";

    /**
     * 审批类型
     */
    public final static String APPROVALTYPE = "approvaltype";

    /***
     * 供应商附件
     */public final static String SIGNSUPPLIER_ATTACH = "signsupplierattach";

    /*** 项目结束*/
    public final static String BAR_PROJECTOVER = "bar_projectover";

    /*** 项目结束*/
    public final static String PROJECTOVER = "projectover";

    /*** 是否编辑过*/
    public final static String ISEDITED = "isedited";
}
