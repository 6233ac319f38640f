/*
 * Loads the compare configuration for the context's bill id, copies the context's remark into it
 * and sets it as the context's single compare configuration; if no configuration is found, nothing
 * happens.
 */
package kd.scm.src.common.calc.rank;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 更改寻源单实体编比备注
 */
public class SrcRankHandleRemark implements ISrcRankResult
{

	@Override
	public void process(SrcCalcContext context) {
		DynamicObject compareCfgObj = BusinessDataServiceHelper.loadSingle(context.getBillId(), "src_compare_config");
		if(compareCfgObj != null)
		{
			compareCfgObj.set("remark", context.getRemark());
			context.setCompareCfgObjs(new DynamicObject[] {compareCfgObj});
		}
	}
}
