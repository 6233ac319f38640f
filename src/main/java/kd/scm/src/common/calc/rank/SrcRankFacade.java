/*
 * Drives a ranking calculation as a fixed sequence of plugin stages that share one SrcCalcContext.
 * The stages run in order: verify, create the context, init, prepare, then scheme info, core
 * process and result handling. In package-scheme mode the last three stages repeat for each scheme
 * after clearing the scratch data. Static helpers let plugins look up and run other registered
 * plugins through ExtPluginFactory.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.calc.ISrcCalcFacade;
import kd.scm.src.common.calc.ISrcCalculate;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.calc.SrcGlobalCalcContext;

/**
 * 排名计算Facade
 * 
 * 
 */
public class SrcRankFacade implements ISrcCalcFacade {
	private static final long serialVersionUID = 1L;


    @Override
    public void calculate(String entityName, long billId, SrcGlobalCalcContext globalContext, boolean isResetPurlist) {
        // 综合计算前验证
		SrcCalcHelper.synthCalcVerify(billId, globalContext);
		// A value of 0 from the verification stops the calculation before any context is built.
		if (globalContext.getIsAllowSynthCalc() == 0) {
			return;
		}
		// 创建排名计算上下文
		SrcCalcContext context = SrcCalcHelper.createContext(entityName, billId, globalContext, isResetPurlist);

		// 公共初始值赋值
		this.initContext(context, ISrcRankInit.class.getSimpleName());

		// 数据准备
		this.prepareData(context, ISrcRankPrepare.class.getSimpleName());

		// Without package schemes, process and result run once over the whole bill with no package
		// filter.
		if (!context.isIspkgscheme()) {
			// 获取方案信息
			this.getPkgSchemeInfo(context);
			// 重新初始化方案信息
			this.resetPkgSchemeInfo(context);

			// 核心处理
			this.handleData(context, ISrcRankProcess.class.getSimpleName());

			// 数据保存、后处理
			this.handleResult(context, ISrcRankResult.class.getSimpleName());

		} else {
			// Each scheme entry maps a package id string to a scheme id. The context is cleared
			// first so accumulated lists from the previous package are not saved again, and the
			// key is parsed as a long for both the group id and the package filter.
			for (Map.Entry<String, Long> pkgScheme : context.getSchemeMap().entrySet()) {
				// 清空上下文临时数据
				clearContextTempData(context);
				// 设置新的方案信息
				context.setPkgGroupId(Long.parseLong(pkgScheme.getKey()));
				context.setPkgSchemeId(pkgScheme.getValue());
				// 获取方案信息
				this.getPkgSchemeInfo(context);
				// 重新初始化方案信息
				this.resetPkgSchemeInfo(context);
				// 设置包过滤条件(单独数据)
				context.setPackageFilter(new QFilter("package.id", "=", Long.parseLong(pkgScheme.getKey())));

				// 核心处理
				this.handleData(context, ISrcRankProcess.class.getSimpleName());

				// 数据保存、后处理
				this.handleResult(context, ISrcRankResult.class.getSimpleName());
			}
		}
	}

	/**
	 * 获取类实例
	 * 
	 * @return
	 */
	public static SrcRankFacade getInstance() {
		return (SrcRankFacade) ExtPluginFactory.getInstance()
				.getExtPluginInstanceSingle(SrcRankFacade.class.getName());
	}

	/**
	 * 清空上下文临时数据
	 * 
	 * @param context
	 */
	public static void clearContextTempData(SrcCalcContext context) {
		ISrcCalculate iRankInit = (ISrcCalculate) ExtPluginFactory.getInstance().getExtPluginInstance(
				SrcRankClearContext.class.getSimpleName(), SrcRankClearContext.class.getName());
		iRankInit.process(context);
	}

	/**
	 * 获取方案包数据
	 * 
	 * @param context
	 */
	public static void getPkgSchemeInfo(SrcCalcContext context) {
		ISrcCalculate iRankInit = (ISrcCalculate) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
				SrcRankInitScheme.class.getSimpleName(), SrcRankInitScheme.class.getName());
		iRankInit.process(context);
	}

	/**
	 * 重新设置包方案数据
	 * 
	 * @param context
	 */
	public static void resetPkgSchemeInfo(SrcCalcContext context) {
		ISrcCalculate iRankInit = (ISrcCalculate) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
				SrcRankResetSchemeInfo.class.getSimpleName(), SrcRankResetSchemeInfo.class.getName());
		iRankInit.process(context);
	}

	/**
	 * 核心计算方法
	 * 
	 * @param context 计算上下文
	 */
	public static void rankCoreCalc(SrcCalcContext context, String pluginNumber) {
		// Every plugin registered under pluginNumber runs in list order on the same context, so
		// later plugins see what earlier ones set.
		List<ISrcCalculate> srcRankCoreCalcs = getSrcRankCoreCalcs(pluginNumber);
		for (ISrcCalculate handler : srcRankCoreCalcs) {
			handler.process(context);
		}
	}

	/**
	 * 获取插件
	 * 
	 * @param pluginNumber
	 * @return
	 */
	public static List<ISrcCalculate> getSrcRankCoreCalcs(String pluginNumber) {
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(pluginNumber, null);
	}

	/**
	 * 自动打分
	 * 
	 * @param context
	 */
	public static void autoCalcBizSscore(SrcCalcContext context) {
		List<ISrcRankCoreCalc> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
				SrcRankAutoCalcBizScore.class.getSimpleName(), SrcRankAutoCalcBizScore.class.getName());
		for (ISrcRankCoreCalc handler : handlers) {
			// Each handler runs only while the context is still marked successful; once one clears
			// it, the remaining handlers are skipped.
			if (context.isSucced()) {
				handler.process(context);
			}
		}
	}

	/**
	 * 平均值法计算
	 * 
	 * @param context
	 * @return
	 */
	public static BigDecimal calcAverageValue(SrcCalcContext context, List<BigDecimal> bizScoreList, BigDecimal sumValue) {
		// Delegates to the registered average-value plugin and returns its result unchanged.
		SrcRanlCalcAverageValue handler = (SrcRanlCalcAverageValue) ExtPluginFactory.getInstance()
				.getExtPluginInstanceSingle(SrcRanlCalcAverageValue.class.getSimpleName(),
						SrcRanlCalcAverageValue.class.getName());
		BigDecimal baseScore = handler.calcAverageValue(context, bizScoreList, sumValue);
		return baseScore;
	}

	/**
	 * 方位法,平均值比较法
	 * @param context
	 * @param avgValue
	 * @param baseValueMap
	 * @param supplierId
	 * @param packageId
	 * @param purlistId
	 * @param purlistId0
	 * @return
	 */
	public static BigDecimal calcBidBaseScore(SrcCalcContext context, BigDecimal avgValue,
			Map<String, DynamicObject> baseValueMap, long supplierId, long packageId, long purlistId, long purlistId0) {
		// Delegates base-score calculation to the registered SrcRankCalcBidBaseScore plugin.
		SrcRankCalcBidBaseScore handler = (SrcRankCalcBidBaseScore) ExtPluginFactory.getInstance()
				.getExtPluginInstanceSingle(SrcRankCalcBidBaseScore.class.getSimpleName(),
						SrcRankCalcBidBaseScore.class.getName());
		BigDecimal baseScore = handler.calcBidBaseScore(context, avgValue, baseValueMap, supplierId, packageId, purlistId,
				purlistId0);
		return baseScore;
	}
}
