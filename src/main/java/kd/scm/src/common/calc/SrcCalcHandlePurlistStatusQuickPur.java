/*
 * For decision and pre-decision bills of a project whose source class number equals the quick
 * purchase code, moves src_purlistf7 rows that have a supplier and are in the to-quote or quoted
 * status into the opened status. A marker keyed by this class's simple name in the global
 * context's custom map skips the work on later calls once it has been stored.
 */
package kd.scm.src.common.calc;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.PdsFlowConfigEnum;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 单一来源快速采购转src_purlistf7状态置为已开标
 *
 *
 */
public class SrcCalcHandlePurlistStatusQuickPur implements ISrcCalculate {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext calcContext) {
        // 判断是否已经处理过状态,防止重复处理
        if (null != calcContext.getGlobalContext().getCustomMap().get(SrcCalcHandlePurlistStatusQuickPur.class.getSimpleName())) {
            return;
        }
        // 判断是否是单一来源快速采购转src_predecision和src_decision单据
        String entityId = calcContext.getEntityName();
        // Any other entity name returns here without storing the marker.
        if (!"src_decision".equals(entityId) && !"src_predecision".equals(entityId)) {
            return;
        }
        // 获取该项目关联的采购类型是否快速采购
        DynamicObject sourceClassObj = calcContext.getProjectObj().getDynamicObject("sourceclass");
        if (null == sourceClassObj) {
            return;
        }
        if (!Objects.equals(PdsFlowConfigEnum.QUICK_PUR.getCode(), sourceClassObj.getString("number"))) {
            return;
        }
        // 获取采购方式是否为单一来源
        String tenderType = calcContext.getProjectObj().getString("srctype.tendertype");
        if (Objects.equals(tenderType, "2")) {}
        QFilter qFilter = new QFilter("project", "=", calcContext.getBillId());
        // supplier > 0 excludes rows with no supplier id set.
        qFilter.and("supplier", ">", 0);
        qFilter.and("entrystatus", "in", PdsCommonUtils.buildSet(new String[] { ProjectStatusEnums.TOQUOTE.getValue(), ProjectStatusEnums.QUOTED.getValue() }));
        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7", "entrystatus",
                new QFilter[] { qFilter });
        // With no such rows the method returns before the marker is stored, so each later call
        // repeats the query until rows are found and saved.
        if (purlistObjs == null || purlistObjs.length == 0) {
            return;
        }
        for (DynamicObject purlistObj : purlistObjs) {
            purlistObj.set("entrystatus", ProjectStatusEnums.OPENED.getValue());
        }
        SaveServiceHelper.save(purlistObjs);
        calcContext.getGlobalContext().getCustomMap().put(SrcCalcHandlePurlistStatusQuickPur.class.getSimpleName(), Boolean.TRUE);
    }
}
