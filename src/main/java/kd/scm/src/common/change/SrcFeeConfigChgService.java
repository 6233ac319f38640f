/*
 * Applies a fee-setting change to a project. The change component's header fields, and for one fee
 * way its package rows, are copied onto the project's src_paymanage_cfg, which is then saved.
 * After that, every src_payment record of the project is deleted and rebuilt by FeeManageUtils,
 * and the returned result is always marked successful.
 */
package kd.scm.src.common.change;

import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.feemanage.FeeManageUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 费用设置变更生效服务
 *
 */
public class SrcFeeConfigChgService implements IDataHandleService {
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        // The fee configuration shares the project's id, so it is loaded directly by that id.
        long projectId = handleEvent.getObj().getLong("project.id");
        DynamicObject feeCfgObj = BusinessDataServiceHelper.loadSingle(projectId, "src_paymanage_cfg");
        // The change component is fetched from the event under src_feeconfigchg.
        DynamicObject feeCfgChgObj = getCompObj(handleEvent, "src_feeconfigchg");
        updateCfgHead(feeCfgObj, feeCfgChgObj);
        updateCfgEntry(feeCfgObj, feeCfgChgObj);
        // Saving first means the payment records are regenerated only after the new settings are
        // stored.
        PdsCommonUtils.saveDynamicObjects(feeCfgObj);
        // Deleting before creating keeps the project from holding old and new payment records at
        // once.
        deletePaymentEntry(projectId);
        createPaymentEntry(projectId);
        String message = ResManager.loadKDString("更新收费设置、删除收费明细、重新生成收费明细成功。", "SrcFeeConfigChgService_0", "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);
        return result;
    }

    public void updateCfgHead(DynamicObject feeCfgObj, DynamicObject feeCfgChgObj) {
        // Basedata fields are set from the change's ids, not from the referenced objects.
        feeCfgObj.set("feeway", feeCfgChgObj.getLong("feeway.id"));
        feeCfgObj.set("feeitem", feeCfgChgObj.getLong("feeitem.id"));
        feeCfgObj.set("feeamount", feeCfgChgObj.get("feeamount"));
        feeCfgObj.set("docamount", feeCfgChgObj.get("docamount"));
    }

    public void updateCfgEntry(DynamicObject feeCfgObj, DynamicObject feeCfgChgObj) {
        // Package rows are copied only when the change's fee way number is C020703; any other fee
        // way updates just the header.
        if (!"C020703".equals(feeCfgChgObj.getString("feeway.number"))) {
            return;
        }
        DynamicObjectCollection cfgRows = feeCfgChgObj.getDynamicObjectCollection("entrypackage");
        // Change rows are keyed by package id, and the first row is kept when a package repeats.
        Map<Long, DynamicObject> chgRowMap = cfgRows.stream()
                .collect(Collectors.groupingBy(e -> e.getLong("package.id"),
                        Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        DynamicObjectCollection rows = feeCfgObj.getDynamicObjectCollection("entrypackage");
        for (DynamicObject row : rows) {
            DynamicObject chgRow = chgRowMap.get(row.getLong("package.id"));
            // Packages in the configuration with no change row keep their values, and change rows
            // for packages absent from the configuration are dropped.
            if (null != chgRow) {
                row.set("packfeeitem", chgRow.getLong("packfeeitem.id"));
                row.set("packfeeamount", chgRow.get("packfeeamount"));
                row.set("packdocamount", chgRow.get("packdocamount"));
            }
        }
    }

    public void deletePaymentEntry(long projectId) {
        // Every src_payment record whose project equals this id is removed.
        QFilter qfilter = new QFilter("project", "=", projectId);
        DeleteServiceHelper.delete("src_payment", qfilter.toArray());
    }

    public void createPaymentEntry(long projectId) {
        FeeManageUtils.createPaymentEntry(projectId);
    }
}
