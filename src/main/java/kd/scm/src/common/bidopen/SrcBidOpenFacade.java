/*
 * Offers static entry points for bid opening. Most methods build a new SrcBidOpenContext, fill in
 * the inputs, run an ordered handler list on that one context, and return its result map, its hide
 * flag, or the context itself. Handler lists come from SrcBidOpenFactory or from ExtPluginFactory
 * schemes, which are keyed by a handler class's simple name with its full name as the default. One
 * piece of state crosses calls: pushScoreTask(view, ...) puts the selected package ids into
 * PdsObjectPools under "projectId_entityId_packageid", and getSelectPackageIds reads that entry
 * once and removes it. bidOpenHandle sends control through getOpenControlType to either direct
 * opening or an opening application, and updatePackageOpenStatus marks a package as open only once
 * isAllSupplierOpen finds no pending supplier.
 */
package kd.scm.src.common.bidopen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.validator.SrcCommonValidatorHelper;
import kd.scm.src.common.bidopen.applyopen.ISrcCreateBidOpenApply;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidAutoOpenByOpenType;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenAptBtnVisible;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenAptHandle;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenBizHandle;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenButtonVisible;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenConfirmHandle;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenHideSupplierName;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenInitPage;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenOldDataDelete;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenPkgOpenHandle;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenPushBtnVisible;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenSaveSupOpenData;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenTecHandle;
import kd.scm.src.common.util.SrcAppCache;

/**
 * 开标外部调用入口
 *
 */
public class SrcBidOpenFacade {

    /**
     * 标段开标服务
     * 
     * @param openType 开标类型：技术标、商务标、资格标、单项开标、全部开标
     * @param tecFilter 技术标过滤条件，开标类型为技术标或全部开标时必填
     * @param bizFilter 商务标过滤条件，开标类型为商务标或全部开标时必填
     * @param aptFilter 资格标过滤条件，开标类型为资格标或全部开标时必填
     * @return
     */
    public static Map<String, Object> openBidDoc(String openType, QFilter tecFilter, QFilter bizFilter, QFilter aptFilter){
        // Each call starts from a new context, so nothing carries over between calls. Handlers
        // share data only through this context, and whatever they put into its result map is what
        // the caller gets back.
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setOpenType(openType);
        context.setTecFilter(tecFilter);
        context.setBizFilter(bizFilter);
        context.setAptFilter(aptFilter);
        // Handlers run in the order the factory returns them, so a later handler can read fields
        // that an earlier one set on the context.
        List<ISrcBidOpenHandler> handlers = SrcBidOpenFactory.getBiddocOpenHandlerInstances();
        for(ISrcBidOpenHandler handler : handlers){
            handler.process(context);
        }
        return context.getResultMap();
    }

    /**
     * 请购单开标服务
     * 
     * @param purlistFilter 过滤条件
     * @return
     */
    public static Map<String, Object> openPurlist(QFilter purlistFilter){
        // Same pipeline shape as openBidDoc, but only the purchase-list filter is put on the
        // context, and the factory returns a different handler list.
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setPurlistFilter(purlistFilter);
        List<ISrcBidOpenHandler> handlers = SrcBidOpenFactory.getPurlistOpenHandlerInstances();
        for(ISrcBidOpenHandler handler : handlers){
            handler.process(context);
        }
        return context.getResultMap();
    }

    /**
     * 标段开标状态服务
     * 
     * @param billObj 标段包对象
     * @param packageFilter 过滤条件
     * @return
     */
    public static Map<String, Object> setPackageOpenStatus(DynamicObject billObj, QFilter packageFilter){
        // billObj and packageFilter are passed to the handlers unchanged. This method does no
        // loading or checking of its own.
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setBillObj(billObj);
        context.setPackageFilter(packageFilter);
        List<ISrcBidOpenHandler> handlers = SrcBidOpenFactory.getPackageStatusHandlerInstances();
        for(ISrcBidOpenHandler handler : handlers){
            handler.process(context);
        }
        return context.getResultMap();
    }

    /**
     * 资格标开标状态服务
     * 
     * @param packageFilter 过滤条件
     * @return
     */
    public static Map<String, Object> setPackageAptOpenStatus(QFilter packageFilter){
        // Only the package filter is set here, with no bill object, unlike setPackageOpenStatus.
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setPackageFilter(packageFilter);
        List<ISrcBidOpenHandler> handlers = SrcBidOpenFactory.getPackageAptStatusHandlerInstances();
        for(ISrcBidOpenHandler handler : handlers){
            handler.process(context);
        }
        return context.getResultMap();
    }

