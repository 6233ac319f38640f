/*
 * Copies the src_decisionsumsup records under the project given by the context bill into new
 * src_decisionsumsup2 records that are re-pointed at that project, then saves them all in one
 * call.
 */
package kd.scm.src.common.contract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @Description 中标结果生成采购汇总
 */
public class SrcCreateDecisionSumHandler implements ISrcDecisonToContractHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        createDecisionSum(context);
    }

    protected void createDecisionSum(ExtPluginContext context) {
        long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
        // parentid is compared with the id as text, and billid with the id as a number. For
        // project 100, rows with parentid "100" are loaded unless their billid is 100.
        QFilter qFilters = new QFilter("parentid", "=", String.valueOf(projectId));
        qFilters.and("billid", "!=", projectId);
        String selectFields = DynamicObjectUtil.getSelectfields("src_decisionsumsup", false);
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_decisionsumsup", selectFields, qFilters.toArray());
        if (rows.length == 0) {
            return;
        }
        List<DynamicObject> objList = new ArrayList<DynamicObject>(rows.length);
        // The copied properties come from the source entity's first loaded row, which is unlike
        // the contract-item handler.
        List<String> properties = DynamicObjectUtil.getDynamicAllProperties(rows[0]);
        for (DynamicObject row : rows) {
            DynamicObject newRow = BusinessDataServiceHelper.newDynamicObject("src_decisionsumsup2");
            PdsCommonUtils.copyDynamicObjectValue(row, newRow, properties, Collections.emptySet(), -1);
            // billid and project are set after the copy, so every new row points to the project
            // whatever values were copied.
            newRow.set("billid", projectId);
            newRow.set("project", projectId);
            objList.add(newRow);
        }
        PdsCommonUtils.saveDynamicObjects(objList);
    }

}
