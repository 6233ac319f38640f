/*
 * Loads the src_purlistf7 rows matching the context's purlist filter, with every field selected,
 * and stores them in the context for later plugins such as the supplier type lookup.
 */
package kd.scm.src.common.calc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;

/**
 * 获取单据id下的src_purlistf7的计算类
 *
 *
 */
public class SrcCalcGetPurlist implements ISrcCalculate {
    @Override
    public void process(SrcCalcContext calcContext) {
        String selectList = DynamicObjectUtil.getSelectfields("src_purlistf7", false);

        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7", selectList, calcContext.getPurlistFilter().toArray());
        // When nothing matches, the context keeps whatever purlist array it already had.
        if(purlistObjs == null || purlistObjs.length == 0) {
            return;
        }
        calcContext.setPurlistObjs(purlistObjs);
    }
}
