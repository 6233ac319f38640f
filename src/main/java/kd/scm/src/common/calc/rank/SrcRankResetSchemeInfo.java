/*
 * Adjusts the ranking summary dimension (sum type) in the calculation context before ranking. It
 * first checks the project's purchase list for suppliers with new or discarded items and may set
 * "3". It then checks bid-open records for discarded suppliers and may set "2". Either change
 * needs isResetSumType, which reads flow parameters keyed by the project's source type. Each
 * change appends a localized remark to the context remark.
 */
package kd.scm.src.common.calc.rank;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.src.common.calc.SrcCalcContext;

public class SrcRankResetSchemeInfo implements ISrcRankInit {
	private static final long serialVersionUID = 1L;


	@Override
	public void process(SrcCalcContext context) {
		// Order matters: if the first step sets "3", the second step returns early, because it
		// only acts on "1".
		setSumTypeByAbandon(context);
		setSumTypeByDiscard(context);
	}

	/**
	 * 【推荐方案】是否有弃标或新增标的；据此设置排名汇总维度；
	 * 
	 * @param context
	 */
	protected void setSumTypeByAbandon(SrcCalcContext context) {
		if(StringUtils.equals(context.getSumType(),"3") ) {
			return;
		}
		// 当前项目是否有供应商弃标或新增标的
		QFilter qfilters = new QFilter("project.id", QCP.equals, context.getBillId())
				.and(new QFilter("isnew", QCP.equals, "1").or("isdiscarded", QCP.equals, "1"));
		// A package group id of zero or less means the whole project; a positive id narrows the
		// check to that package.
		if (context.getPkgGroupId() > 0) {
			qfilters = qfilters.and("package.id", QCP.equals, context.getPkgGroupId());
		}
		//判断供应商是否有弃标或者新增标的
		if (QueryServiceHelper.exists("src_purlistf7", qfilters.toArray()) && isResetSumType(context)) {
			context.setSumType("3");
			String remark = ResManager.loadKDString("当前项目有供应商去标的或新增标的 ，所以排名汇总按“供应商+标段+标的”，系统自动推荐结果仅供参考，需要手工确认。","SrcRankResetSchemeInfo_0",
					"scm-src-common");
			// With an existing remark "A", the result is "A," followed by the new remark; a null
			// remark is replaced outright.
			context.setRemark(context.getRemark()==null?remark:context.getRemark() + "," + remark);;
		}
	}

	/**
	 * 【开标记录】是否有废标； 根据废标设置排名汇总维度；
	 * 
	 * @param context
	 */
	protected void setSumTypeByDiscard(SrcCalcContext context) {
		// Only the default "1" is narrowed here, so a "2" or "3" already set is kept.
		if (!StringUtils.equals(context.getSumType(), "1")) {
			return;
		}
		QFilter qfilters = new QFilter("billid.id", QCP.equals, context.getBillId()).and("isdiscard", QCP.equals, "1");// 废标的供应商；
		if (context.getPkgGroupId() > 0) {
			qfilters = qfilters.and("package.id", QCP.equals, context.getPkgGroupId());
		}
		if (QueryServiceHelper.exists("src_bidopensupplier", qfilters.toArray()) && isResetSumType(context)) {
			context.setSumType("2");
			// 当前项目有供应商的标段被废标 ，排名汇总维度按“供应商+标段”。
			String remark = ResManager.loadKDString("当前项目有供应商的标段被废标 ，排名汇总维度按“供应商+标段”。","SrcRankResetSchemeInfo_1",
					"scm-src-common");
			context.setRemark(context.getRemark() == null ? remark : context.getRemark() + "," + remark);
		}
	}


	/**
	 * 根据项目的流程，配置的参数值处理
	 * 
	 * @param context
	 * @return
	 */
	protected boolean isResetSumType(SrcCalcContext context) {
		boolean isResetSumType = false;
		// The source flow id from the project's srctype, together with the projectf7 id, selects
		// the flow config parameters read below.
		long sourceFlowId = SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("projectf7").getDynamicObject("srctype"));
		// isresetsumtype takes precedence: when it is true, isresetsumtype2 is not consulted and
		// the reset is refused for manual-scored bids. Only when it is false can isresetsumtype2
		// allow the reset regardless of scoring mode.
		if (ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
				sourceFlowId,
				"isresetsumtype", false, SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("projectf7"))))) {
			if (!isManualScore(context)) {
				isResetSumType = true;    //手工评分，有废标也不重置排名 
			}
		} else if (ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
				sourceFlowId,
				"isresetsumtype2", false, SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("projectf7"))))) {
			isResetSumType = true;
		}
		return isResetSumType;
	}

	protected boolean isManualScore(SrcCalcContext context){
		String selectFields="ismanualscore,isbizscore,scoretype";
		// The bid-open config is looked up by the bill id; when no row is found, the bid counts as
		// not manually scored.
		DynamicObject bidOpenCfgObj= QueryServiceHelper.queryOne("src_bidopen_config",selectFields,
				new QFilter[]{new QFilter("id", QCP.equals, context.getBillId())});
		if(null==bidOpenCfgObj){
			return false;
		}
		// Any one of the manual score flag, the business score flag or score type "2" is enough to
		// count as manual scoring.
		if(bidOpenCfgObj.getBoolean("ismanualscore")||bidOpenCfgObj.getBoolean("isbizscore")||"2".equals(bidOpenCfgObj.getString("scoretype"))){
			return true;
		}
		return false;
	}
}
