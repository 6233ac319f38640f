/*
 * Builds the biz-score rows for one rank group, meaning one package or one package and purchase
 * list. Each key in the rank value map yields one src_bidassess_biz row and, under manual scoring,
 * one src_manualscore_meta row. Per key, calcBizScore sets the base amount and computed score in
 * the context. createManualScore may then replace that score with a saved one. createSystemScore
 * caps or floors it, combines it with the tec and other scores, and advances the shared index. The
 * min, max, avg and base values it reads must already be in the context; SrcRankCalcMaxMinAvg is
 * what fills them.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * 计算最终的商务分
 *
 */
public class SrcRankCalcFinalScore implements ISrcRankCoreCalc {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {
		calcFinalScore(context);
	}

	protected void calcFinalScore(SrcCalcContext context) {
		// Both lists are filled per rank key and handed to the context only once the loop ends.
		List<DynamicObject> assessList = new ArrayList<DynamicObject>(32);
		List<DynamicObject> manualScoreList = new ArrayList<DynamicObject>(32);
		/**
		 * 如果是无标段，packageid和purlistid都为0; 如果有标段，但是采购清单竞价，那么packageid!=0,
		 * purlistid=0.
		 */
		Map<String, Object> groupIdMap = SrcCalcHelper.getRankObjectIdFromKey(context.getSumType(),
				context.getCurrGKey());
		long groupPackageId = PdsCommonUtils.object2Long(groupIdMap.get("packageid"));
		long groupPurlistId = PdsCommonUtils.object2Long(groupIdMap.get("purlistid"));

		/**
		 * 需要判断是否是竞价保存基准值
		 */
		Map<String, DynamicObject> baseValueMap = null;
		// The base-value map is loaded only for manual bid base values; otherwise null is passed
		// on to calcBizScore. For project 1001 the pool id is
		// "1001_src_bidassess_bizsum_basevalue".
		if (SrcBidOpenUtils.isManualBidBaseValue(context.getProjectObj(), context.getSchemeObj())) {
			StringBuilder poolsid = new StringBuilder();
			poolsid.append(String.valueOf(PdsCommonUtils.object2Long(context.getProjectObj().getPkValue())));
			poolsid.append('_');
			poolsid.append("src_bidassess_bizsum");
			poolsid.append('_');
			poolsid.append("basevalue");
			baseValueMap = (Map<String, DynamicObject>) PdsObjectPools.getInstance(poolsid.toString());
		}

		/**
		 * 开始循环计算最终的商务分，和自动的计算不一样的是，这里不做排序。 换句话说，最终赋于供应商的分值不是根据名次来判定的
		 */
		for (String currRankKey : context.getRankValueMap().keySet()) {
			/**
			 * 会根据不同的平均方式，获得不同的报价
			 */
			Map<String, Object> idMap = SrcCalcHelper.getRankObjectIdFromKey(context.getSumType(), currRankKey);
			long supplierId = PdsCommonUtils.object2Long(idMap.get("supplierid"));
			long packageId = PdsCommonUtils.object2Long(idMap.get("packageid"));
			long purlistId = PdsCommonUtils.object2Long(idMap.get("purlistid"));
			// This keeps the real purchase-list id, because under sum type "3" purlistId is
			// replaced by the entry id below.
			long purlistId0 = purlistId;
			// Keys outside the current group are skipped: sum type "2" compares the package only,
			// and sum type "3" compares both package and purchase list.
			if (context.getSumType().equals("2")) {
				if (packageId != groupPackageId) {
					continue;
				}
			} else if (context.getSumType().equals("3")) {
				if (packageId != groupPackageId || purlistId != groupPurlistId) {
					continue;
				}
				// Under sum type "3" the supplier part of the key has the form "supplier_entry",
				// so "2001_3005" gives supplier 2001 and entry 3005. The entry id then stands in
				// the purlist slot of every row and lookup that follows.
				String[] splitKey = ((String) idMap.get("supplierid")).split("\\_");
				supplierId = PdsCommonUtils.object2Long(splitKey[0]);
				long entryId = PdsCommonUtils.object2Long(splitKey[1]);
				context.getEntryid_PurlistidMap().put(entryId, purlistId);// 把入围商和采购清单的对应关系记下来
				purlistId = entryId;// 入围商id
			}

			// Score is reset per key, so when calcBizScore is skipped the score stays zero unless
			// a saved manual score is loaded.
			context.setCurrBizAmount(context.getRankValueMap().get(currRankKey));
			context.setCurrBizScore(BigDecimal.ZERO);
			/**
			 * 汇总类型为3时，若入围商不是全部入围，则不计算其商务分
			 */
			boolean isAllPresent = PdsCommonUtils.object2Boolean(context.getCustomMap().get("ispresent"));
			// Under sum type "3", entries in the present set get no computed score unless the
			// ispresent flag says all are present; their rows are still created.
			if (!(context.getSumType().equals("3") && context.getPresentSet().contains(purlistId) && !isAllPresent)) {
				calcBizScore(context, baseValueMap, supplierId, packageId, purlistId, purlistId0);
			}
			// Manual scoring runs first so that a saved manual score becomes the current score
			// used by createSystemScore.
			createManualScore(context, manualScoreList, supplierId, packageId, purlistId);
			createSystemScore(context, assessList, supplierId, packageId, purlistId, purlistId0);
		}
		context.setAssessList(assessList);
		context.setManualScoreList(manualScoreList);
	}

