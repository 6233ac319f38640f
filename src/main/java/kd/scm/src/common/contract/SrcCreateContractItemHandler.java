/*
 * For the project given by the context bill, loads src_bizitemf7 rows whose supplier is among the
 * project's contract suppliers, and saves a new src_contractitem copy of each row in one call.
 */
package kd.scm.src.common.contract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * @Description 中标结果生成合同标的物
 */
public class SrcCreateContractItemHandler implements ISrcDecisonToContractHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        createContractItem(context);
    }

    protected void createContractItem(ExtPluginContext context) {
        // The project id is the primary key of the context bill.
        long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
        Set<Long> supplierIds = SupplierUtil.getContractSuppliers(projectId);
        QFilter qFilters = new QFilter("project", "=", projectId);
        // Rows must match both the project and one of the contract suppliers.
        qFilters.and("supplier", "in", supplierIds);
        String selectFields = DynamicObjectUtil.getSelectfields("src_bizitemf7", false);
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_bizitemf7", selectFields, qFilters.toArray());
        // Nothing is created or saved when no rows match.
        if (rows.length == 0) {
            return;
        }
        List<DynamicObject> objList = new ArrayList<DynamicObject>(rows.length);
        List<String> properties = null;
        for (DynamicObject row : rows) {
            DynamicObject newRow = BusinessDataServiceHelper.newDynamicObject("src_contractitem");
            // The property list is read once from the first new target object and reused for every
            // copy, because all targets share one entity type.
            if (null == properties) {
                properties = DynamicObjectUtil.getDynamicAllProperties(newRow);
            }
            PdsCommonUtils.copyDynamicObjectValue(row, newRow, properties, Collections.emptySet(), -1);
            objList.add(newRow);
        }
        // All new contract items are saved together after the loop.
        PdsCommonUtils.saveDynamicObjects(objList);
    }

}
