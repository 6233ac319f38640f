/*
 * Loads the bill's completed score tasks and sums their scores into technical, business and other
 * score maps on the context. Entries are keyed by supplier, optionally followed by package and
 * purlist. Two flow-config flags, also stored on the context, decide whether technical/other and
 * business keys include the purlist. Maps are created lazily and accumulate across rows.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 技术评分处理
 * 
 * 
 */
public class SrcRankCalcTecScore implements ISrcRankProcess {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {
		calcTecScoreAndOthScore(context);
	}

	/**
	 * <pre>
	 * 获取技术评分、商务评分、其他评分
	 * key为 供应商id[|包id][|采购清单id]，value为对应的技术/商务/其他评分合计
	 * </pre>
	 * 
	 * @param context
	 */
	protected void calcTecScoreAndOthScore(SrcCalcContext context) {
		// Only tasks of this bill with bizstatus "D" count. The package filter narrows the load to
		// one package in per-scheme runs.
		QFilter qFilter = new QFilter("project.id", "=", context.getBillId());
		qFilter.and(new QFilter("bizstatus", "=", "D"));
		if (context.getPackageFilter() != null) {
			qFilter.and(context.getPackageFilter());
		}
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_scoretask",
				"supplier,suppliertype,package,purlist,indextype,sumscore", new QFilter[] { qFilter });
		// With no rows, the maps and both push flags stay as they were.
		if (rows == null || rows.length == 0) {
			return;
		}
		long sourceFlowId = SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("srctype"));
		boolean isPushTecByPurlist = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById(
				"pds_flowconfig", sourceFlowId, "isPushTecScoreTaskByPurlist", false, SrmCommonUtil.getPkValue(context.getProjectObj())));
		context.setPushTecByPurlist(isPushTecByPurlist);
		
		// 商务评分是否按照采购清单分给专家
		boolean isPushBizByPurlist = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById(
				"pds_flowconfig", sourceFlowId, "isPushBizScoreTaskByPurlist", false, SrmCommonUtil.getPkValue(context.getProjectObj())));
		context.setPushBizByPurlist(isPushBizByPurlist);
		
		for (DynamicObject row : rows) {
			String key = null;
			String tecKey = null;//技术评分key
			String bizKey = null;//商务评分key
			String key1 = null;
			String key2 = null;
			String baseType = row.getDynamicObject("indextype").getString("basetype");//指标类型分类
			key1 = String.valueOf(SrmCommonUtil.getPkValue(row.getDynamicObject("supplier")));
			if (row.getDynamicObject("package") != null) {
				key2 = String.valueOf(SrmCommonUtil.getPkValue(row.getDynamicObject("package")));
			}
			BigDecimal sumScore = row.getBigDecimal("sumscore");
			// 按包汇总或合并汇总且单据含有包结构
			boolean flag = (Objects.equals(context.getSumType(), "2")
					|| Objects.equals(context.getSumType(), "3")) && key2 != null;
			if (flag) {
				key = key1 + "|" + key2;
			} else {
				key = key1;
			}
			// With purlist push on, the key becomes e.g. "100|200|300" (supplier|package|purlist);
			// otherwise it is "100|200".
			if(context.isPushTecByPurlist()) {
				tecKey = key + "|"+ String.valueOf(SrmCommonUtil.getPkValue(row
						.getDynamicObject("purlist")));
			}else {
				tecKey = key;
			}
			if(context.isPushBizByPurlist()) {
				bizKey = key + "|"+ String.valueOf(SrmCommonUtil.getPkValue(row
						.getDynamicObject("purlist")));
			}else {
				bizKey = key;
			}
			
			// Base type "1" goes to the technical map and "3" to the other map, both keyed by
			// tecKey. "2" goes to the business map keyed by bizKey. Other types are ignored.
			switch (baseType) {
			case "1":
				if (context.getTecScoreMap() == null) {
					context.setTecScoreMap(new HashMap<>(16));
				}
				if (context.getTecScoreMap().get(tecKey) == null) {
					context.getTecScoreMap().put(tecKey, sumScore);
				} else {
					context.getTecScoreMap().put(tecKey,
							sumScore.add(context.getTecScoreMap().get(tecKey)));
				}
				break;
			case "3":
				if (context.getOthScoreMap() == null) {
					context.setOthScoreMap(new HashMap<>(16));
				}
				if (context.getOthScoreMap().get(tecKey) == null) {
					context.getOthScoreMap().put(tecKey, sumScore);
				} else {
					context.getOthScoreMap().put(tecKey,
							sumScore.add(context.getOthScoreMap().get(tecKey)));
				}
				break;
			case "2":
				if (context.getBizScoreMap() == null) {
					context.setBizScoreMap(new HashMap<>(16));
				}
				if (context.getBizScoreMap().get(bizKey) == null) {
					context.getBizScoreMap().put(bizKey, sumScore);
				} else {
					context.getBizScoreMap().put(bizKey,
							sumScore.add(context.getBizScoreMap().get(bizKey)));
				}
				break;

			default:
				break;
			}

		}
	}

}
