/*
 * Gathers the field, entry and page keys used to set up sourcing bill templates with their main
 * flow and sub flow. Most sub-flow keys are the main-flow key with PREFIX_SUB in front. For
 * example, "sub" + BIZNODE gives "subbiznode", which is SUBBIZNODE, so a sub-flow key can be built
 * from its main-flow one. SUBISAUDIT has no main-flow counterpart here, and the two flow entry
 * keys, "entrymainflow" and "entrysubflow", follow a different pattern. PAGEID and PAGEIDS are
 * camel case, unlike the lowercase field keys, so they must be matched with that exact casing.
 */
package kd.scm.src.common.constant;

public interface SrcBidTemplateConstant {

    /**
     * 寻源采购单公告状态 标记为进入寻源采购单
     */
    String STATUS_TABAP = "status_tabap";

    /**
     * 寻源方式
     */
    String SRCTYPE="srctype";

    /**
     * 寻源采购单当前节点
     */
    String CURRENTNODE="currentnode";

    /**
     * 寻源类单据entity
     */
    String BIZOBJECT = "bizobject";

    /**
     * 扩展单据类型entity
     */
    String EXTOBJECT = "extobject";

    /**
     * 寻源类单据节点key
     */
    String BIZNODE = "biznode";

    /**
     * 是否开启流程图
     */
    String ISFLOWCHART = "isflowchart";

    /**
     * 寻源类单据模板ID
     */
    String TEMPLATE = "template";

    /**
     * 扩展单据页签id
     */
    String TABPAGEAP="tabpageap";

    /**
     * 当前启用主流程的在途单据
     */
    String FLOWBILLSTATUS = "flowbillstatus";

    /**
     * 当前启用主流程的业务状态
     */
    String FLOWBIZSTATUS = "flowbizstatus";

    /**
     * 当前启用主流程的日期
     */
    String FLOWBEGINDATE = "flowbegindate";

    /**
     * 当前关闭主流程的日期
     */
    String FLOWENDDATE = "flowenddate";

    /**
     * 对应的组件模板
     */
    String COMP_TEMPLATE = "comptemplate";

    /**
     * 主流程的节点名
     */
    String NODENAME = "nodename";

    /**
     * Sub-flow node name; like its neighbours, it is PREFIX_SUB joined to NODENAME ("sub" +
     * "nodename").
     */
    String SUBNODENAME = "subnodename";

    /**
     * 是否启用子流程
     */
    String ISPACKAGE = "ispackage";

    /**
     * 子流程当前节点key
     */
    String SUBBIZNODE = "subbiznode";

    /**
     * 子流程模板ID
     */
    String SUBTEMPLATE = "subtemplate";

    /**
     * 子流程对应组件模板
     */
    String SUBCOMPTEMPLATE = "subcomptemplate";

    /**
     * 子流程是否审核
     */
    String SUBISAUDIT = "subisaudit";

    /**
     * 子流程是否启用流程图
     */
    String SUBISFLOWCHART = "subisflowchart";

    /**
     * 子流程单据ID
     */
    String SUBBIZOBJECT = "subbizobject";

    /**
     * 子流程扩展单据ID
     */
    String SUBEXTOBJECT = "subextobject";

    /**
     * 当前启用子流程的在途单据
     */
    String SUBFLOWBILLSTATUS = "subflowbillstatus";

    /**
     * 当前启用子流程的业务状态
     */
    String SUBFLOWBIZSTATUS = "subflowbizstatus";

    /**
     * 当前启用子流程的日期
     */
    String SUBFLOWBEGINDATE = "subflowbegindate";

    /**
     * 当前关闭子流程的日期
     */
    String SUBFLOWENDDATE = "subflowenddate";

    /**
     * 寻源类单据启用主流程子表
     */
    String ENTRY_MAINFLOW = "entrymainflow";

    /**
     * 寻源类单据启用子流程子表
     */
    String ENTRY_SUBFLOW = "entrysubflow";

    /**
     * 子流程前缀
     */
    String PREFIX_SUB = "sub";

    /**
     * 页面id
     */
    String PAGEID = "pageId";

    /**
     * 页面ids
     */
    String PAGEIDS = "pageIds";


    /**
     * 页面刷新
     */
    String REFRESH = "refresh";

    /**
     * 页面关闭
     */
    String CLOSE = "close";

    /**
     * 页面关闭
     */
    String CLOSE_WINDOW = "closeWindow";

    /**
     * 流程节点信息
     */
    String ENTRY_NODE = "entrynode";

    /**
     * 节点对应的参与人
     */
    String ENTRY_MEMBER = "entryentity";

    /**
     * 参与人账号
     */
    String BIDDER = "bidder";

    /**
     * 参与人业务角色
     */
    String BIZROLE = "bizrole";

    /**
     * 字符
     */
    String DOT = ".";

    /**
     * 传递的数据
     */
    String SOURCE = "source";

    /**
     * 寻源采购单对应流程下一节点
     */
    String NEXTNODE = "nextnode";

    /**
     * 寻源采购单对应流程上一节点
     */
    String PREVIOUSNODE = "previousnode";

    /**
     * 寻源采购单对应流程正在执行节点
     */
    String PROCESSINGNODE = "processingnode";


    /**
     * 寻源单据的当前任务节点 name
     */
    String CURRENTNODENAME = "currentnodename";
}
