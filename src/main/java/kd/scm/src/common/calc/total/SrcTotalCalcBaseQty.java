/*
 * Fills in each sourcing list row's base unit when it is missing, then converts the row's quantity
 * and confirmed quantity into that base unit and writes them to baseqty and cfmbaseqty. Rows are
 * changed in place in the context's array, so later steps that read the same array see the
 * converted values.
 */
package kd.scm.src.common.calc.total;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 采购项目：合计计算Facade-数据处理接口实现类-基本单位及折合基本单位数量计算
 */
public class SrcTotalCalcBaseQty implements ISrcTotalProcess {

    @Override
    public void process(SrcCalcContext context) {
        if (context.getPurlistObjs() == null) {
            return;
        }
        DynamicObject baseunitObj;
        DynamicObject materialObj;
        DynamicObject unitObj;
        BigDecimal qty;
        BigDecimal cfmqty;
        for (DynamicObject purListObj : context.getPurlistObjs()) {
            baseunitObj = purListObj.getDynamicObject("baseunit");
            materialObj = purListObj.getDynamicObject("material");
            unitObj = purListObj.getDynamicObject("unit");
            qty = purListObj.getBigDecimal("qty");
            cfmqty = purListObj.getBigDecimal("cfmqty");
            // The base unit must be settled before the conversions below, which use it as the
            // target unit. Without a material, the row's own unit is used, so the conversion goes
            // from a unit to itself.
            if (Objects.isNull(baseunitObj)) {
                if (Objects.isNull(materialObj)) {
                    purListObj.set("baseunit", unitObj);
                    baseunitObj = unitObj;
                } else {
                    // Only id and baseunit are read for the material, and they are read through
                    // the cache.
                    DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(materialObj.getPkValue(), "bd_material", "id,baseunit");
                    purListObj.set("baseunit", obj.getDynamicObject("baseunit"));
                    baseunitObj = obj.getDynamicObject("baseunit");
                }
            }
            purListObj.set("baseqty", CommonUtil.getDesQtyConv(materialObj, unitObj, qty, baseunitObj));
            purListObj.set("cfmbaseqty", CommonUtil.getDesQtyConv(materialObj, unitObj, cfmqty, baseunitObj));
        }
    }

}