	protected void createManualScore(SrcCalcContext context, List<DynamicObject> manualScoreList, long supplierId,
			long packageId, long purlistId) {
		// Manual rows are produced only in manual-score mode.
		if (!context.isManualScore()) {
			return;
		}
		// A non-empty tender supplier set restricts manual rows to listed suppliers. The key is
		// "package_supplier", for example "7_101", when both manage type and sum type are "2";
		// otherwise it is the supplier id alone.
		if (context.getTenderSupplierSet().size() > 0) {
			String pkg_supKey = null;
			if ("2".equals(context.getManageType()) && "2".equals(context.getSumType())) {
				pkg_supKey = String.valueOf(packageId) + '_' + String.valueOf(supplierId);
			} else {
				pkg_supKey = String.valueOf(String.valueOf(supplierId));
			}
			if (!context.getTenderSupplierSet().contains(pkg_supKey)) {
				return;
			}
		}
		// 取之前保存的人工商务分
		QFilter bizScorefilters = new QFilter("billid", QCP.equals, context.getBillId())
				.and("supplier_id", QCP.equals, Long.valueOf(supplierId))
				.and("package_id", QCP.equals, Long.valueOf(packageId))
				.and("purlist_id", QCP.equals, Long.valueOf(purlistId));
		// A row already saved for this bill, supplier, package and purchase list is reloaded in
		// full, and its bizscore overrides the computed score.
		DynamicObject bizScoreobj = QueryServiceHelper.queryOne("src_manualscore_meta", "id", bizScorefilters.toArray());
		if (bizScoreobj != null) {
			bizScoreobj = BusinessDataServiceHelper.loadSingle(Long.valueOf(bizScoreobj.getLong("id")),
					"src_manualscore_meta");
			context.setCurrBizScore(bizScoreobj.getBigDecimal("bizscore"));
		} else {
			// A new row takes the computed score and the current index as fseq. The index is not
			// advanced here, so it shares fseq with the system row built next.
			bizScoreobj = BusinessDataServiceHelper.newDynamicObject("src_manualscore_meta");
			bizScoreobj.set("billid", context.getBillId());
			bizScoreobj.set("parentid", context.getBillId());
			bizScoreobj.set("fseq", context.getIndex());
			bizScoreobj.set("supplier_id", supplierId);
			bizScoreobj.set("suppliertype", context.getSupTypeMap().get(String.valueOf(supplierId)));
			bizScoreobj.set("package_id", packageId);
			bizScoreobj.set("purlist_id", purlistId);
			bizScoreobj.set("bizscore", context.getCurrBizScore());
		}
		// The price is refreshed on saved and new rows alike, rounded half-up to six places.
		bizScoreobj.set("bizamount", context.getCurrBizAmount().setScale(6, BigDecimal.ROUND_HALF_UP));
		manualScoreList.add(bizScoreobj);
	}

