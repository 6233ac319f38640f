/*
 * Reconciles the quote rows of this bill's src_purlistf7 with its bid-opening supplier records.
 * Suppliers marked discarded, or with isaptitude 2, are collected by supplier/package key;
 * matching quote rows get the invalid status, zero ranks, lost results and zero order ratio, while
 * other rows still in invalid status are set back to opened. A flag in the global context stops a
 * second run once one run completes.
 */
package kd.scm.src.common.calc;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.enums.ResultStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 处理废弃供应商的报价信息的计算类
 *
 *
 */
public class SrcCalcHandleDiscardSup implements ISrcCalculate {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext calcContext) {
     // 检查是否需要处理废弃供应商的报价信息
        if (calcContext.getGlobalContext().isHandleDiscardSup()) {
            return;
        }
        QFilter supFilter = new QFilter("billid", "=", calcContext.getBillId());
        DynamicObjectCollection supRows = QueryServiceHelper.query("src_bidopensupplier",
                "suppliertype,supplier.id,package.id,isdiscard,isaptitude", supFilter.toArray());
        // No bid-opening rows means nothing to reconcile; the flag stays unset, so a later call
        // queries again.
        if (supRows == null || supRows.size() == 0) {
            return;
        }
        Set<Long> supSet = new HashSet<>(16);
        // The same isByPackage value is passed to getSup_Pkg_Key for both the bid-opening rows and
        // the quote rows, so both sides build comparable keys.
        Boolean isByPackage = PdsCommonUtils.isByPackage(calcContext.getProjectObj());
        Set<String> discardSupSet = new HashSet<>();
        for (Object supRow : supRows) {
            supSet.add(((DynamicObject)supRow).getLong("supplier.id"));
            if (((DynamicObject)supRow).getBoolean("isdiscard") || ("2".equals(((DynamicObject)supRow).getString("isaptitude")))) {
                String supPkg = PdsCommonUtils.getSup_Pkg_Key((DynamicObject)supRow, isByPackage);
                discardSupSet.add(supPkg);
            }
        }
        // 获取相关的报价信息，加速查询条件：供应商、状态。
        String[] entryStatusArry = new String[] { ProjectStatusEnums.INVALID.getValue(),
                ProjectStatusEnums.OPENED.getValue() };
        QFilter purFilter = new QFilter("project", "=", calcContext.getBillId());
        // Restricting to suppliers seen at bid opening and to the invalid or opened statuses keeps
        // rows in other statuses out of the update; rows whose entrystatus2 is terminated or
        // invalid are also skipped.
        purFilter.and("supplier", "in", supSet);
        purFilter.and("entrystatus", "in", entryStatusArry);
        purFilter.and("entrystatus2", "!=", ProjectStatusEnums.TERMINATED.getValue());
        purFilter.and("entrystatus2", "!=", ProjectStatusEnums.INVALID.getValue());
        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7",
                "suppliertype,supplier,package,entrystatus,firstrank,rank,sysresult,result,orderratio",
                purFilter.toArray());
        if (purlistObjs == null || purlistObjs.length == 0) {
            // 未关联到报价信息
            return;
        }
        // 对报价信息处理 “废弃供应商” 和 “失效供应商”纠正
        boolean haveChange = false;
        for (DynamicObject purlistObj : purlistObjs) {
            String key = PdsCommonUtils.getSup_Pkg_Key(purlistObj, isByPackage);
            if (discardSupSet.contains(key)) {
                // 已废标，修改报价排名，结果，系统结果，状态，比例
                // 废弃供应商
                purlistObj.set("entrystatus", ProjectStatusEnums.INVALID.getValue());
                purlistObj.set("firstrank", 0);
                purlistObj.set("rank", 0);
                purlistObj.set("sysresult", ResultStatusEnums.LOSE.getValue());
                purlistObj.set("result", ResultStatusEnums.LOSE.getValue());
                purlistObj.set("orderratio", BigDecimal.ZERO);
                haveChange = true;
            } else {
                String entryStatus = purlistObj.getString("entrystatus");
                if (ProjectStatusEnums.INVALID.getValue().equals(entryStatus)) {
                    // 失效供应商
                    purlistObj.set("entrystatus", ProjectStatusEnums.OPENED.getValue());
                    haveChange = true;
                }
            }
        }
        // Rows are saved only when at least one changed; the flag is set after the loop and save
        // finish.
        if (haveChange) {
            SaveServiceHelper.save(purlistObjs);
        }

        calcContext.getGlobalContext().setHandleDiscardSup(true);
    }
}
