/*
 * Runs the allocation-ratio calculation for one bill as four stages of extension plugins: init,
 * prepare, process and result. Each stage is looked up by its interface's simple name, and all
 * stages share one SrcCalcContext. The run stops right after the synthetic calculation check if
 * isAllowSynthCalc is 0.
 */
package kd.scm.src.common.calc.ratio;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.calc.ISrcCalcFacade;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.calc.SrcGlobalCalcContext;

/**
 * @description 分摊比例计算
 */
public class SrcRatioFacade implements ISrcCalcFacade {

	private static final long serialVersionUID = 1L;

	@Override
	public void calculate(String entityName, long billId, SrcGlobalCalcContext globalContext, boolean isResetPurlist) {

		// 检查是否满足综合比价模块启用、计算条件。
		SrcCalcHelper.synthCalcVerify(billId, globalContext);
		if (globalContext.getIsAllowSynthCalc() == 0) {
			return;
		}

		SrcCalcContext context = SrcCalcHelper.createContext(entityName, billId, globalContext, isResetPurlist);

		// 一、获取基础数据
		this.initContext(context, ISrcRatioInit.class.getSimpleName());

		// 计算方式为2时，仅在不存在子节点时计算
		boolean isEmpty = false;
		// Calculation way "2" runs the core stages only when no src_decisionsumsup row has this
		// bill as parentid. Way "1" always runs them. Any other value stops after initialization.
		if (context.getRatioCalcWay().equals("2")) {
			QFilter qfilter = new QFilter("parentid", "=", String.valueOf(billId));
			isEmpty = !(QueryServiceHelper.exists("src_decisionsumsup", qfilter.toArray()));
		}

		if (context.getRatioCalcWay().equals("1") || isEmpty) {
			// 二、核心计算
			this.prepareData(context, ISrcRatioPrepare.class.getSimpleName());
			this.handleData(context, ISrcRatioProcess.class.getSimpleName());
			this.handleResult(context, ISrcRatioResult.class.getSimpleName());
		}
	}

	/**
	 * Returns the single instance registered with the extension plugin factory under this class's
	 * name, cast to this type.
	 */
	public static SrcRatioFacade getInstance() {
		return (SrcRatioFacade) ExtPluginFactory.getInstance()
				.getExtPluginInstanceSingle(SrcRatioFacade.class.getName());
	}
}