	protected void createSystemScore(SrcCalcContext context, List<DynamicObject> assessList, long supplierId,
			long packageId, long purlistId, long purlistId0) {
		// getFinalBizScore applies the ratio and the score bounds; autoBizScore holds that result
		// as the fallback for an all-zero offline score.
		BigDecimal bizScore = getFinalBizScore(context, context.getCurrBizScore());// 计算出来后的分值需要和商务分的最值进行比较
		BigDecimal autoBizScore = bizScore; // 此处确保原值不被加权重的步骤改变
		DynamicObject entryObj = BusinessDataServiceHelper.newDynamicObject("src_bidassess_biz");
		entryObj.set("billid", context.getBillId());
		entryObj.set("parentid", context.getBillId());
		entryObj.set("fseq", context.getIndex());
		entryObj.set("supplier_id", supplierId);
		entryObj.set("suppliertype", context.getSupTypeMap().get(String.valueOf(supplierId)));
		entryObj.set("pkggroup", context.getPkgGroupId());
		entryObj.set("package_id", packageId);
		entryObj.set("purlist_id", purlistId);
		entryObj.set("purlistid0", purlistId0);
		entryObj.set("bizamount", context.getCurrBizAmount().setScale(6, BigDecimal.ROUND_HALF_UP));
		entryObj.set("minvalue", context.getMinValue().setScale(6, BigDecimal.ROUND_HALF_UP));
		entryObj.set("maxvalue", context.getMaxValue().setScale(6, BigDecimal.ROUND_HALF_UP));
		entryObj.set("avgvalue", context.getAvgValue().setScale(6, BigDecimal.ROUND_HALF_UP));
		BigDecimal currBaseAmount = context.getCurrBaseAmount();
		// The base value is written only when the context holds a base amount.
		if (Objects.nonNull(currBaseAmount)) {
			entryObj.set("basevalue", currBaseAmount.setScale(6, BigDecimal.ROUND_HALF_UP));
		}
		entryObj.set("bizscore", bizScore);
		// These ids must be set before getTecAndBizAndOthScore and reSetBizAssessScore, which read
		// them from the context.
		context.setSupplierId(supplierId);
		context.setPackageId(packageId);
		context.setPurlistId(purlistId);
		Map<String, BigDecimal> scoreMap = SrcCalcHelper.getTecAndBizAndOthScore(context);
		BigDecimal tecScore = scoreMap.get("tecscore");
		BigDecimal othScore = scoreMap.get("othscore");
		entryObj.set("tecscore", tecScore.setScale(6, BigDecimal.ROUND_HALF_UP));
		entryObj.set("othscore", othScore.setScale(6, BigDecimal.ROUND_HALF_UP));
		BigDecimal weightScore = BigDecimal.ZERO;
		// For score type "2" without manual scoring, all three scores come from the helper. If
		// they sum to zero, the adjusted biz score is used as both bizscore and sumscore. The
		// notice is raised once per global context, guarded by the offline_noManualScore flag.
		if (context.getScoretype().equals("2") && !context.isManualScore()) {
			tecScore = scoreMap.get("tecscore");
			bizScore = scoreMap.get("bizscore");
			othScore = scoreMap.get("othscore");
			entryObj.set("tecscore", tecScore.setScale(6, BigDecimal.ROUND_HALF_UP));
			entryObj.set("bizscore", bizScore.setScale(6, BigDecimal.ROUND_HALF_UP));
			entryObj.set("othscore", othScore.setScale(6, BigDecimal.ROUND_HALF_UP));

			weightScore = tecScore.add(bizScore).add(othScore);// 线下算分后的得分
			if (weightScore.compareTo(BigDecimal.ZERO) == 0) { // 线下算分的得分全部为0的情况下，以未修改前的值为准
				if (null == context.getGlobalContext().getCustomMap().get("offline_noManualScore")) {
					context.getGlobalContext().setMessage(ResManager.loadKDString("线下评分汇总表的评分全部为0。",
							"SrcRankCalcFinalScore_1", "scm-src-common", new Object[0]));// 该信息只提示一次
					context.getGlobalContext().getCustomMap().put("offline_noManualScore", "1");
				}
				entryObj.set("bizscore", autoBizScore.setScale(6, BigDecimal.ROUND_HALF_UP));
				weightScore = autoBizScore;
			}
		} else if (context.isBizScore()) { // 说明需要开标时评标组赋分
			BigDecimal newBizScore = scoreMap.get("bizscore");
			entryObj.set("bizscore", newBizScore.setScale(6, BigDecimal.ROUND_HALF_UP));
			weightScore = tecScore.add(newBizScore).add(othScore);
		} else {
			// Otherwise the sum uses the adjusted biz score: tec 40, biz 27.5 and other 5 give
			// 72.5.
			weightScore = tecScore.add(bizScore).add(othScore);
		}
		entryObj.set("sumscore", weightScore.setScale(6, BigDecimal.ROUND_HALF_UP));
		// 存在之前的评标结果时，沿用之前的分值
		reSetBizAssessScore(context, entryObj);
		assessList.add(entryObj);
		// The index advances once per rank key, giving consecutive fseq values.
		context.setIndex(context.getIndex() + 1);
	}

	private void reSetBizAssessScore(SrcCalcContext context, DynamicObject entryObj) {
		if (context.getPreBidAssessMap() != null && context.getPreBidAssessMap().size() > 0) {
			// The key is "supplier_package_purlist", for example "101_7_0". Only the four scores
			// are copied; price and extreme values keep their new values.
			String key = String.valueOf(context.getSupplierId()) + '_' + String.valueOf(context.getPackageId()) + '_'
					+ String.valueOf(context.getPurlistId());
			DynamicObject preObj = context.getPreBidAssessMap().get(key);
			if (null != preObj) {
				entryObj.set("tecscore", preObj.getBigDecimal("tecscore"));
				entryObj.set("bizscore", preObj.getBigDecimal("bizscore"));
				entryObj.set("othscore", preObj.getBigDecimal("othscore"));
				entryObj.set("sumscore", preObj.getBigDecimal("sumscore"));
			}
		}
	}

