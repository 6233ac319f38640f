/*
 * Provides shared helpers for the checks that decide whether returned scorer records may be sent
 * back for rescoring. Each helper reads the scorer array stored under the "scorer" key of the
 * context's scorer map and reduces it to a set: project ids, base type codes or scorer labels.
 * getAptitudeName picks the review bill to check from the "basetype" parameter or from the parent
 * view's entity id. The checks shown here load bills by project id, limit them to getStatusSet and
 * getSelectFields, and record any failure on the context.
 */
package kd.scm.src.common.score.analyse;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.ISrcScore;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.scorerfilter.SrcScorerFilterFacade;

/**
 * 评标指标值退回校验服务接口
 */
public interface ISrcScoreReturnVerify extends ISrcScore {

	/**
	 * 获取需要属性字段
	 * @return 属性字段
	 */
	default String getSelectFields() {
		// Besides id, billno and opentype, the main-flow and sub-flow entry fields are loaded so
		// that rows can be passed to SrcBidCompTplUtil.hasNode.
		String selectFields = "id,billno,opentype,template,entrymainflow.biznode,entrymainflow.bizobject,entrymainflow.flowbizstatus,"
				+ "entrysubflow.subbiznode,entrysubflow.subbizobject,entrysubflow.subflowbizstatus";
		return selectFields;
	}

	/**
	 * 获取相关单据状态集合
	 * @return 状态集合
	 */
	default Set<String> getStatusSet() {
		// Submitted, audited and closed bills count as a finished review; a bill in any other
		// status is never loaded, so it cannot block the return.
		return PdsCommonUtils.buildSet(new String[] {
				BillStatusEnum.SUBMIT.getVal(),
				BillStatusEnum.AUDIT.getVal(),
				BillStatusEnum.CLOSED.getVal()
		});
	}

	/**
	 * 获取相关单据名称
	 * @param context 评标指标评分服务参数
	 * @return 单据名称
	 */
	default String getAptitudeName(SrcScoreContext context) {
		Map<String, Object> paramMap = context.getParamMap();
		// Without a parameter map the result is null, even when the parent view is one of the
		// review forms.
		if (null == paramMap) {
			return null;
		}

		// A missing basetype becomes an empty string, so then only the parent view's entity id can
		// match.
		String baseType = PdsCommonUtils.object2String(paramMap.get("basetype"), "");
		// Branches are tested in order and the first match wins. For example, basetype "7" with a
		// parent view of src_aptitudeaudit returns src_aptitudeaudit, because this first test is
		// already true through its entity-id half.
		if ("4".equals(baseType) || "src_aptitudeaudit".equals(context.getView().getParentView().getEntityId())) {
			return "src_aptitudeaudit";
		} else if ("7".equals(baseType) || "src_aptitudeaudit2".equals(context.getView().getParentView().getEntityId())) {
			return "src_aptitudeaudit2";
		} else if ("8".equals(baseType) || "src_expertevaluate".equals(context.getView().getParentView().getEntityId())) {
			return "src_expertevaluate";
		} else {
			return null;
		}
	}

	/**
	 * 获取项目编号集合
	 * @param context 评标指标评分服务参数
	 * @return 项目编号集合
	 */
	default Set<Long> getProjectIdSet(SrcScoreContext context) {
		// Several scorers of the same project yield a single id, because the result is a set.
		return Arrays.asList(context.getScorerMap().get("scorer")).stream()
				.map(e -> e.getLong("project.id")).collect(Collectors.toSet());
	}

	/**
	 * 获取相关项目编号集合
	 * @param context 评标指标评分服务参数
	 * @return 项目编号集合
	 */
	default Set<Long> getManageProjectIds(SrcScoreContext context) {
		return SrcScorerFilterFacade.getManageProjectIds(getProjectIdSet(context), context.getParamMap());
	}

	/**
	 * 获取评标任务指标值资格类型集合
	 * @param context 评标指标评分服务参数
	 * @return 资格类型集合
	 */
	default Set<String> getBaseTypes(SrcScoreContext context) {
		// Base type codes come from each scorer's task bill; the checks test them for "1", "2" and
		// "3".
		return Arrays.asList(context.getScorerMap().get("scorer")).stream()
				.map(e -> e.getString("billid.basetype")).collect(Collectors.toSet());
	}
	
	/**
	 * 获取指标值评分人集合
	 * @param context 评标指标评分服务参数
	 * @return 评分人集合
	 */
	default Set<String> getScorerSet(SrcScoreContext context) {
		// Each label joins the id and the name with an underscore. For example, id 101 with name
		// Expert gives "101_Expert".
		return Arrays.asList(context.getScorerMap().get("scorer")).stream()
				.map(e -> e.getString("scorer.id") + '_' + e.getString("scorer.name")).collect(Collectors.toSet());
	}
}
