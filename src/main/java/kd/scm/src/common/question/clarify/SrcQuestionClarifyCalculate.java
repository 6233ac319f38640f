/*
 * Runs the comprehensive calculation of the project's comparison after a price clarification, but
 * only when three gates pass. The bill must be a clarify bill with publishtype "6", which the
 * comment marks as price clarification. The project's open status must be BIZOPEN or OPEN. At
 * least one of the project's src_purlistf7 rows must be in OPENED status. If any gate fails, the
 * handler returns without calculating.
 */
package kd.scm.src.common.question.clarify;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * 价格澄清后综合计算
 */
public class SrcQuestionClarifyCalculate implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// isclarify is read from the context bill, while publishtype and the project open status
		// are read from this src_question object, which is fetched by the bill's primary key.
		DynamicObject billObj = PdsCommonUtils.getBillObjFromContext(context, SrmCommonUtil.getPkValue(context.getBillObj()), "src_question");
		// 价格澄清
		if( !context.getBillObj().getBoolean("isclarify") || !"6".equals(billObj.getString("publishtype")) ) {
			return;
		}
		String openstatus = billObj.getString("project.openstatus");
		if( !(BidOpenStatusEnums.BIZOPEN.getValue().equals(openstatus) || BidOpenStatusEnums.OPEN.getValue().equals(openstatus)) ) {
			return;
		}
		// 综合计算
		syntheticalCalculate(context.getBillObj());
	}
	
	/**
	 * 综合计算
	 * @param billObj
	 */
	public void syntheticalCalculate(DynamicObject billObj) {
		// 项目单据主键
		long projectId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("project"));
		QFilter qFilter = new QFilter("project", "=", projectId);
		qFilter.and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
		// If no object row of the project is OPENED, the calculation is skipped.
		if( !QueryServiceHelper.exists("src_purlistf7", qFilter.toArray()) ) {
			return;
		}
		// 计算分析
		SrcCalcHelper.syntheticalCalculate("src_compare", projectId);
	}

}
