/*
 * Finds or creates the current user's expert change bill and opens it, and runs the comparison and
 * post-operation steps for that bill. Most methods fill an ExtPluginContext, run one extension
 * plugin through ExtPluginFactory, and read the plugin's output back from the same context:
 * createChangeBill reads the bill object, compareObjectDataDiff and compareEntryDataDiff read the
 * attach list, and compareFieldValueDiff reads the "result" entry of the second param map.
 * compareFieldValueDiff sets only the property, so the context must already carry the source
 * object, target object and type map from an earlier compareObjectDataDiff or compareEntryDataDiff
 * call. autoAuditAfterSubmit and deleteChangeBill act only when the finished operation reports
 * success.
 */
package kd.scm.src.common.expertchange;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;

/**
 * 专家变更工具类
 */
public class SrcExpertChangeUtils {

    /**
     * 创建或打开当前用户的专家变更单
     *
     * @param view 当前view
     * @param args 事件参数
     */
    public static void createOrOpenChangeBill(IFormView view, AfterDoOperationEventArgs args) {
        // 查看“我的专家变更”中是否存在‘保存’、‘已提交’ 状态的单据
        QFilter qfilter = getExpertFilterByCurrentUser(PdsCommonUtils.buildSet(BillStatusEnum.SAVE.getVal(), BillStatusEnum.SUBMIT.getVal()));
        // 单据已存在，直接关联这一条
        DynamicObject chgObj = QueryServiceHelper.queryOne("src_myexpertchg", "id,status", qfilter.toArray());

        // 单据不存在，查看专家库中是否存在审核通过的专家
        if (null == chgObj) {
            // Reached only when the user has no change bill in SAVE or SUBMIT status; a new bill
            // is created only for an expert record of this user in AUDIT status.
            QFilter expertfilter = getExpertFilterByCurrentUser(PdsCommonUtils.buildSet(BillStatusEnum.AUDIT.getVal()));
            // 查询专家库符合条件的数据
            DynamicObject expertObj = QueryServiceHelper.queryOne("src_expert", "id", expertfilter.toArray());
            // 专家库符合条件的话，新建一条专家变更  否则不让填写
            if (null != expertObj) {
                // 创建一条专家变更单
                chgObj = createChangeBill(expertObj.getLong("id"), args);
            }
        }

        // 单据为空，不处理
        if (null == chgObj) {
            // The user has neither an open change bill nor an audited expert record, so no page is
            // opened.
            return;
        }
        // chgObj is either the queried row with id and status or the object returned by the create
        // plugin. Only a bill in SAVE status opens for editing; every other status opens
        // read-only.
        long billId = chgObj.getLong("id");

        // 不管是已存在还是直接新建，都直接打开
        if (BillStatusEnum.SAVE.getVal().equals(chgObj.getString("status"))) {
            // 打开专家变更编辑页面
            OpenFormUtils.openBillPage(view, "src_myexpertchg", billId, BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);

        } else {
            // 打开专家变更查看页面
            OpenFormUtils.openBillPage(view, "src_myexpertchg", billId, BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
        }

    }

    /**
     * 创建专家变更单
     *
     * @param expertId
     */
    public static DynamicObject createChangeBill(long expertId, AfterDoOperationEventArgs args) {
        // The only input the create plugin gets is the expert id, passed in the bill-id slot.
        ExtPluginContext context = new ExtPluginContext();
        // 专家ID
        context.setBillId(expertId);

        // The plugin is expected to put the new change bill on the context; if it sets none, the
        // caller receives null and opens nothing.
        ExtPluginFactory.executeExtplugin(SrcExpertChangeCreate.class.getSimpleName(), context, true,
                SrcExpertChangeCreate.class.getName());

        return context.getBillObj();
    }

    /**
     * 创建变更记录
     *
     * @param view
     * @param args
     */
    public static void createChangeEntry(IFormView view, BeforeDoOperationEventArgs args) {
        // Packs everything the diff plugin needs into one context: view, pending operation, entry
        // keys, the change bill and the original expert record.
        ExtPluginContext context = new ExtPluginContext();
        context.setView(view);
        // 当前操作数据
        context.setBeforeDoOperationEventArgs(args);
        // 单据体字段标识
        List<String> entryKeys = PdsMetadataUtil.getEntityKey_namesByControlType("src_expert", "entryap");
        context.setEntryKeys(entryKeys);

        // 1.变更单据对象
        context.setBillObj(view.getModel().getDataEntity(true));
        // 2.变更单据ID
        context.setBillId(SrmCommonUtil.getPkValue(view.getModel().getDataEntity()));
        // 3.原单据信息
        DynamicObject expertObj = BusinessDataServiceHelper.loadSingle(context.getBillObj().getLong("expert.id"), "src_expert");
        // The original expert record goes into the project-object slot; the plugin compares it
        // with the change bill set above.
        context.setProjectObj(expertObj);

        // 获取专家变更需要记录的字段存储到表单
        ExtPluginFactory.executeExtplugin(SrcExpertChangeDataDiff.class.getSimpleName(), context, true,
                SrcExpertChangeDataDiff.class.getName());
    }


    /**
     * 对象对应的字段
     *
     * @param billObj 表单对象
     * @return
     */
    public static List<String> getObjectProperties(DynamicObject billObj) {
        // removeAll below changes this list in place, so the same list is what the caller gets
        // back.
        List<String> properties = DynamicObjectUtil.getDynamicAllProperties(billObj);

        ExtPluginContext context = new ExtPluginContext();
        // 专家单据
        context.setBillObj(billObj);
        // 获取排除比较的字段
        ExtPluginFactory.executeExtplugin(SrcExpertChangeExcludedFields.class.getSimpleName(), context, true,
                SrcExpertChangeExcludedFields.class.getName());

        // The plugin fills the comp keys with fields to skip; with none, every property of the
        // object is returned.
        if (null != context.getCompKeys() && context.getCompKeys().size() > 0) {
            // 将排除比较的字段进行移除
            properties.removeAll(context.getCompKeys().stream().collect(Collectors.toList()));
        }

        return properties;
    }

    /**
     * 单据体对应的字段
     *
     * @param row
     * @return
     */
    public static List<String> getEntryProperties(DynamicObject row) {
        // Row id, parent key and sequence fields are dropped so row identity and order are not
        // reported as changes. Each remove drops the first matching name and does nothing if the
        // name is absent.
        List<String> properties = DynamicObjectUtil.getDynamicAllProperties(row);

        // 去除ID
        properties.remove("id");
        // 去除外键
        properties.remove("fid");
        // 去除fseq
        properties.remove("fseq");
        // 去除seq
        properties.remove("seq");

        return properties;
    }

    /**
     * 对象比较
     *
     * @param context          上下文
     * @param oldObj           原对象
     * @param newObj           新对象
     * @param properties
     * @param proTypeMap
     * @return
     */
    public static List<Map<String, Object>> compareObjectDataDiff(ExtPluginContext context, DynamicObject oldObj, DynamicObject newObj,
                                                                  List<String> properties, Map<String, String> proTypeMap) {
        // These setters overwrite whatever an earlier comparison left on the shared context, so
        // one context can be reused for each object pair.
        context.setSourceObj(oldObj);
        context.setTargetObj(newObj);

        context.setBillProperties(properties);
        context.setResultMap(proTypeMap);

        ExtPluginFactory.executeExtplugin(SrcExpertChangeObjectCompare.class.getSimpleName(), context, true,
                SrcExpertChangeObjectCompare.class.getName());

        // The compare plugin leaves its list of difference maps in the attach list.
        return context.getAttachList();
    }


    /**
     * 单据体比较
     *
     * @param context          上下文
     * @param oldObj           原单据体行
     * @param newObj           新单据体行
     * @param properties
     * @param proTypeMap
     * @return
     */
    public static List<Map<String, Object>> compareEntryDataDiff(ExtPluginContext context, DynamicObject oldObj, DynamicObject newObj,
                                                                 List<String> properties, Map<String, String> proTypeMap) {
        // Same setup as the object comparison, but run through the entry-row compare plugin.
        context.setSourceObj(oldObj);
        context.setTargetObj(newObj);

        context.setBillProperties(properties);
        context.setResultMap(proTypeMap);

        ExtPluginFactory.executeExtplugin(SrcExpertChangeEntryCompare.class.getSimpleName(), context, true,
                SrcExpertChangeEntryCompare.class.getName());

        return context.getAttachList();
    }

    /**
     * 字段值比较
     *
     * @param context
     * @param property
     * @return
     */
    public static Map<String, Object> compareFieldValueDiff(ExtPluginContext context, String property) {
        // The property name travels in the source-type slot; the value plugin looks up its type in
        // the result map set by the object or entry comparison.
        context.setSourceType(property);

        ExtPluginFactory.executeExtplugin(SrcExpertChangeValueCompare.class.getSimpleName(), context, true,
                SrcExpertChangeValueCompare.class.getName());

        // The value plugin removes any old "result" before comparing and stores a new one only
        // when the field differs, so null here means no change.
        return (Map<String, Object>) context.getParamMap2().get("result");
    }

    /**
     * 获取当前用户按状态过滤的信息
     *
     * @param statusSet 状态
     * @return 过滤信息
     */
    public static QFilter getExpertFilterByCurrentUser(Set<String> statusSet) {
        // Example: with {SAVE, SUBMIT} this matches records whose user is the current user and
        // whose status is one of those two.
        QFilter qfilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());

        qfilter.and("status", "in", statusSet);

        return qfilter;
    }


