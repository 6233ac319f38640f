/*
 * Sets the order splitting ratio type on the context and, unless the type is "1", loads the split
 * rule and its derived maps. The type is read from the project rule once and cached under
 * "ratiotype" in the global custom map. Later calls restore only the type from that cache, so the
 * rule object and maps are set only in the call that loaded them.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.util.SrcWinruleUtils;

/**
 * 初始化分单规则
 */
public class SrcRankInitOrderRatioRule implements ISrcRankInit
{
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {
		Object ratioType = context.getGlobalContext().getCustomMap().get("ratiotype");
		if(null==ratioType){
			initOrderRatioRule(context);
			context.getGlobalContext().getCustomMap().put("ratiotype", context.getRatioType());
		}else{
			// The cached value is converted to a string, with "1" as the fallback.
			context.setRatioType(PdsCommonUtils.object2String(ratioType, "1"));
		}		
	}
	
	/**
	 * 处理分单规则
	 * @param context
	 */
	private void initOrderRatioRule(SrcCalcContext context) {
		// The loaded rule is used without a null check, so the bill must have a src_project_rule
		// record.
		DynamicObject ratioRuleObj = BusinessDataServiceHelper.loadSingle(context.getBillId(), "src_project_rule");
		context.setRatioType(PdsCommonUtils.object2String(ratioRuleObj.get("ratiotype"), "1"));
		// Type "1" needs no split rules, so the rule object and all the maps stay unset on the
		// context.
		if("1".equals(context.getRatioType())) return;
		
		context.setRatioRuleObj(ratioRuleObj);
		
		//项目参与分单的物料字段
		String ratioKeyField = SrcWinruleUtils.getKeyField(ratioRuleObj);
		context.setRatioKeyField(ratioKeyField);
		//物料分单比例
		Map<String, BigDecimal> orderRatioMap = SrcWinruleUtils.getOrderRatioMap(ratioRuleObj);
		context.setOrderRatioMap(orderRatioMap);
		//剩余部分分单规则
		Map<Long, String> surplusRatioMap = SrcWinruleUtils.getSurplusRatioMap(ratioRuleObj);
		context.setSurplusRatioMap(surplusRatioMap);
		//获取标段中标个数
		Map<Long, Integer> winerQtyMap = SrcWinruleUtils.getWinerQtyMap(ratioRuleObj);
		context.setWinerQtyMap(winerQtyMap);
		//获取标段备标个数
		Map<Long, Integer> alterQtyMap = SrcWinruleUtils.getAlterQtyMap(ratioRuleObj);
		context.setAlterQtyMap(alterQtyMap);
		//获取标段培训排序个数
		Map<Long, Integer> trainQtyMap = SrcWinruleUtils.getTrainQtyMap(ratioRuleObj);
		context.setTrainQtyMap(trainQtyMap);
		
	}

}
