/*
 * Sets the status of the bills in a terminating project's flow to the termination type. handle
 * resolves that type from the src_projectend record tied to the change, defaulting to closed.
 * handleFlowNode gathers the entity names the project has processed or is processing and appends
 * src_scorertask. For each entity it loads the bills and lets handleBillObj mark and save them.
 * addSpecialEntity names the entities whose bills are found through their project reference; all
 * others are matched by a bill id equal to the project id.
 */
package kd.scm.src.common.change;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.src.common.enums.SrcBizStatusEnum;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcBidCompTplUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 更新项目流程中的各个节点的单据状态
 * 
 */
public class SrcBidProjectEndHandleFlowNode implements IDataHandleService {

    private static final long serialVersionUID = 4779904550923800796L;

    /**
     * Public, so a subclass can append further entities that never appear as flow nodes.
     */
    public void addNoFolowNode(List<String> entityNameList) {
        entityNameList.add("src_scorertask");
    }

    /**
     * Each call to getBillObj and handleBillObj builds a new list from this method, so entries
     * added by an override take effect in both places.
     */
    public void addSpecialEntity(List<String> specialEntityList) {
        specialEntityList.add("tnd_tenderbill");
        specialEntityList.add("tnd_quotebill");
        specialEntityList.add("tnd_negotiatebill");
        specialEntityList.add("src_scoretask");
    }

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();

        DynamicObject bidChangeObj = handleEvent.getObj();
        long projectId = bidChangeObj.getDynamicObject("project")
                .getLong("id");
        // 定义根据项目状态业务单据修改的状态
        String bizType = null;
        // 从项目终止表中获取终止类型
        DynamicObject projectEndObj = BusinessDataServiceHelper.loadSingle("src_projectend",
                "biztype,currentnode",
                new QFilter[] { new QFilter("parentid", "=",
                        String.valueOf(bidChangeObj.getPkValue())) });
        if (null != projectEndObj) {
            bizType = projectEndObj.getString("biztype");
        }
        // A missing record or a blank biztype falls back to closed, so bills never receive an
        // empty status.
        if (null == bizType || "".equals(bizType.trim())) {
            bizType = ProcessStatusEnums.CLOSED.getValue();
        }
        handleFlowNode(projectId, bizType);

        String message = ResManager.loadKDString("变更成功", "SrcBidProjectEndHandleFlowNode_0",
                "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);
        handleLog(handleEvent, message);
        return result;
    }

    private void handleFlowNode(long projectId, String bizType) {
        // 根据项目id查询项目
        DynamicObject node = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
        // 根据引用实体类型 和 处理时机获取已处理或处理中的实体
        List<String> entityNameList = SrcBidCompTplUtil.getProcessingOrHandledBizObjs(node);
        // 追加不在流程节点中的单据
        addNoFolowNode(entityNameList);
        // The size is taken after the extra entity is appended, so that entity is included in the
        // loop.
        int size = entityNameList.size();
        // 循环已处理或处理中的实体
        for (int i = 0; i < size; i++) {
            // 单据实体编码
            String entityName = entityNameList.get(i);
            // Blank entity names are skipped and no load is attempted for them.
            if (StringUtils.isEmpty(entityName) || entityName.trim().length() == 0) {
                continue;
            }
            // 从单据实体中获取
            DynamicObject[] billObjs = getBillObj(projectId, entityName);
            handleBillObj(billObjs, bizType);
        }
    }

    private DynamicObject[] getBillObj(long projectId, String entityName) {
        // 定义可根据项目来获取再次根据实体编号获取的实体类型
        List<String> specialEntityList = new ArrayList<>(8);
        addSpecialEntity(specialEntityList);
        // Special entities are matched on project.id and may return several bills. Others are
        // matched on their own id, so at most one bill, the one whose id equals the project id, is
        // returned.
        if (specialEntityList.contains(entityName)) {
            return BusinessDataServiceHelper.load(entityName, "id,billno,billstatus,bizstatus,project.id",
                    new QFilter[] { new QFilter("project.id", "=", projectId) });
        }
        return BusinessDataServiceHelper.load(entityName, "id,billno,billstatus,bizstatus",
                new QFilter[] { new QFilter("id", "=", projectId) });
    }

    private void handleBillObj(DynamicObject[] billObjs, String bizType) {
        if (null != billObjs && billObjs.length > 0) {
            // 定义可根据项目来获取再次根据实体编号获取的实体类型
            List<String> specialEntityList = new ArrayList<>(8);
            addSpecialEntity(specialEntityList);
            // 修改单据的状态
            for (DynamicObject billObj : billObjs) {
                String bizStatus = billObj.getString("bizstatus");
                String entityName = billObj.getDynamicObjectType().getName();

                // src_placeonfile bills and bills with a blank bizstatus keep their status.
                // Special entities are always updated; other bills are updated only when their
                // bizstatus differs from not-started. For example, a tnd_quotebill still in
                // not-started becomes processed with bizType, while a non-special bill in
                // not-started is left as it is.
                if (Objects.equals(entityName, "src_placeonfile")
                        || bizStatus.trim().length() == 0) {
                    continue;
                } else if (specialEntityList.contains(entityName)
                        || !SrcBizStatusEnum.NOTSTART.getVal().equals(bizStatus)) {
                    billObj.set("billstatus", ProcessStatusEnums.PROCESSED.getValue());
                    billObj.set("bizstatus", bizType);
                }
            }
            // All loaded bills are saved, including those the loop left unchanged.
            SaveServiceHelper.save(billObjs);
        }
    }

    /**
     * Records the message against the change object through SrcBidChangeUtil.log.
     */
    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