    /**
     * 头开标状态服务
     * 
     * @param projectId 源单主键Id
     * @return
     */
    public static Map<String, Object> setProjectOpenStatus(long projectId){
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setProjectId(projectId);
        // The project is always loaded from "src_project" by id, so projectId must be the key of a
        // src_project record. The loaded object is put on the context for the after-handlers.
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(context.getProjectId(), "src_project");
        context.setBillObj(billObj);
        // These are ISrcBidOpenAfterHandler instances, a separate handler type from the
        // ISrcBidOpenHandler lists used by the open pipelines above.
        List<ISrcBidOpenAfterHandler> handlers = SrcBidOpenFactory.getProjectStatusHandlerInstances();
        for(ISrcBidOpenAfterHandler handler : handlers){
            handler.process(context);
        }
        return context.getResultMap();
    }

    /**
     * 下达评标服务
     * 
     * @param view 视图对象
     * @param billObj 主数据对象
     * @param operation 操作类型：tecopen、bizopen
     * @return
     */
    public static Map<String, Object> pushScoreTask(final IFormView view, final DynamicObject billObj, final String operation,
            List<DynamicObject> selectedRowDatas){
        // Passes operation again as the operateKey, so handlers see the same value in both context
        // fields.
        return pushScoreTask(view, billObj, operation, selectedRowDatas, operation);
    }

    /**
     * 下达评标服务
     * 
     * @param view 视图对象
     * @param billObj 主数据对象
     * @param operation 操作类型：tecopen、bizopen
     * @param operateKey 操作key
     * @return
     */
    public static Map<String, Object> pushScoreTask(final IFormView view, final DynamicObject billObj, final String operation,
            List<DynamicObject> selectedRowDatas, final String operateKey){
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setView(view);
        context.setBillObj(billObj);
        // projectId is taken from billObj's primary key, so billObj must be the source bill
        // itself.
        context.setProjectId(SrmCommonUtil.getPkValue(billObj));
        context.setOperation(operation);
        context.setOperateKey(operateKey);
        // The row list may be empty, as rePushScoreTask passes. It is up to the handlers what an
        // empty selection means.
        context.setSelectedRowDatas(selectedRowDatas);
        List<ISrcBidOpenAfterHandler> handlers = SrcBidOpenFactory.getPushScoreTaskHandlerInstances();
        for(ISrcBidOpenAfterHandler handler : handlers){
            handler.process(context);
        }
        return context.getResultMap();
    }

    /**
     * 业务单据综合计算动作
     * 
     * @param entityId 单据标识
     * @param projectId 源单主键Id
     * @return
     */
    public static Map<String, Object> synthCalculate(String entityId, long projectId){
        // No bill is loaded here. Handlers receive only the entity id and the project id and must
        // load whatever they need.
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setEntityId(entityId);
        context.setProjectId(projectId);
        List<ISrcBidOpenAfterHandler> handlers = SrcBidOpenFactory.getSynthCalculateHandlerInstances();
        for(ISrcBidOpenAfterHandler handler : handlers){
            handler.process(context);
        }
        return context.getResultMap();
    }

    /**
     * 校验源单数据自动开标并转评标
     * 
     * @param billObj 源单对象
     * @return
     */
    public static String bidAutoOpenVerify(DynamicObject billObj){
        // Defaults the open tag to "allopen".
        return bidAutoOpenVerify(billObj, "allopen");
    }

    /**
     * 校验源单数据自动开标并转评标
     * 
     * @param billObj 源单对象
     * @param openType 开标标签
     * @return
     */
    public static String bidAutoOpenVerify(DynamicObject billObj, String openType){
        // Validates against billObj's own entity name. Any non-empty message is returned unchanged
        // for the caller to show. A null or empty message yields the literal "succed", which
        // callers must compare against exactly.
        String message = SrcCommonValidatorHelper.validate(billObj, billObj.getDataEntityType().getName(), openType, null, null);
        if(message != null && message.length() > 0){
            return message;
        }
        return "succed";
    }

