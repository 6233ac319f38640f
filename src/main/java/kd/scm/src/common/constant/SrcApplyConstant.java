/*
 * Holds the string keys for buttons, callbacks, fields and operations of the sourcing application
 * form, so code can refer to them by constant instead of by literal. Button and callback keys come
 * first, then the header and entry field keys, and the operation keys come last. Each value has to
 * equal the key the form defines, because fields are read by that exact string, as
 * getString("openstatus") shows in the component services. Several quantity, purchaser and entry
 * keys have similar names but point to different fields.
 */
package kd.scm.src.common.constant;

/**
 *  寻源申请单业务过程常量
 */
public class SrcApplyConstant {
    /**
     * 按钮事件-推送
     */
    public static final String TBL_PUSH = "tblpush";
    /**
     * 按钮事件-需求终止
     */
    public static final String BAR_REQ_STOP = "reqstop";
    /**
     * 按钮事件-取消提交
     */
    public static final String BAR_UNSUBMIT = "unsubmit";
    /**
     * 按钮事件-生成采购申请单
     */
    public static final String BAR_CREATE_PR = "createpr";
    /**
     * 按钮事件-需求确认
     */
    public static final String TBL_CONFIRM = "tblconfirm";
    /**
     * 按钮事件-需求授权
     */
    public static final String TBL_AUTHORIZE = "tblauthorize";
    /**
     * 按钮事件-需求确认回调
     */
    public static final String CONFIRM_CALLBACK = "confirmcallback";
    /**
     * 按钮事件-需求授权回调
     */
    public static final String AUTHORIZE_CALLBACK = "authorizecallback";
    /**
     * 需求数量(实际为拆分数量字段)
     */
    public static final String QTY = "qty";
    /**
     * 申请数量,拆分的总数量
     */
    public static final String REQQTY = "reqqty";
    /**
     * 需求数量（已拆分数量）
     */
    public static final String REQQTY2 = "reqqty2";
    /**
     * 基本单位
     */
    public static final String UNIT = "unit";

    /**
     * 品类
     */
    public static final String TYPE = "type";
    /**
     * 标题
     */
    public static final String TITLE = "title";
    /**
     * 是否拆单
     */
    public static final String SPLIT = "split";
    /**
     * 是否转为采购申请单
     */
    public static final String TRANS = "trans";
    /**
     * 申请金额（最高限价）
     */
    public static final String AMOUNT = "amount";
    /**
     * 采购员
     */
    public static final String SCORER = "scorer";

    /**
     * 采购组织
     */
    public static final String PURORG = "purorg";

    /**
     * Key 'srcqty' stays apart from qty, reqqty, reqqty2 and demandqty; each is its own field, so
     * use the one the target form defines.
     */
    public static final String SRC_QTY = "srcqty";

    /**
     * Key 'srcdate', separate from BILL_DATE ('billdate') and ARRIVE_DATE ('arrivedate').
     */
    public static final String SRC_DATE = "srcdate";

    /**
     * 物料分类
     */
    public static final String CATEGORY = "category";

    /**
     * 物料
     */
    public static final String MATERIAL = "material";

    /**
     * 含税单价
     */
    public static final String TAX_PRICE = "taxprice";
    /**
     * 序号
     */
    public static final String ORDER_NUB = "ordernub";
    /**
     * IO号
     */
    public static final String IO_NUMBER = "ionumber";
    /**
     * 是否年框
     */
    public static final String IS_ANNUAL = "isannual";
    /**
     * 源单号
     */
    public static final String SOURCE_NO = "sourceno";
    /**
     * 需求种类
     */
    public static final String REQ_CLASS = "reqclass";
    /**
     * 单据日期
     */
    public static final String BILL_DATE = "billdate";
    /**
     * 申请人对应采购员
     */
    public static final String PURCHASER = "purchaser";
    /**
     * 申请人
     */
    public static final String APPLY_USER = "applyuser";
    /**
     * SRM行号
     */
    public static final String SRM_LINENO = "srmlineno";

    /**
     * 是否项目物料
     */
    public static final String IS_PROJECT = "isproject";

    /**
     * 是否特权物料
     */
    public static final String IS_SPECIAL = "isspecial";

    /**
     * 寻源来源
     */
    public static final String SRC_SOURCE = "srcsource";

    /**
     * 含税金额
     */
    public static final String TAX_AMOUNT = "taxamount";

    /***
     * 采购员
     */
    public static final String PURCHASERS = "purchasers";

    /***
     * 是否清货
     */
    public static final String IS_SELL_OFF = "isselloff";
    /***
     * 采购负责人对应评分组
     */
    public static final String AUTHSCORER = "authscorer";
    /**
     * 需求部门
     */
    public static final String DEPARTMENT = "department";
    /**
     * 供应商编号
     */
    public static final String SUPPLIER_NO = "supplierno";
    
    /**
     * LINE_NUMBER and CONTRACT_NO have the same values as the constants of the same names in
     * SrcDemandChangeConstant, so both classes point to the 'linenumber' and 'contractno' keys.
     */
    public static final String LINE_NUMBER = "linenumber";
    public static final String CONTRACT_NO = "contractno";
    public static final String ARRIVE_DATE = "arrivedate";
    public static final String BIG_IN_SMALL = "biginsmall";
    /**
     * Holds the same 'entryentity' key as ENTRY_ENTITY below, so either constant reaches the same
     * entry.
     */
    public static final String ENTRYENTITY = "entryentity";
    
    /**
     * 子单据体
     */
    public static final String ENTRY_ENTITY = "entryentity";

    public static final String YEAR_COMMMENT = "yearcomment";
    /**
     * 采购申请单状态
     */
    public static final String PR_BILLSTATUS = "prbillstatus";
    /**
     * 需求状态
     */
    public static final String DEMAND_STATUS = "demandstatus";
    /**
     * 物料名称
     */
    public static final String MATERIAL_NAME = "materialname";
    /**
     * The contract line key and the SRM contract number key are separate from CONTRACT_NO
     * ('contractno').
     */
    public static final String CONTRACT_LINE = "contractline";
    public static final String SRM_CONTRACTNO = "srmcontractno";
    /**
     * 物料型号
     */
    public static final String MATERIAL_MODEL = "materialmodel";
    /**
     * 物料组
     */
    public static final String MATERIAL_GROUP = "materialgroup";
    /**
     * 行项目费用归集方式
     */
    public static final String COST_ATTRIBUTION = "costattribution";

    /**
     * 标记分配到当前处理人
     */
    public static final String ASSIGNE_USEROPERATION = "assigneuseroperation";

    /**
     * 匹配符合条件的框架协议操作符标识
     */
    public static final String MATCH_CONTRACT_DO_OPERATE = "matchcontractdooperate";

    /**
     * 需求数量(申请单)
     */
    public static final String DEMANDQTY = "demandqty";
}
