/*
 * Lists the field, entry, tab and operation keys of the demand change forms. The line comments
 * group them into purchase request, line status, staged change, after-change subject, supplier
 * confirmation, review and before-change blocks. Numbered suffixes mark separate fields:
 * CATEGORY1, CATEGORY2 and CATEGORY3 are three different keys, and so are MATERIAL1 and MATERIAL2.
 * Some names do not match their keys: IS_GENCONTRACT maps to 'checkboxfield' and IS_GENSRCPROJECT
 * to 'checkboxfield1', so always go through the constant. Several values equal keys in
 * SrcBidChangeConstant, namely validateentry, condition, handleentry, handler and logentry.
 */
package kd.scm.src.common.constant;

/**
 * 常量
 */
public class SrcDemandChangeConstant {
    //采购申请单常量
    public static final String QTY = "qty";//数量
    public static final String UNIT = "unit";//基本单位
    public static final String NUMBER = "number";
    public static final String AMOUNT = "amount";//金额
    public static final String PURORG = "purorg";//采购组织
    public static final String REQ_QTY = "reqqty";//申请数量
    public static final String IS_PASS = "ispass";//是否通过
    /**
     * Key 'package', the same value as SrcDecisionConstant.PACKAGE and separate from PACKAGE_NAME
     * ('packagename').
     */
    public static final String PACKAGE = "package";
    //行项目获取状态常量
    public static final String ENTRY_TABLE = "entrytable";//行项目拍单据体
    public static final String BILL_NUMBER = "billnumber";//商机单号
    public static final String LINE_NUMBER = "linenumber";//商机行号
    public static final String CONTRACT_NO = "contractno";//合同编号
    public static final String ENTRYENTITY = "entryentity";//标的物名称和规格信息
    /**
     * CONTRACT_NO1 and ORDER_RATIO1 are separate keys from CONTRACT_NO ('contractno') and
     * ORDER_RATIO ('orderratio').
     */
    public static final String PUR_GROUP = "purgroup";
    public static final String CONTRACT_NO1 = "contractno1";
    public static final String ORDER_RATIO1 = "orderratio1";
    public static final String PACKAGE_NAME = "packagename";
    //暂存变更单据常量
    public static final String AMOUNT1 = "amount1";
    public static final String AMOUNT2 = "amount2";
    public static final String HANDLER = "handler";
    /**
     * Key 'project'; PROJECT1, SRC_PROJECT and DEMAND_PROJECT are separate project keys with their
     * own fields.
     */
    public static final String PROJECT = "project";
    /**
     * Key 'entryid', separate from SOURCE_ENTRY_ID ('sourceentryid').
     */
    public static final String ENTRY_ID = "entryid";
    //变更后-标的和规格信息
    public static final String PUR_LIST = "purlist";//标的物名称和规格信息
    public static final String SUPPLIER = "supplier";//供应商，业务类型-供应商需求
    public static final String MATERIAL = "material";
    public static final String TEMPLATE = "template";//使用寻源采购单模板
    public static final String CATEGORY = "category";//寻源分类
    public static final String PROJECT1 = "project1";//用作来源项目
    public static final String SIGN_RATE = "signrate";//折扣
    //确定供应商常量
    public static final String IS_PASSED = "ispassed";
    /**
     * The key is spelled 'sourseno' and has to be used with that spelling.
     */
    public static final String SOURSE_NO = "sourseno";//变更前-标的物名称和规格信息-源头单号
    public static final String APPLY_NO1 = "applyno1";//申请单据号
    public static final String TARGET_ID = "targetid";//目标单据Id
    public static final String DEMAND_NO = "demandno";//商机单据号
    public static final String TAX_PRICE = "taxprice";//单价
    public static final String BILL_DATE = "billdate";//日期
    public static final String BILL_TYPE = "billtype";//商机类型
    public static final String LOG_ENTRY = "logentry";//日志信息标的物
    public static final String SUPPLIERS = "suppliers";//供应商
    //变更审核需求常量
    public static final String CATEGORY2 = "category2";
    public static final String CATEGORY3 = "category3";
    public static final String CATEGORY1 = "category1";//变更前- 物料索引
    public static final String MATERIAL1 = "material1";
    public static final String MATERIAL2 = "material2";
    public static final String CONDITION = "condition";
    public static final String U_PARENTID = "uparentid";//主单
    //变更审核/变更的常量
    public static final String BILL_NAME1 = "billname1";
    public static final String TAX_AMOUNT = "taxamount";
    public static final String PORG_AFTER = "porgafter";//变更后-采购组织
    public static final String ORGS_AFTER = "orgsafter";//变更后-需求组织
    /**
     * Key 'category12' is a separate field from CATEGORY1 and CATEGORY2.
     */
    public static final String CATEGORY12 = "category12";
    public static final String IS_NOT_PASS = "isnotpass";
    public static final String DEPARTMENT = "department";//需求部门
    /**
     * Same 'signamount' key as SrcDecisionConstant.SIGN_AMOUNT; SIGN_TAX_AMOUNT below likewise
     * matches 'signtaxamount' there.
     */
    public static final String SIGN_AMOUNT = "signamount";
    /**
     * TAX_AMOUNT2 and TAX_AMOUNT1 sit beside TAX_AMOUNT ('taxamount') as three separate
     * tax-included amount fields.
     */
    public static final String TAX_AMOUNT2 = "taxamount2";
    public static final String ORGS_BEFORE = "orgsbefore";//变更前-需求组织
    public static final String TAX_AMOUNT1 = "taxamount1";
    public static final String ORDER_RATIO = "orderratio";
    public static final String PORG_BEFORE = "porgbefore";//变更前-采购组织
    public static final String SRC_PROJECT = "srcproject";
    //标的物名称和规格信息常量
    public static final String LINE_NUMBER1 = "linenumber1";//行号
    public static final String CHANGE_FIELD = "changefield";//变更字段
    public static final String AMOUNT_AFTER = "amountafter";//变更后-合同金额
    public static final String PURORG_AFTER = "purorgafter";//变更后-采购组织
    public static final String HANDLE_ENTRY = "handleentry";//处理信息
    /**
     * The entry keys entryentity1, entryentity11 and subentryentity are separate entries from
     * ENTRYENTITY ('entryentity').
     */
    public static final String ENTRYENTITY1 = "entryentity1";
    public static final String CATEGOY_MANY = "categorymany";//变更后-分类-多实体
    public static final String TAB_PAGE_AP27 = "tabpageap27";
    public static final String CHANGE_RESULT = "changeresult";//变更结果
    public static final String AMOUNT_BEFORE = "amountbefore";//变更前- 实际合同金额
    public static final String CONTRACT_TYPE = "contracttype";//变更前-合同类型
    /**
     * Key 'materialnane' differs by one letter from MATERIAL_NAME's 'materialname'; they are two
     * keys, as are 'materialnane1' and the rest, so keep each spelling exactly.
     */
    public static final String MATERIAL_NANE = "materialnane";
    public static final String MATERIAL_NAME = "materialname";//物料名称
    public static final String ORIGIN_AMOUNT = "originamount";//变更前-原始需求数量
    public static final String DEMAND_STATUS = "demandstatus";//需求单据状态
    public static final String CONTRACT_NAME = "contractname";//变更前-合同名称-多实体
    public static final String SIGN_SUPPLIER = "signsupplier";//变更前-供应商
    public static final String TAB_PAGE_AP221 = "tabpageap221";
    //变更后-合同-多实体常量
    public static final String ENTRYENTITY11 = "entryentity11";
    public static final String IS_TO_DECISION = "istodecision";//决定生成定标
    public static final String ENTRY_STATUS11 = "entrystatus11";//合同状态是否生效
    public static final String MATERIAL_NANE1 = "materialnane1";
    public static final String CONTRACT_NAME1 = "contractname1";
    //变更前-标的物名称和规格信息-多实体常量
    public static final String SERVICE_STATES = "servicestates";//供应商服务状态
    public static final String DEMAND_PROJECT = "demandproject";//需求单归属项目
    public static final String VALIDATE_ENTRY = "validateentry";
    public static final String IS_GENCONTRACT = "checkboxfield";//是否生成变更合同
    public static final String SIGN_TAX_AMOUNT = "signtaxamount";//变更前-合同含税金额
    public static final String SOURCE_ENTRY_ID = "sourceentryid";//标的物名称和规格信息-多实体-来源ENTRYID
    public static final String ENTRY_STATUS111 = "entrystatus111";//数据变更-供应商是否授权
    public static final String ENTRY_STATUS112 = "entrystatus112";//数据保存-供应商是否授权
    public static final String SUB_ENTRYENTITY = "subentryentity";
    public static final String CATEGORY_BEFORE = "categorybefore";//变更前-分类
    public static final String SRCPROJECT_CODE = "srcprojectcode";//变更前-来源项目编码
    /**
     * Together with 'validateentry', these make five separate entry keys; only the unnumbered one
     * matches SrcBidChangeConstant.VALIDATEENTRY.
     */
    public static final String VALIDATE_ENTRY1 = "validateentry1";
    public static final String VALIDATE_ENTRY2 = "validateentry2";
    public static final String VALIDATE_ENTRY3 = "validateentry3";
    public static final String VALIDATE_ENTRY4 = "validateentry4";
    /**
     * Key 'businessstatus', separate from BUSINESS_STATUS1 and from DEMAND_STATUS
     * ('demandstatus').
     */
    public static final String BUSINESS_STATUS = "businessstatus";
    public static final String CONTRACT_LINE_NO = "contractlineno";//变更前-合同行号
    public static final String IS_GENSRCPROJECT = "checkboxfield1";
    public static final String BUSINESS_STATUS1 = "businessstatus1";//供应商授权状态
    public static final String PROJECT_TEMPLATE = "projecttemplate";//寻源单据模板
    public static final String CHG_CONTENT_AFTER = "chgcontentafter";//变更内容-变更后
    /**
     * Before-change counterpart of CHG_CONTENT_AFTER; SrcBidChangeConstant.CHGCONTENT holds the
     * plain 'chgcontent' key.
     */
    public static final String CHG_CONTENT_BEFORE = "chgcontentbefore";
    public static final String AMOUNT_FIELD_AFTER = "amountfieldafter";//变更后-金额字段
    public static final String SIGN_SUPPLIER_TYPE = "signsuppliertype";//变更前-供应商类型
    public static final String SRC_BID_CHANGE_NUMBER = "srcbidchangenumber";//变更前-源单号
    /**
     * Operation keys, named with an OP_ prefix to set them apart from the field keys above.
     */
    public static final String OP_DELETE = "delete";//操作按钮-删除
    public static final String OP_ADD_REQUIRE = "addrequire";//操作按钮-新增需求
    public static final String OP_GENERATE_CONTRACT_INFO = "generatecontractinfo";//操作按钮-健全合同信息
    public static final String OP_GENERATE_SRCPROJECT_INFO = "generatesrcprojectinfo";//操作按钮-完善来源项目信息

}
