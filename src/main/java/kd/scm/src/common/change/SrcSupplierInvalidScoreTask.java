/*
 * Terminates evaluation tasks for suppliers marked as discarded in a supplier-invalidation bid
 * change. handle runs invalidScoreTask on the event's bid change object, then records a success
 * message through handleLog. invalidScoreTask reads the discarded rows from the change's
 * src_supplierinvalid component data and loads the project's src_scoretask records for those
 * suppliers. It matches the tasks to each row by supplier, and also by package on multi-package
 * projects, and saves the matched tasks as audited and terminated.
 */
package kd.scm.src.common.change;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * @Description 供应商废标，标段废标--处理评标任务
 */
public class SrcSupplierInvalidScoreTask implements IDataHandleService {

    private static final long serialVersionUID = 8634249315457733232L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        String message = ResManager.loadKDString("供应商废标--按标段废标评标任务失败。", "SrcSupplierInvalidScoreTask_0", "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        // The result starts as failed; success and the success message are only set after
        // invalidScoreTask returns without throwing.
        result.setSuccess(false);
        this.invalidScoreTask(handleEvent.getObj());
        result.setSuccess(true);
        message = ResManager.loadKDString("供应商废标--按标段废标评标任务成功。", "SrcSupplierInvalidScoreTask_1", "scm-src-common", new Object[0]);
        result.setMessage(message);
        // Logging comes after the result is filled, so a throw during processing skips the log
        // entry.
        handleLog(handleEvent, message);
        return result;
    }

    /**
     * 处理供应商废标时，评标任务的废标处理
     */
    protected void invalidScoreTask(DynamicObject bidChangeObj) {
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        // This flag decides below whether a task must match the row's package as well as its
        // supplier, or only its supplier.
        Boolean ismultipackage = bidChangeObj.getDynamicObject("project").getBoolean("ismultipackage");
        DynamicObject compDataObj = TemplateUtil.getCompData(bidChangeObj, "src_supplierinvalid");
        DynamicObjectCollection rows = compDataObj.getDynamicObjectCollection("entryentity");
        //① 标记废标
        List<DynamicObject> discardList = rows.stream().filter(e -> e.getBoolean("isdiscard"))
                .collect(Collectors.toList());
        // Only suppliers from discarded rows go into the query filter, so tasks of suppliers kept
        // in the project are not loaded.
        Set<Long> supplierIds = discardList.stream().map(e -> e.getLong("supplier.id"))
                .collect(Collectors.toSet());
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("supplier", "in", supplierIds);
        // Tasks whose bizstatus is already E are left out of the load and are therefore not
        // touched.
        qfilter.and("bizstatus", "!=", "E");
        //处理未废标的数据
        DynamicObject[] scoreTaskObjs = BusinessDataServiceHelper.load("src_scoretask",
                "suppliertype,supplier,package,billstatus,bizstatus", qfilter.toArray());
        // No matching tasks means nothing to terminate, so the method returns before any save.
        if (null == scoreTaskObjs || scoreTaskObjs.length == 0){
            return;
        }
        List<DynamicObject> scoreTaskList = new ArrayList<>(scoreTaskObjs.length);
        // Each discarded row picks its tasks from the one loaded array, so no further query is
        // made per row. On a single-package project, two discarded rows for the same supplier
        // match the same tasks, and those tasks are added to the list once per row.
        for (DynamicObject row : discardList){
            long supplierId = SrmCommonUtil.getPkValue(row.getDynamicObject("supplier"));
            long packageId = SrmCommonUtil.getPkValue(row.getDynamicObject("package"));
            //筛选出那些需要废标的评标任务
            List<DynamicObject> objs = null;
            // Example: on a multi-package project, a row for supplier 10 and package 3 terminates
            // only tasks with supplier 10 and package 3. On a single-package project, every loaded
            // task of supplier 10 is terminated.
            if (ismultipackage){
                objs = Arrays.asList(scoreTaskObjs).stream()
                        .filter(e -> e.getLong("supplier.id") == supplierId && e.getLong("package.id") == packageId)
                        .collect(Collectors.toList());
            }else{
                objs = Arrays.asList(scoreTaskObjs).stream()
                        .filter(e -> e.getLong("supplier.id") == supplierId)
                        .collect(Collectors.toList());
            }
            if (null == objs || objs.size() == 0){
                continue;
            }
            for(DynamicObject obj : objs){
                // billstatus and bizstatus are changed together in memory; they are only persisted
                // by the single save after the loop.
                obj.set("billstatus", BillStatusEnum.AUDIT.getVal());
                obj.set("bizstatus", ProcessStatusEnums.TERMINATED.getValue());
                scoreTaskList.add(obj);
            }
        }
        // Saves all collected tasks in one call; the list is empty when no row matched a loaded
        // task.
        PdsCommonUtils.saveDynamicObjects(scoreTaskList);
    }

    /**
     * Writes the message against the bid change object carried by the event.
     */
    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