    /**
     * 提交完成后自动审核
     *
     * @param view 当前view
     * @param args 事件参数
     */
    public static void autoAuditAfterSubmit(IFormView view, AfterDoOperationEventArgs args) {
        // 已确认时不自动审核,直接返回
        boolean isConfirm = view.getModel().getDataEntity().getBoolean("isconfirm");
        // A bill marked as confirmed is left in submitted status.
        if (isConfirm) {
            return;
        }

        // 执行审核 有错误时不进行审核
        if (null != args.getOperationResult() && args.getOperationResult().isSuccess()) {
            // Audit runs only after a successful submit; an absent or failed result leaves the
            // bill as it is.
            PdsCommonUtils.doOperation(view.getModel().getDataEntity(), "audit");
        }
    }

    /**
     * 删除单据
     *
     * @param view 当前view
     * @param args 事件参数
     */
    public static void deleteChangeBill(IFormView view, AfterDoOperationEventArgs args) {
        // Deletes only bills that are among the successfully processed ids and still in SAVE
        // status.
        if (null != args.getOperationResult() && args.getOperationResult().isSuccess()) {
            // 获取操作成功的主键ID
            QFilter qfilter = new QFilter("id", "in", args.getOperationResult().getSuccessPkIds());
            // Bills already submitted or audited are kept even if they were in the operation.
            qfilter.and("status", "=", BillStatusEnum.SAVE.getVal());

            // 执行删除操作
            DeleteServiceHelper.delete(view.getEntityId(), qfilter.toArray());

            // 刷新父页面
            PdsCommonUtils.refreshParentView(view);

        }
    }


}