	protected void calcBizScore(SrcCalcContext context, Map<String, DynamicObject> baseValueMap, long supplierId,
			long packageId, long purlistId, long purlistId0) {
		// In this mode the base amount is left untouched and the score stays at the zero set by
		// the caller.
		if (context.isBizScore()) {
			// 如果是开标赋分，则不需要计算基准分。
			return;
		}

		BigDecimal baseAmount = BigDecimal.ZERO;
		// Calc types "1" and "4" use the minimum, "2" the maximum, "3" the average, "5" the
		// averaged base value, and "6" a saved bid base from SrcRankFacade. Any other type keeps
		// zero, which leads to the zero branch below.
		switch (context.getRankCalcType()) {
		case "1":
		case "4":
			baseAmount = context.getMinValue();
			break;
		case "2":
			baseAmount = context.getMaxValue();
			break;
		case "3":
			baseAmount = context.getAvgValue();
			break;
		case "5":
			baseAmount = context.getBaseValue();
			break;
		case "6":
			/**
			 * 保存基准值
			 */
			baseAmount = SrcRankFacade.calcBidBaseScore(context, context.getAvgValue(), baseValueMap, supplierId,
					packageId, purlistId, purlistId0);
			break;
		default:
			break;
		}
		context.setCurrBaseAmount(baseAmount);

		/**
		 * 报价可能未填写或为0
		 */
		if (context.getCurrBizAmount().compareTo(BigDecimal.ZERO) <= 0) {
			/**
			 * 非方案授标的寻源方式，且入围时，基准值取1
			 */
			long sourceTypeId = context.getProjectObj().getLong("sourcetype.id");
			// Under these conditions a non-positive price gets a base of 1, which
			// createSystemScore writes as the base value.
			Set<Long> sourceTypeSet = PdsCommonUtils.buildSet(new Long[] { SourceTypeEnums.SCHEME_AWARD.getId(),
					SourceTypeEnums.SCHEME_AWARD2.getId() });
			if (!sourceTypeSet.contains(sourceTypeId)
					&& PdsCommonUtils.object2Boolean(context.getCustomMap().get("ispresent"))) {
				context.setCurrBaseAmount(BigDecimal.ONE);
			}
		}

		// Only a positive price together with a positive base reaches
		// SrcRankFacade.autoCalcBizSscore; any other case scores zero.
		if (context.getCurrBizAmount().compareTo(BigDecimal.ZERO) > 0
				&& context.getCurrBaseAmount().compareTo(BigDecimal.ZERO) > 0) {
			SrcRankFacade.autoCalcBizSscore(context);
		} else {
			// The notice is set once or appended only if it is not already present, so many
			// zero-priced suppliers yield a single message.
			if (null == context.getGlobalContext().getMessage()) {
				context.getGlobalContext().setMessage(info);
			} else if (null != info && !context.getGlobalContext().getMessage().toString().contains(info)) {
				// 避免重复追加相同的消息
				context.getGlobalContext().getMessage().append(info);
			}
			context.setCurrBizScore(BigDecimal.ZERO);
		}
	}

	/**
	 * 检查计算最终的商务分，是否在商务分的区间内
	 * 
	 * @param context
	 * @param bizScore
	 */
	private BigDecimal getFinalBizScore(SrcCalcContext context, BigDecimal bizScore) {
		// Only calc types "1" to "4" are adjusted. The score is multiplied by ratio_biz and
		// rounded half-up to six places, then clamped to any bound greater than zero; a zero bound
		// disables that side. For example, 95 times 0.3 gives 28.5, which becomes 25 when the
		// maximum is 25. Other types are returned unchanged.
		BigDecimal finalBizScore = bizScore;
		switch (context.getRankCalcType()) {
		case "1":
		case "2":
		case "3":
		case "4":
			finalBizScore = bizScore.multiply(context.getRatio_biz()).setScale(6, BigDecimal.ROUND_HALF_UP);
			if (context.getBizMaxScore().compareTo(BigDecimal.ZERO) > 0
					&& finalBizScore.compareTo(context.getBizMaxScore()) > 0) {
				finalBizScore = context.getBizMaxScore();
			}
			if (context.getBizMinScore().compareTo(BigDecimal.ZERO) > 0
					&& finalBizScore.compareTo(context.getBizMinScore()) < 0) {
				finalBizScore = context.getBizMinScore();
			}
			break;
		default:
			break;
		}
		return finalBizScore;
	}

	/**
	 * The notice text is loaded when the instance is created and is reused by calcBizScore for
	 * zero price or zero base.
	 */
	private String info = ResManager.loadKDString("商务价格或基准价为0，没有调用计算商务得分的核心算法。",
			"SrcRankCalcFinalScore_0", "scm-src-common", new Object[0]);
}
