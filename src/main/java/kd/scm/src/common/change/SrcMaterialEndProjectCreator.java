/*
 * Starts new sourcing projects for ended purchase items that are flagged for re-sourcing. handle
 * groups the flagged rows of the change bill's src_materialend component by sourcing flow. For
 * each group, it asks the SrcProjectCopyHandler extension plugin to copy the project, writes the
 * new project id onto the matching component rows, and clones the original item bills and entries
 * under the new project. The component is saved once after all groups are done, so all project
 * write-backs are persisted together.
 */
package kd.scm.src.common.change;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 标的发起新项目。
 */
public class SrcMaterialEndProjectCreator implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    /**
     * 执行方法。
     *
     * @param handleEvent 变更事件
     * @return 处理结果
     */
    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();

        // 获取转源组件
        DynamicObject bidChangeObj = handleEvent.getObj();
        // The component is used without a null check, so the change bill must carry a
        // src_materialend component when this handler runs.
        DynamicObject endChgObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_materialend");

        // 获取组件下转源分录
        DynamicObjectCollection chgEntryRows = endChgObj.getDynamicObjectCollection("entryentity");

        // 过滤出需要转源流程的标的
        Map<Long, List<DynamicObject>> srcFlowEntryMap = getSrcFlowEntryMap(chgEntryRows);
        // getSrcFlowEntryMap never returns null, so this early return happens only when no row has
        // issource set. The result then keeps its defaults.
        if (null == srcFlowEntryMap || srcFlowEntryMap.size() == 0) {
            return result;
        }

        // 依次创建项目
        DynamicObject projectObj;
        for (Map.Entry<Long, List<DynamicObject>> entry : srcFlowEntryMap.entrySet()) {
            projectObj = createProject(bidChangeObj, entry.getKey(), entry.getValue());

            // A group whose copy yields no project gets no write-back and no new entries, but the
            // component is still saved below.
            if (null != projectObj) {
                // 项目回写标的分录
                writeBackProject(chgEntryRows, entry.getValue(), SrmCommonUtil.getPkValue(projectObj));
                // 生成标的分录
                createPurlist(projectObj, entry.getValue());
            }
        }

        // 保存转源组件
        PdsCommonUtils.saveDynamicObjects(endChgObj);

        String message = ResManager.loadKDString("变更成功", "SrcMaterialEndProjectCreator_0", "scm-src-common");

        result.setSuccess(true);
        result.setMessage(message);

        return result;
    }

    /**
     * 创建项目。
     *
     * @param bidChangeObj 招标变更单
     * @param srctypeId    寻源流程ID
     * @param rows         标的数据
     * @return 新建项目
     */
    protected DynamicObject createProject(DynamicObject bidChangeObj, long srctypeId, List<DynamicObject> rows) {
        // 寻源类型
        String sourceType = rows.get(0).getString("srctype.sourcetype.number");

        // 复制项目
        ExtPluginContext context = new ExtPluginContext();
        // All rows in a group share one srctype, and the first row's sourcing type number and bid
        // name stand for the whole group.
        context.setBillObj(bidChangeObj);
        context.getParamMap().put("sourcetype", sourceType);
        context.getParamMap().put("srctype", srctypeId);
        context.getParamMap().put("bidname", rows.get(0).getString("bidname"));
        context.getParamMap().put("billno", "");
        context.getParamMap().put("issource", "");
        context.getParamMap().put("version", "");

        // The plugin works on this same context and reports the new project through getProjectObj.
        // createProject returns that value as is, which may be null.
        ExtPluginFactory.executeExtplugin(SrcProjectCopyHandler.class.getSimpleName(), context, true,
                SrcProjectCopyHandler.class.getName());

        return context.getProjectObj();
    }

    /**
     * 项目回写标的分录。
     *
     * @param endChgRows 转源组件下标的数据
     * @param rows       标的数据
     * @param projectId  项目ID
     */
    protected void writeBackProject(DynamicObjectCollection endChgRows, List<DynamicObject> rows, long projectId) {
        // Matches rows by entry id with a nested scan, so the cost grows with component rows times
        // group rows. Component rows outside the group keep their project value.
        for (DynamicObject endChgRow : endChgRows) {
            for (DynamicObject row : rows) {
                if (endChgRow.getLong("id") == row.getLong("id")) {
                    endChgRow.set("project", projectId);
                }
            }
        }
    }

    /**
     * 生成新标的分录。
     *
     * @param projectObj  新项目
     * @param srcflowRows 标的数据
     */
    protected void createPurlist(DynamicObject projectObj, List<DynamicObject> srcflowRows) {
        // Fields passed to copyDynamicObjectValue as not to be copied from the old entry. Of
        // these, project, purlist and entrystatus are set explicitly on the new entry afterwards.
        Set<String> excludedFields = new HashSet<>(8);
        excludedFields.add("project");
        excludedFields.add("package");
        excludedFields.add("purlist");
        excludedFields.add("entrystatus");
        excludedFields.add("parentid");
        excludedFields.add("purlistentry_supfj");

        List<DynamicObject> newBillList = new ArrayList<>(4);

        // 根据标的单据id分组循环
        Map<Long, List<DynamicObject>> purlistMap = srcflowRows.stream()
                .collect(Collectors.groupingBy(e -> e.getLong("purlist.billid")));
        for (Map.Entry<Long, List<DynamicObject>> entry : purlistMap.entrySet()) {
            // 标的单据compkey
            String compkey = entry.getValue().get(0).getString("purlist.compkey.number");
            // compkey names the entity that stores the original bill. Without it the bill cannot
            // be loaded, so its rows are skipped.
            if (StringUtils.isBlank(compkey)) {
                continue;
            }

            // 原标的实体对象
            DynamicObject previousBillObj = getPreviousBillObj(entry.getKey(), compkey);
            if (null == previousBillObj) {
                continue;
            }

            // 标的单据对象
            DynamicObject newBillObj = (DynamicObject) OrmUtils.clone(previousBillObj, true, true);

            PdsCommonUtils.setPrimaryKey(newBillObj);
            newBillObj.set("parentid", projectObj.getLong("id"));
            DynamicObjectCollection newEntryObjs = newBillObj.getDynamicObjectCollection("entryentity");
            if(newEntryObjs.size() == 0){
                continue;
            }
            // Property names are read from the cloned first entry before the entries are cleared,
            // so the field list survives the clear. A bill with no entries is skipped before it is
            // queued.
            List<String> properties = DynamicObjectUtil.getDynamicAllProperties(newEntryObjs.get(0));
            newEntryObjs.clear();
            // The bill is queued here, so it is saved even if no entry below gets copied into it.
            newBillList.add(newBillObj);

            // 原标的数据
            Map<Long, DynamicObject> previousEntryMap = getPreviousEntryMap(previousBillObj);
            if (null == previousEntryMap || previousEntryMap.size() == 0) {
                continue;
            }

            // 复制父标的分录值
            int seq = 1;
            for (DynamicObject row : entry.getValue()) {
                // purlist.id is the original entry's id and is used to find its values in the
                // previous bill.
                long entryId = row.getLong("purlist.id");
                DynamicObject previousEntryObj = previousEntryMap.get(entryId);
                if (null == previousEntryObj) {
                    continue;
                }

                DynamicObject newEntryObj = newEntryObjs.addNew();

                PdsCommonUtils.setPrimaryKey(newEntryObj);
                PdsCommonUtils.copyDynamicObjectValue(previousEntryObj, newEntryObj, properties, excludedFields,
                        seq++);

                // Each new entry points to itself as purlist, belongs to the new project, and
                // starts in the to-quote status. Its quantity comes from the change row rather
                // than the old entry.
                newEntryObj.set("purlist", newEntryObj.getPkValue());
                newEntryObj.set("project", projectObj.getPkValue());
                newEntryObj.set("entrystatus", ProjectStatusEnums.TOQUOTE.getValue());
                newEntryObj.set("qty", row.get("qty"));

                newEntryObj.set("purlistentry_fj",PdsCommonUtils.cloneAttachment(previousEntryObj, "purlistentry_fj"));
            }
        }

        PdsCommonUtils.saveDynamicObjects(newBillList);
    }

    private Map<Long, List<DynamicObject>> getSrcFlowEntryMap(DynamicObjectCollection chgEntryRows) {
        // Keeps only rows with issource set and groups them by sourcing flow id, so one project is
        // created per distinct srctype.
        Map<Long, List<DynamicObject>> chgEntryMap = chgEntryRows.stream().filter(e -> e.getBoolean("issource"))
                .collect(Collectors.groupingBy(e -> e.getLong("srctype.id")));

        return chgEntryMap;
    }

    private DynamicObject getPreviousBillObj(long billId, String compkey) {
        // Existence is checked first, so a bill id missing from compkey yields null instead of a
        // failed load.
        if (QueryServiceHelper.exists(compkey, billId)) {
            return BusinessDataServiceHelper.loadSingle(Long.valueOf(billId), compkey);
        }

        return null;
    }

    private Map<Long, DynamicObject> getPreviousEntryMap(DynamicObject previousBillObj) {
        DynamicObjectCollection rows = previousBillObj.getDynamicObjectCollection("entryentity");
        if (rows.size() == 0) {
            return Collections.emptyMap();
        }

        // Maps each entry id to its first entry; if an id repeats, the first occurrence is kept.
        Map<Long, DynamicObject> previousEntryMap = rows.stream().collect(
                Collectors.groupingBy(e -> e.getLong("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

        return previousEntryMap;
    }
}
