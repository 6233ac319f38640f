/*
 * Removes the evaluation results tied to schemes or scorers that a bid scheme change bill
 * replaces, then updates supplier records for the affected packages. handle reads the bill's
 * scheme-change component and collects the old scheme ids and package ids of the rows that
 * actually change. It picks a result entity and a flag field from the bill's template number. It
 * then calls SrcSchemeChgUtils in the order delete, tender-supplier update, enroll-supplier
 * update. Both outcomes are written to the bill's log through handleLog.
 */
package kd.scm.src.common.change;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcSchemeChgUtils;

/**
 * 评审方案变更删除旧方案数据
 * 删除成功则返回true、失败则提示
 *
 */
public class SrcBidSchemeChgDeleteOldData implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        // The failure text is loaded up front so the early return can log it; on that path it is
        // logged but never set as the result message.
        String message = ResManager.loadKDString("删除旧方案或评委失败。", "SrcBidSchemeChgDeleteOldData_0",
                "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        DynamicObject newBidSchemeObj = TemplateUtil.getCompData(bidChangeObj, "src_bidschemechg");
        // Without the scheme-change component nothing is deleted or updated and the result reports
        // failure.
        if (null == newBidSchemeObj) {
            // 变更单方案综合单元不存在。
            result.setSuccess(false);
            handleLog(handleEvent, message);
            return result;
        }
        DynamicObjectCollection newBidSchemeRows = newBidSchemeObj.getDynamicObjectCollection("entryentity");

        Boolean ismultipackage = bidChangeObj.getDynamicObject("project").getBoolean("ismultipackage");
        Set<Long> packageIds = new HashSet<Long>(1);
        Set<Long> oldSchemeIds = new HashSet<Long>(1);
        for (DynamicObject newBidSchemeRow : newBidSchemeRows) {
            long schemeId = newBidSchemeRow.getLong("scheme.id");
            long newSchemeId = newBidSchemeRow.getLong("newscheme.id");
            DynamicObjectCollection newscorer = (DynamicObjectCollection) newBidSchemeRow.get("newscorer");
            // A row with no new scheme and no new scorers is unchanged, so its old scheme id and
            // package are left out and its results survive the deletion.
            if (newSchemeId == 0 && newscorer.size() == 0) {
                // 原方案未变更保留
                continue;
            }
            oldSchemeIds.add(schemeId);
            // For a project that is not multi-package, package id 0 is added alongside each row's
            // own package, e.g. a row on package 7 gives {0, 7}; the sets absorb repeats across
            // rows.
            if(!ismultipackage) {
                packageIds.add(0L);
            }
            packageIds.add(newBidSchemeRow.getLong("package.id"));
        }
        Object templateObj = bidChangeObj.get("template");
        String templateNumber = SrcSchemeChgUtils.getTemplateNumber(templateObj);
        String resultF7 = null;
        String fieldName = null;
        // Only template numbers SYS099, SYS100 and SYS101 set a result entity and flag field; for
        // any other number both stay null and are passed on as null.
        if ("SYS099".equals(templateNumber)) {
            // 资格评审结果
            resultF7 = "src_aptituderesultf7";
            fieldName = "isaptpush";
        }
        if ("SYS100".equals(templateNumber)) {
            // 第二资格评审结果
            resultF7 = "src_aptituderesult2f7";
            fieldName = "isaptpush2";
        }
        if ("SYS101".equals(templateNumber)) {
            // 评标结果
            resultF7 = "src_bidassess_tec";
            fieldName = "isbidpush";
        }
        // Old result data is deleted first, then both supplier updates reuse the same project and
        // package ids together with the template's flag field.
        SrcSchemeChgUtils.deleteConfigSchemeData(resultF7, projectId, packageIds, oldSchemeIds);
        SrcSchemeChgUtils.updateTenderSupplier(fieldName, projectId, packageIds);
        SrcSchemeChgUtils.updateEnrollSupplier(fieldName, projectId, packageIds);
        result.setSuccess(true);
        message = ResManager.loadKDString("删除旧方案或评委成功。", "SrcBidSchemeChgDeleteOldData_1",
                "scm-src-common", new Object[0]);
        result.setMessage(message);
        handleLog(handleEvent, message);
        return result;
    }

    @Override
    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }

}