    /**
     * 获取包范围的包集合
     * 
     * @param projectId 源单主键Id
     * @param entityId 单据标识
     * @return
     */
    public static Set<Long> getSelectPackageIds(long projectId, String entityId){
        Set<Long> selectPackageIds = null;
        // For example, project 1001 on entity src_project gives the key
        // "1001_src_project_packageid". It must match the key built in pushScoreTask(view,
        // operateKey, rows), which stores the selection.
        String key = String.valueOf(projectId) + '_' + entityId + '_' + "packageid";
        Object packageListObj = PdsObjectPools.getInstance(key);
        // The pooled value can be used only once. It is removed after being read, so a second call
        // for the same key falls through to the database query below.
        if(packageListObj != null){
            // Unchecked cast: whatever is pooled under this key must be a Set<Long>.
            selectPackageIds = (Set<Long>)packageListObj;
            PdsObjectPools.removeInstance(key);
        }
        // No selection, or an empty one, means every package recorded in src_bidopenpackage for
        // the project. Duplicates collapse into the set, and a project with no rows yields an
        // empty set rather than null.
        if(null == selectPackageIds || selectPackageIds.size() == 0){
            DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopenpackage", "package.id",
                    new QFilter[] {new QFilter("billid", "=", projectId)});
            selectPackageIds = rows.stream().map(e -> e.getLong("package.id")).collect(Collectors.toSet());
        }
        return selectPackageIds;
    }

    /**
     * 获取开标提示信息
     * 
     * @param billObj 源单对象
     * @return
     */
    public static SrcBidOpenContext getBidOpenTipMessage(DynamicObject billObj){
        // Returns the whole context instead of a result map, so callers read whichever tip fields
        // the prepare handlers filled in.
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setBillObj(billObj);
        List<ISrcBidOpenPrepare> handlers = SrcBidOpenFactory.getBidOpenTipMessagePrepareInstances();
        for(ISrcBidOpenPrepare handler : handlers){
            handler.process(context);
        }
        return context;
    }

    /**
     * 执行开标服务插件
     * 
     * @param context 上下文
     * @param number 方案编码
     * @param defaultPlugin 默认插件
     */
    public static void bidOpenCommHandle(SrcBidOpenContext context, String number, String defaultPlugin){
        // Every handler runs against the same context in the returned order. Nothing is returned,
        // so results reach the caller only through the context.
        List<ISrcBidOpenHandler> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(number, defaultPlugin);
        for(ISrcBidOpenHandler handler : handlers){
            handler.process(context);
        }
    }

    /**
     * 执行开标服务插件
     * 
     * @param view 视图
     * @param number 方案编码
     * @param defaultPlugin 默认插件
     */
    public static void bidOpenCommHandle(IFormView view, String number, String defaultPlugin){
        // Shortcut for handlers that need only the view on the context.
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setView(view);
        bidOpenCommHandle(context, number, defaultPlugin);
    }

    /**
     * 设置开标按钮可见
     * 
     * @param view 视图对象
     * @param button 按钮名称
     */
    public static void setOpenButtonVisible(IFormView view, String button){
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setView(view);
        context.setButton(button);
        // The scheme number is the handler class's simple name and the default plugin is its fully
        // qualified name. Every wrapper below uses this pairing, so renaming a handler class
        // changes the scheme it looks up.
        bidOpenCommHandle(context, SrcBidOpenButtonVisible.class.getSimpleName(), SrcBidOpenButtonVisible.class.getName());
    }

    /**
     * 设置下达评标按钮可见
     * 
     * @param view 视图对象
     */
    public static void setPushButtonVisible(IFormView view){
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setView(view);
        bidOpenCommHandle(context, SrcBidOpenPushBtnVisible.class.getSimpleName(), SrcBidOpenPushBtnVisible.class.getName());
    }

    /**
     * 设置资格开标按钮可见
     * 
     * @param view 视图对象
     */
    public static void setAptOpenButtonVisible(IFormView view){
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setView(view);
        bidOpenCommHandle(context, SrcBidOpenAptBtnVisible.class.getSimpleName(), SrcBidOpenAptBtnVisible.class.getName());
    }

    /**
     * 技术标开标
     * 
     * @param context 上下文对象
     * @param opentype 开标标签
     * @param row 标段包行
     * @param tecList 技术标全量过滤条件
     * @param sb 多标段开标
     * @param packageObjs 标段数组
     * @param supList 供应商集合
     */
    public static void handleTecBid(SrcBidOpenContext context, String opentype, DynamicObject row, List<Long> tecList,
                                    StringBuilder sb, DynamicObject[] packageObjs, List<Long> supList){
        // Only the technical list is filled in. The business and qualification lists become
        // immutable empty lists, so a handler that adds to them gets an
        // UnsupportedOperationException.
        setContextValue(context, opentype, row, tecList, Collections.emptyList(), Collections.emptyList(), sb, packageObjs, supList);
        bidOpenCommHandle(context, SrcBidOpenTecHandle.class.getSimpleName(), SrcBidOpenTecHandle.class.getName());
    }

    /**
     * 商务标开标
     * 
     * @param context 上下文对象
     * @param opentype 开标标签
     * @param row 标段包行
     * @param bizList 商务标全量过滤条件
     * @param sb 多标段开标
     * @param packageObjs 相关标段包
     * @param supList 供应商集合
     */
    public static void handleBizBid(SrcBidOpenContext context, String opentype, DynamicObject row, List<Long> bizList,
                                    StringBuilder sb, DynamicObject[] packageObjs, List<Long> supList){
        // Same pattern as handleTecBid: only the business list is filled in and the other two are
        // immutable empty lists.
        setContextValue(context, opentype, row, Collections.emptyList(), bizList, Collections.emptyList(), sb, packageObjs, supList);
        bidOpenCommHandle(context, SrcBidOpenBizHandle.class.getSimpleName(), SrcBidOpenBizHandle.class.getName());
    }

    /**
     * 资格标开标
     * 
     * @param context 上下文对象
     * @param opentype 开标标签
     * @param row 标段包行
     * @param aptList 资格标全量过滤条件
     * @param sb 多标段开标
     * @param packageObjs 相关标段包
     * @param supList 供应商集合
     */
    public static void handleAptBid(SrcBidOpenContext context, String opentype, DynamicObject row, List<Long> aptList,
                                    StringBuilder sb, DynamicObject[] packageObjs, List<Long> supList){
        // Same pattern again, with only the qualification list filled in.
        setContextValue(context, opentype, row, Collections.emptyList(), Collections.emptyList(), aptList, sb, packageObjs, supList);
        bidOpenCommHandle(context, SrcBidOpenAptHandle.class.getSimpleName(), SrcBidOpenAptHandle.class.getName());
    }

    /**
     * 设置上下文值
     * 
     * @param context 上下文对象
     * @param opentype 开标标签
     * @param row 标段包行
     * @param tecList 技术标全量过滤条件
     * @param bizList 商务标全量过滤条件
     * @param aptList 资格标全量过滤条件
     * @param sb 多标段开标
     * @param packageObjs 标段包数组
     * @param supList 供应商集合
     */
    public static void setContextValue(SrcBidOpenContext context, String opentype, DynamicObject row,
                                       List<Long> tecList, List<Long> bizList, List<Long> aptList, StringBuilder sb,
                                       DynamicObject[] packageObjs, List<Long> supList){
        // Every one of these fields is overwritten. Reusing one context for technical, then
        // business, then qualification opening therefore resets the earlier type's list to empty
        // instead of keeping it.
        context.setOpenType(opentype);
        context.setRow(row);
        context.setSb(sb);
        context.setTecList(tecList);
        context.setBizList(bizList);
        context.setAptList(aptList);
        context.setSupList(supList);
        context.setPackageObjs(packageObjs);
    }

    /**
     * 初始化页面
     * 
     * @param view 视图对象
     */
    public static void initBidOpenPage(IFormView view){
        bidOpenCommHandle(view, SrcBidOpenInitPage.class.getSimpleName(), SrcBidOpenInitPage.class.getName());
    }

    /**
     * 开标单据处理
     * 
     * @param view 视图对象
     * @param operateKey 操作key
     */
    public static void bidOpenHandle(IFormView view, String operateKey){
        // The control type is read for the bill on the form. An audited application already turns
        // it into "1" inside getOpenControlType, so an approved application leads straight to
        // direct opening.
        String openControlType = SrcBidOpenFacade.getOpenControlType(view.getModel().getDataEntity(), operateKey);
        switch(openControlType){
            case "1":// 直接开标
                directBidOpen(view, operateKey);
                break;
            case "2":// 开标申请(人工提交)
            case "3":// 开标申请(自动提交)
                applyBidOpen(view, operateKey, openControlType);
                break;
            case "4":// 无须开标
                // "4" and any unknown value both leave the form untouched.
                break;
            default:
                break;
        }
    }

    /**
     * 直接开标
     * 
     * @param view 视图对象
     * @param operateKey 操作key
     */
    public static void directBidOpen(IFormView view, String operateKey){
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setView(view);
        context.setOperateKey(operateKey);
        // Only the view and the operate key are on the context. The package-open plug-in must take
        // everything else from the view.
        bidOpenCommHandle(context, SrcBidOpenPkgOpenHandle.class.getSimpleName(), SrcBidOpenPkgOpenHandle.class.getName());
    }

    /**
     * 申请开标，开标控制类型为3时自动提交
     * 
     * @param view 视图对象
     * @param operateKey 操作key
     * @param openControlType 开标控制类型
     */
    public static void applyBidOpen(IFormView view, String operateKey, String openControlType){
        // Looks for an existing application for this bill and operate key. A new one is created,
        // saved and, for type "3", submitted only when none exists; an existing one is reopened as
        // it is, without being submitted again.
        DynamicObject applyObj = SrcBidOpenFacade.getBidOpenApplyObj(view.getModel().getDataEntity(), operateKey);
        if(null == applyObj){
            applyObj = SrcBidOpenFacade.createBidOpenApplyObj(view.getModel().getDataEntity(), operateKey, null);
            // Saved here so the object has an id for the page opened below.
            PdsCommonUtils.saveDynamicObjects(applyObj);
            if("3".equals(openControlType)){// 自动提交
                PdsCommonUtils.doOperation(applyObj, "submit");
            }
        }
        // Opens the application in edit status in a new main tab, using the id of the object that
        // was found or just created.
        OpenFormUtil.openBillPage(view, "src_bidopenapply", applyObj.getLong("id"),
                BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
    }

    /**
     * 开标之前业务确认
     * 
     * @param view 视图
     */
    public static void confirmHandle(IFormView view){
        // Runs before opening so the confirm plug-in can act on the view first.
        bidOpenCommHandle(view, SrcBidOpenConfirmHandle.class.getSimpleName(), SrcBidOpenConfirmHandle.class.getName());
    }

    /**
     * 下达评标
     * 
     * @param view 视图
     * @param operateKey 操作key：allopen、tecopen、bizopen
     * @param selectedRowDatas 下达评标行
     */
    public static void pushScoreTask(IFormView view, String operateKey, List<DynamicObject> selectedRowDatas){
        // Built the same way as the key in getSelectPackageIds, from the bill's primary key and
        // the view's entity id. The package selection thus reaches the push handlers through the
        // object pool rather than through a context field.
        String key = String.valueOf(PdsCommonUtils.object2Long(view.getModel().getDataEntity().getPkValue())) + '_' + view.getEntityId() + '_'
            + "packageid";
        PdsObjectPools.putInstance(key, SrcBidOpenUtils.getSelectPackageIds(view));
        // Calls the four-argument overload, which uses operateKey as both the operation and the
        // operate key.
        Map<String, Object> resultMap = SrcBidOpenFacade.pushScoreTask(view, view.getModel().getDataEntity(), operateKey, selectedRowDatas);
        Object succed = resultMap.get("succed");
        // A missing "succed" entry, or one that is false, is treated as failure.
        if(null != succed && (Boolean)succed){// 成功
            // The form is refreshed before the message appears, so it already shows the pushed
            // state.
            view.invokeOperation("refresh");
            view.showMessage(ResManager.loadKDString("下达评标任务成功。", "SrcBidOpenFacade_0", "scm-src-common", new Object[0]));
        }else{// 失败
            // The handlers' message is shown as the detail text under the fixed failure title.
            Object message = resultMap.get("message");
            view.showMessage(ResManager.loadKDString("下达评标任务失败。", "SrcBidOpenFacade_1", "scm-src-common", new Object[0]), String.valueOf(message),
                    MessageTypes.Default);
        }
    }

    /**
     * 重新推送评标
     * 
     * @param view 视图
     */
    public static void rePushScoreTask(IFormView view){
        // The old-data delete plug-in runs first, then a full "allopen" push with no selected
        // rows. That push still pools the view's package selection first.
        bidOpenCommHandle(view, SrcBidOpenOldDataDelete.class.getSimpleName(), SrcBidOpenOldDataDelete.class.getName());
        SrcBidOpenFacade.pushScoreTask(view, "allopen", Collections.emptyList());
    }

    /**
     * 获取是否供应商主动开标对应名称
     * 
     * @param projectObj 源单
     * @return
     */
    public static Map<String, String> getBidOpenNameMap(DynamicObject projectObj){
        // Both keys are always set, so callers can look up either one without a null check.
        Map<String, String> bidOpenNameMap = new HashMap<>(2);
        long sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctype"));
        // Reads the flow-config parameter by source type id and project key, defaulting to false
        // when it is absent.
        boolean isOpenBySupplier = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                sourceFlowId, "isopenbysupplier", false, SrmCommonUtil.getPkValue(projectObj)));
        if(isOpenBySupplier){// 供应商主动开标
            bidOpenNameMap.put("src_bidopen_open", "src_supplier_open");
            // In supplier-open mode the page keys are replaced by the supplier pages. Otherwise
            // each key maps to itself.
            bidOpenNameMap.put("src_bidopenpackage", "src_supplieropen");
        }else{// 开标确认
            bidOpenNameMap.put("src_bidopen_open", "src_bidopen_open");
            bidOpenNameMap.put("src_bidopenpackage", "src_bidopenpackage");
        }
        return bidOpenNameMap;
    }

    /**
     * 更新包开标状态
     * 
     * @param projectId 源单主键Id
     * @param packageIds 多标段Id
     * @param openType 开标类型：isallopen、istecopen、isbizopen、isaptopen
     */
    public static void updatePackageOpenStatus(long projectId, Set<Long> packageIds, String openType){
        // Starts with this project's package rows limited to the given package ids.
        QFilter qfilter = new QFilter("billid", "=", projectId);
        qfilter.and("package", "in", packageIds);
        switch(openType){
            case "isaptopen":
            case "istecopen":
            case "isbizopen":
                // For a single type, only packages whose flag is still "0" are loaded, that is,
                // not yet set to "1" by the update methods. Already-open packages therefore keep
                // their original date and user.
                qfilter.and(openType, "=", "0");
                break;
            case "isallopen":
                // For all-open, a package is loaded when either its technical or its business flag
                // is still "0". The qualification flag plays no part here.
                qfilter.and(new QFilter("istecopen", "=", "0")
                        .or("isbizopen", "=", "0"));
                break;
            default:
                // An unknown type adds no flag filter. Packages that pass isAllSupplierOpen are
                // then saved without any field being changed.
                break;
        }
        String selectFields = DynamicObjectUtil.getSelectfields("src_bidopenpackage", false);
        DynamicObject[] packageObjs = BusinessDataServiceHelper.load("src_bidopenpackage", selectFields,
                qfilter.toArray());
        if(packageObjs.length == 0){
            // Nothing matched, so nothing is saved.
            return;// 无须处理
        }
        List<DynamicObject> pacakgeList = new ArrayList<>(packageObjs.length);
        for(DynamicObject packageObj : packageObjs){
            // A package is marked only when none of its counted suppliers is still unopened.
            // Packages that still have a pending supplier are not changed or saved, so a later
            // call can mark them.
            if(isAllSupplierOpen(projectId, packageObj.getLong("package.id"), openType)){
                switch(openType){
                    case "isaptopen":
                        updateAptOpenStatus(packageObj);
                        break;
                    case "istecopen":
                        updateTecOpenStatus(packageObj);
                        break;
                    case "isbizopen":
                        updateBizOpenStatus(packageObj);
                        break;
                    case "isallopen":
                        // All-open sets both the technical and the business flags, each with its
                        // own date and user. The qualification flag is left alone.
                        updateTecOpenStatus(packageObj);
                        updateBizOpenStatus(packageObj);
                        break;
                    default:
                        break;
                }
                pacakgeList.add(packageObj);
            }
        }
        // All marked packages are saved together in one call at the end.
        PdsCommonUtils.saveDynamicObjects(pacakgeList);
    }

    /**
     * 是否全部供应商成功开标
     * 
     * @param projectId 源单主键Id
     * @param packageId 标段主键Id
     * @param openType 开标类型
     * @return
     */
    public static boolean isAllSupplierOpen(long projectId, long packageId, String openType){
        QFilter qfilter = new QFilter("billid", "=", projectId);
        // A packageId of zero or less drops the package condition, so the check covers every
        // package of the project.
        if(packageId > 0){
            qfilter.and("package", "=", packageId);
        }
        // Only suppliers that tendered, were not discarded and were not rejected on qualification
        // are counted. Discarded or rejected suppliers never keep a package from being marked as
        // open.
        SrcBidOpenFacade.addSupplierOpenFilter(qfilter, true);
        if("isallopen".equals(openType)){// 全部开标
            // Example: for "isallopen", a supplier row with istecopen "1" and isbizopen "0" still
            // matches, so exists is true and the method returns false.
            qfilter.and(new QFilter("istecopen", "=", "0")
                .or("isbizopen", "=", "0"));
        }else{
            qfilter.and(openType, "=", "0");
        }
        // True when no matching src_supplieropen row exists, which also covers a project that has
        // no counted suppliers at all.
        return !QueryServiceHelper.exists("src_supplieropen", qfilter.toArray());
    }

    /**
     * 更新技术标开标状态
     * 
     * @param obj 标段包
     */
    public static void updateTecOpenStatus(DynamicObject obj){
        // The flag, the server time and the current user are set together. Nothing is saved here;
        // the caller must save the object.
        obj.set("istecopen", "1");
        obj.set("tecopendate", TimeServiceHelper.now());
        obj.set("tecopenuser", RequestContext.get().getCurrUserId());
    }

    /**
     * 更新商务标开标状态
     * 
     * @param obj 标段包
     */
    public static void updateBizOpenStatus(DynamicObject obj){
        // Same contract as updateTecOpenStatus, applied to the business fields.
        obj.set("isbizopen", "1");
        obj.set("bizopendate", TimeServiceHelper.now());
        obj.set("bizopenuser", RequestContext.get().getCurrUserId());
    }

    /**
     * 更新资格标开标状态
     * 
     * @param obj 标段包
     */
    public static void updateAptOpenStatus(DynamicObject obj){
        // Same contract again, applied to the qualification fields.
        obj.set("isaptopen", "1");
        obj.set("aptopendate", TimeServiceHelper.now());
        obj.set("aptopenuser", RequestContext.get().getCurrUserId());
    }

    /**
     * 保存开标数据
     * 
     * @param view 视图
     */
    public static void saveSupOpenData(IFormView view){
        // Chooses the save path using the same flow parameter that getBidOpenNameMap reads.
        long sourceFlowId = SrmCommonUtil.getPkValue(view.getModel().getDataEntity().getDynamicObject("srctype"));
        boolean isOpenBySupplier = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                sourceFlowId, "isopenbysupplier", false, SrmCommonUtil.getPkValue(view.getModel().getDataEntity())));
        if(!isOpenBySupplier){// 开标确认
            // In confirmation mode, the page id cached under "src_bidopen_open" for this view
            // finds the embedded open page. That page's full data entity is saved, and if the page
            // or its model is gone nothing is saved.
            String compPageId = SrcAppCache.get("src_bidopen_open", String.class, view);
            IFormView compView = view.getView(compPageId);
            if(Objects.isNull(compView) || null == compView.getModel()){
                return;
            }
            PdsCommonUtils.saveDynamicObjects(compView.getModel().getDataEntity(true));
            return;
        }
        // In supplier-open mode, saving is left entirely to the plug-ins and the embedded page is
        // not touched.
        List<SrcBidOpenSaveSupOpenData> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
                SrcBidOpenSaveSupOpenData.class.getSimpleName(), SrcBidOpenSaveSupOpenData.class.getName());
        for(SrcBidOpenSaveSupOpenData handler : handlers){
            handler.saveSupOpenData(view);
        }
    }

    /**
     * 获取最大开标排序号
     * 
     * @param projectId 源单主键Id
     * @return
     */
    public static long getMaxOpenRank(long projectId){
        QFilter qfilter = new QFilter("billid", "=", projectId);
        // Only positive ranks are counted, so a rank of zero or less never raises the result.
        qfilter.and("rank", ">", 0);
        // Rows come back sorted ascending by rank, so the last row holds the highest rank.
        // Example: ranks 1, 3 and 2 sort to 1, 2, 3 and the method returns 4; with no ranked rows
        // it returns 1.
        DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier", "rank",
                qfilter.toArray(), "rank");
        if(rows.size() == 0){
            return 1;
        }
        return rows.get(rows.size() - 1).getInt("rank") + 1;
    }

    /**
     * 供应商开标名单过滤条件
     * 
     * @param qfilters 查询条件
     * @param isTender 供应商是否参与投标
     */
    public static void addSupplierOpenFilter(QFilter qfilters, boolean isTender){
        // Changes the passed filter in place. The tender condition is added only when isTender is
        // true, while the discard and qualification conditions are always added.
        if(isTender){// 供应商是否参与投标
            qfilters.and("istender", "=", "1");
        }
        qfilters.and("isdiscard", "=", "0");// 是否废标
        // Only rows whose qualification value is "2" are excluded; every other value stays.
        qfilters.and("isaptitude", "!=", "2");// 资格符合性否决
    }

    /**
     * 获取是否需要隐藏供应商名称
     * 
     * @param view 视图
     * @param projectId 源单主键Id
     * @return
     */
    public static boolean isHideSupplierName(IFormView view, long projectId){
        SrcBidOpenContext context = new SrcBidOpenContext();
        context.setView(view);
        context.setProjectId(projectId);
        // Starts as false. Each plug-in may change it, and the value left after the last plug-in
        // is the one returned.
        context.setHideSupplierName(false);
        List<ISrcBidOpenHandler> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
                SrcBidOpenHideSupplierName.class.getSimpleName(), SrcBidOpenHideSupplierName.class.getName());
        for(ISrcBidOpenHandler handler : handlers){
            handler.process(context);
        }
        return context.isHideSupplierName();
    }

    /**
     * 是否隐藏供应商名称
     * 
     * @param view 视图
     * @param projectId 源单主键Id
     */
    public static void hideSupplierName(IFormView view, long projectId){
        boolean isHideSupplierName = isHideSupplierName(view, projectId);
        if(isHideSupplierName){
            // Exactly one group is hidden: the real supplier fields when names are hidden,
            // otherwise the code column. Nothing is made visible here, so fields hidden elsewhere
            // stay hidden.
            view.setVisible(false, "supplier", "suppliername", "suppliernumber");
        }else{
            view.setVisible(false, "suppliercode");
        }
    }

    /**
     * 根据开标标签自动开标
     * 
     * @param entityName 单据标识
     * @param projectId 源单主键Id
     * @param openType 开标标签：isallopen、isbizopen、istecopen、isaptopen
     * @param packageIds 包范围
     * @return
     */
    public static ExtPluginContext autoOpenByOpenType(String entityName, long projectId, String openType, Set<Long> packageIds){
        ExtPluginContext context = new ExtPluginContext();
        // The loaded record is used as both the project and the bill under the same id, so
        // plug-ins get the same record whichever one they read. The open tag is passed as the
        // operation key.
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, entityName);
        context.setProjectObj(projectObj);
        context.setProjectId(projectId);
        context.setBillObj(projectObj);
        context.setBillId(projectId);
        context.setOperationKey(openType);
        context.setPackageIds(packageIds);
        ExtPluginFactory.executeExtplugin(SrcBidAutoOpenByOpenType.class.getSimpleName(), context, false,
                SrcBidAutoOpenByOpenType.class.getName());
        // The context is returned so the caller can read whatever the plug-in wrote into it.
        return context;
    }

    /**
     * 设置是否展示请购单
     * 
     * @param view 视图
     * @param entryEntityName 分录标识
     * @param purlistField 请购单字段
     * @param projectObj 源单
     */
    public static void setPurlistFieldVisible(IFormView view, String entryEntityName, String purlistField,
                                              DynamicObject projectObj){
        if(null == projectObj){
            // Without a project the purchase-list field is always hidden.
            view.setVisible(false, purlistField);
            return;
        }
        long sourceFlowId = projectObj.getLong("srctype.id");
        boolean isPushTecByPurlist = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                sourceFlowId, "isPushTecScoreTaskByPurlist", false, SrmCommonUtil.getPkValue(projectObj)));
        boolean isPushBizByPurlist = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                sourceFlowId, "isPushBizScoreTaskByPurlist", false, SrmCommonUtil.getPkValue(projectObj)));
        // The field is shown when either the technical or the business push-by-purchase-list
        // parameter is on. Both default to false.
        if(isPushTecByPurlist || isPushBizByPurlist){
            view.setVisible(true, purlistField);
        }else{
            view.setVisible(false, purlistField);
        }
    }

    /**
     * 获取开标申请对象
     * 
     * @param srcBillObj 源单
     * @param operateKey 操作key
     * @return
     */
    public static DynamicObject getBidOpenApplyObj(DynamicObject srcBillObj, String operateKey){
        // Finds the application by project key, source bill entity name and open type. When none
        // exists it returns null, which applyBidOpen treats as the signal to create one.
        QFilter qfilters = new QFilter("project", "=", SrmCommonUtil.getPkValue(srcBillObj));
        qfilters.and("srcbilltype", "=", srcBillObj.getDataEntityType().getName());
        qfilters.and("opentype", "=", operateKey);
        // "id" is prepended because the query row is read with getLong("id") in applyBidOpen. The
        // result is a query row, not a fully loaded bill.
        String selectFields = "id," + DynamicObjectUtil.getSelectfields("src_bidopenapply", false);
        return QueryServiceHelper.queryOne("src_bidopenapply", selectFields, qfilters.toArray());
    }

    /**
     * 创建开标申请对象
     * 
     * @param srcBillObj 源单
     * @param operationKey 操作key
     * @param paramMap 参数
     * @return
     */
    public static DynamicObject createBidOpenApplyObj(DynamicObject srcBillObj, String operationKey, Map<Object, Object> paramMap){
        ExtPluginContext context = new ExtPluginContext();
        context.setBillObj(srcBillObj);
        context.setEntityId(srcBillObj.getDataEntityType().getName());
        // For bill types in the not-project list, the project comes from the bill's "project"
        // field; otherwise the bill is itself the project. projectId is then taken from whichever
        // object was chosen.
        if(PdsCommonUtils.getNotProjectBill().contains(context.getEntityId())){
            context.setProjectObj(srcBillObj.getDynamicObject("project"));
        }else{
            context.setProjectObj(srcBillObj);
        }
        context.setProjectId(SrmCommonUtil.getPkValue(context.getProjectObj()));
        context.setOperationKey(operationKey);
        context.setParamMap(paramMap);
        // An empty application is put on the context for the plug-ins to fill in. The method
        // returns whatever target object the context holds afterwards and does not save it.
        DynamicObject targetObj = BusinessDataServiceHelper.newDynamicObject("src_bidopenapply");
        context.setTargetObj(targetObj);
        ExtPluginFactory.executeExtplugin(ISrcCreateBidOpenApply.class.getSimpleName(), context, true);
        return context.getTargetObj();
    }

    /**
     * 获取开标控制类型
     * 
     * @param srcBillObj 源单对象
     * @param opentype 操作key
     * @return
     */
    public static String getOpenControlType(DynamicObject srcBillObj, String opentype){
        long sourceFlowId = SrmCommonUtil.getPkValue(srcBillObj.getDynamicObject("srctype"));
        // "1" is both the parameter default and the fallback when conversion yields nothing, so a
        // missing configuration means direct opening.
        String openControlType = PdsCommonUtils.object2String(ExtParameterUtils.getExtParameterValueById(
                "pds_flowconfig", sourceFlowId, "bidOpenControlType", "1",
                SrmCommonUtil.getPkValue(srcBillObj)), "1");
        if("2".equals(openControlType) || "3".equals(openControlType)){// 开标申请
            DynamicObject applyObj = SrcBidOpenFacade.getBidOpenApplyObj(srcBillObj, opentype);
            // Only an audited application upgrades the type to "1". A saved or submitted one keeps
            // "2" or "3", so bidOpenHandle opens the application page again.
            if(null != applyObj && BillStatusEnum.AUDIT.getVal().equals(applyObj.getString("billstatus"))){
                return "1";// 已审批走直接开标
            }
        }
        return openControlType;
    }

    /**
     * 是否勾选发起开标
     * 
     * @param billObj 单据
     * @param opKey 操作key
     * @return
     */
    public static boolean isBidOpenConfig(DynamicObject billObj, String opKey){
        // The component keys come from the bill's template entries, and each open key is checked
        // against the presence of one configuration component.
        List<String> compKeys = TemplateUtil.getAllCompKeyListByTplEntry(billObj);
        boolean isBidOpenConfig = false;
        switch(opKey){
            case "publish":// 发布
            case "aptopen":// 资格标开标
                isBidOpenConfig = compKeys.contains("src_aptitudeconfig");
                break;
            case "allopen":// 全部开标
                // Example: "allopen" on src_aptitudeaudit2 checks src_aptitudeconfig2, while on
                // any other entity it checks src_bidopen_config.
                if("src_aptitudeaudit2".equals(billObj.getDataEntityType().getName())){
                    isBidOpenConfig = compKeys.contains("src_aptitudeconfig2");
                }else{
                    isBidOpenConfig = compKeys.contains("src_bidopen_config");
                }
                break;
            case "tecopen":// 技术标开标
            case "bizopen":// 商务标开标
                isBidOpenConfig = compKeys.contains("src_bidopen_config");
                break;
            default:
                // Any other operate key returns false.
                break;
        }
        return isBidOpenConfig;
    }

}
