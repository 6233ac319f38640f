/*
 * For projects whose source type is DIRECT_PUR, NET_PUR or INTERNAL_SALE, sets each src_purlistf7
 * row of the project that is not yet opened to the opened status and saves them. A marker under
 * this class's simple name in the global context's custom map stops repeat work.
 */
package kd.scm.src.common.calc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;

/**
 * 处理src_purlistf7的状态的计算类
 *
 *
 */
public class SrcCalcHandlePurlistStatus implements ISrcCalculate {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext calcContext) {
        // 判断是否已经处理过状态,防止重复处理
        if (null != calcContext.getGlobalContext().getCustomMap().get(SrcCalcHandlePurlistStatus.class.getSimpleName())) {
            return;
        }
        String sourceType = calcContext.getProjectObj().getString("sourcetype.number");
        if (SourceTypeEnums.DIRECT_PUR.getValue().equals(sourceType) // 单源采购
                || SourceTypeEnums.NET_PUR.getValue().equals(sourceType) // 商城寻源
                || SourceTypeEnums.INTERNAL_SALE.getValue().equals(sourceType)) { // 商城内销
            QFilter qFilter = new QFilter("project.id", "=", calcContext.getBillId());
            // Only rows not already opened are loaded, so the save touches just the rows that
            // change.
            qFilter.and("entrystatus", "!=", ProjectStatusEnums.OPENED.getValue());
            DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7", "entrystatus",
                    new QFilter[] { qFilter });
            // When every row is already opened this returns before the marker is stored, so a
            // later call queries again.
            if (purlistObjs == null || purlistObjs.length == 0) {
                return;
            } else {
                for (DynamicObject purlistObj : purlistObjs) {
                    purlistObj.set("entrystatus", ProjectStatusEnums.OPENED.getValue());
                }
                SaveServiceHelper.save(purlistObjs);
            }
        }
        // Other source types skip the update but still store the marker.
        calcContext.getGlobalContext().getCustomMap().put(SrcCalcHandlePurlistStatus.class.getSimpleName(), Boolean.TRUE);
    }
}
