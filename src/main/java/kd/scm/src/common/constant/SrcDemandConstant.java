/*
 * Holds the string keys the demand bill uses for its fields, entries, operations and page flags.
 * Each is a public static final String set from a literal, so the Java compiler copies the value
 * into every class that reads it, and a changed value takes effect only after those callers are
 * rebuilt. The class has no state or methods. Several keys share a Chinese label but differ in
 * value, so callers must choose by key rather than by label.
 */
package kd.scm.src.common.constant;

/**
 * @Description: 需求常量
 */
public class SrcDemandConstant {
    public final static String QTY = "qty";  //需求数量
    public final static String QTY2 = "qty2";  //辅助数量
    public final static String UNIT = "unit";  //计量单位
    public final static String UNIT2= "unit2";  //辅计量单位
    public final static String TITLE = "title";  //标题
    /**
     * "entry" is a different key from ENTRYENTITY ("entryentity") and ENTRYENTITY_YEAR
     * ("entryentityyear"), although the comments on all three describe entries.
     */
    public final static String ENTRY = "entry";  //分录
    public final static String LEVEL = "level";  //需求级别
    public final static String PURORG = "purorg";  //需求采购组织
    public final static String AMOUNT = "amount";  //含税金额
    /**
     * Shares its label with REQSOURCE, but the values differ ("source" versus "srcsource"), so the
     * two cannot be swapped.
     */
    public final static String SOURCE = "source";  //需求来源
    public final static String REGION = "region";  //币种本位币
    public final static String BILL_NO = "billno";  //需求单号
    /**
     * Has the same label as TAXAMOUNT1 yet maps to "amount1", while TAXAMOUNT1 maps to
     * "taxamount1".
     */
    public final static String AMOUNT1 = "amount1"; //含税总价
    public final static String WINRULE = "winrule";  //定标规则
    public final static String APPLYNO = "applyno";  //物料申请表号
    public final static String REQ_QTY2 = "reqqty2";  //辅助数量(需求分录)
    public final static String REQTYPE1 = "reqtype1";  //定标方式
    public final static String CATEGORY = "category";  //需求分类
    public final static String MATERIAL = "material";  //物料编码
    public final static String CURRENCY = "currency";  //含税单价货币编码
    public final static String DECISION = "decision";  //定标策略
    /**
     * PURCHASE_TYPE carries the same label with the value "purchasetype", so a read with one key
     * will not see data stored under the other.
     */
    public final static String PURTYPE1 = "purtype1";  //采购方式
    public final static String BIDERQTY = "biderqty";  //供应商下限
    public final static String WINERQTY = "winerqty";  //供应商上限
    public final static String TALKRULE = "talkrule";  //谈判规则
    public final static String SKILLPER = "skillper";  //谈判人
    /**
     * The constant name starts with REQ, but the value is "srcmonth", so code that builds a key
     * from the constant name would not find this field.
     */
    public final static String REQMONTH = "srcmonth";  //需求月份
    public final static String BILL_DATE = "billdate";  //单据日期
    public final static String IS_ANNUAL = "isannual";  //是否年度预占
    public final static String INDICATE1 = "indicate1";  //技术指标
    public final static String MATERIAL1 = "material1";  //物料
    public final static String DECSTATUS = "decstatus";  //是否需要决策人
    public final static String TAXAMOUNT = "taxamount";  //税额
    /**
     * The value is "srcsource", not "reqsource", and it is a separate key from SOURCE, SRC_SOURCE1
     * and REQ_SOURCE11.
     */
    public final static String REQSOURCE = "srcsource";  //需求来源
    public final static String ASSOCIATE = "associate";  //关联货源
    public final static String CATEGORY1 = "category1";  //物料分类
    public final static String ORDERRULE = "orderrule";  //采购规则
    public final static String CATEGORY3 = "category3";  //物料类别名称
    public final static String COMPREPER = "compreper";  //评审人名称
    public final static String QUOTERULE = "quoterule";  //报价规则
    public final static String APPLYNO11 = "applyno11";  //物料申请项号
    /**
     * SPECIAL_PUR has the same label but the value "specialpur"; the two are different fields.
     */
    public final static String ISSPECIAL = "isspecial";  //是否特殊购销
    public final static String CATEGORY2 = "category2";  //物料类别编号
    public final static String TAX_PRICE1 = "taxprice1";  //除外价格
    public final static String IS_PROJECT = "isproject";  //是否专项需求
    public final static String NOT_REASON = "notreason";  //未决策原因
    public final static String TAXAMOUNT1 = "taxamount1";  //含税总价
    public final static String TAXAMOUNT2 = "taxamount2";  //税额总额
    public final static String IS_SELL_OFF = "isselloff";  //是否清货售卖
    public final static String SOLEREASON= "solereason";  //唯一来源原因
    public final static String SRC_EMOTION= "srcemotion";  //是否应急原因
    public final static String BILL_STATUS= "billstatus";  //单据状态
    public final static String ARRIVE_DATE = "arrivedate";  //到货日期
    public final static String SPECIAL_PUR = "specialpur";  //是否特殊购销
    /**
     * The name begins with SRC while the value begins with req ("reqsource1"), the reverse of
     * REQSOURCE; REQ_SOURCE11 adds one more digit for the detail view.
     */
    public final static String SRC_SOURCE1 = "reqsource1";  //需求来来源
    public final static String YEAR_SWITCH = "yearswitch";  //是否按月份分摊
    public final static String DELETEENTRY = "deleteentry";  //分录删除标识
    public final static String ENTRYENTITY = "entryentity";  // 分录标识
    public final static String ENTRYSTATUS = "entrystatus";  //行状态
    public final static String PURDECISION = "purdecision";  //采购策略
    public final static String DISCARDRULE = "discardrule";  //废标规则
    public final static String COMPARERULE = "comparerule";  //比较规则
    public final static String BUSINESSPER = "businessper";  //商务人
    public final static String REQ_SOURCE11 = "reqsource11";  //需求来源(详情)
    public final static String OTHER_REASON = "otherreason";  //其他特殊原因
    /**
     * The suffix 1 marks the detail copy of YEAR_SWITCH; the same suffix pattern separates
     * ENTRY_STATUS1 from ENTRY_STATUS11 and LINE_NUMBER1 from LINE_NUMBER11 for the detail and
     * list views.
     */
    public final static String YEAR_SWITCH1 = "yearswitch1";  //是否按月份分摊(详情)
    public final static String SCENE_AMOUNT = "sceneamount";  //计划执行金额
    public final static String LINE_NUMBER1 = "linenumber1";  //序号(场景详情)
    public final static String SCENENO_DES1 = "sceneno_des1";  //场景编号标识
    public final static String ENTRY_STATUS1 = "entrystatus1";  //行状态(详情)
    public final static String PURCHASE_TYPE = "purchasetype";  //采购方式
    public final static String SIGNING_CYCLE = "signingcycle";  //签约周期
    public final static String CHASSIST_TYPE = "chassisttype";  //均衡判断指标
    public final static String LINE_NUMBER11 = "linenumber11";  //序号(场景列表)
    public final static String MATERIAL_NAME = "materialname";  //物料名称
    public final static String ENTRY_STATUS11 = "entrystatus11";  //行状态(场景列表)
    public final static String MATERIAL_MODEL = "materialmodel";  //物料型号
    public final static String SCENE_CHASSIST = "scenechassist";  //物料决策均衡状态
    public final static String MATERIAL_GROUP = "materialgroup";  //物料组
    public final static String SCENENAME_DES1 = "scenename_des1"; //场景名称标识
    public final static String REQDECISION_TYPE = "decisiontype"; //需求决策类型
    public final static String MATERIAL_GROUP1 = "materialgroup1"; //物料组(决策)
    public final static String MATERIAL_MODEL1= "materialmodel1"; //物料型号(决策)
    public final static String ENTRYENTITY_YEAR = "entryentityyear"; //年度采购需求明细
    /**
     * The OP_ values are operation keys, not field keys. The two copy operations for yearly and
     * non-yearly detail rows match the two delete operations further down.
     */
    public final static String OP_NEW = "new"; // 需求下新建采购标识
    public final static String OP_TO_NET = "tonet"; // 需求下转网商交易标识
    public final static String OP_TO_NOTNET = "tonotnet"; // 需求下转传统交易标识
    public final static String OP_TO_DIRECTPUR = "todirectpur"; // 需求下新建直接采购标识
    public final static String OP_COPY_YEARINFO = "copyyearinfo"; // 分摊年度采购需求明细标识
    public final static String OP_TO_SRCPROJECT = "tosrcproject"; // 需求下转寻源项目标识
    public final static String OP_COPY_NOTYEARINFO = "copynotyearinfo"; // 分摊未分摊明细标识
    public final static String OP_DELETE_ENTRYYEARINFO= "deleteentryyearinfo"; // 删除年度分摊需求明细标识
    /**
     * The value "deleteentrynotyear" is shorter than the constant name, so it cannot be derived
     * from the name.
     */
    public final static String OP_DELETE_ENTRYNOTYEARINFO= "deleteentrynotyear"; // 删除非年度分摊需求明细标识
    public final static String BAR_A = "A"; //寻源项目bar按钮
    public final static String BAR_E= "E"; //年扩展单据编辑标识
    public final static String BAR_CANCEL = "cancel"; //关闭页面标识
    public final static String SCENEPURORG= "scenepurorg";  //寻源场景采购组织字段
    public final static String DECISIONITEM= "decisionitem";  //决策项字段标识
    public final static String SCENE_STATUS= "scenestatus";  //场景状态字段标识
    public final static String PROJECT_NO= "projectno";  //原单号字段标识
    /**
     * The digits in PRICE12 to PRICE15, PRICE2 and PRICE3 are part of the keys themselves; the "3"
     * in each label is not in the value.
     */
    public final static String PRICE12= "price12";         // 控制限价3
    public final static String PRICE13= "price13";         // 包装费3
    public final static String PRICE14= "price14";         // 运保费3
    public final static String PRICE15= "price15";         // 风险费3
    public final static String PRICE2= "price2";         // 含税总价3
    public final static String PRICE3= "price3";         //税额总价3
    /**
     * Unlike the short field keys above, this value keeps the full srcdemand_ prefix.
     */
    public final static String SRCDEMAND_HASSETDEFAULTVAL= "srcdemand_hassetdefaultval";         //是否初始化归属组织

}
