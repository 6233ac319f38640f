/*
 * Sets a bill's scorers field from the scorers in src_scoreanalyse rows that share its project and
 * whose scoring bill is scored. A base filter of project and status is narrowed by the bill's
 * entity name, requiring or excluding particular billid.indextype.basetype codes. The distinct
 * scorer ids are then written into the bill's scorers multi-basedata field, and the bill is saved.
 */
package kd.scm.src.common.extplugin;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * description: 根据评分关联的评分分析中获取的评分专家，设置业务单据上的生效评分专家
 */
public class SrcValidScorerHandler implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		QFilter qFilter = getQFilter(context);
		DynamicObjectCollection rows = QueryServiceHelper.query("src_scoreanalyse",
				"scorer.id",
				qFilter.toArray());
		// With no matching rows the method returns before any change or save, so the bill's
		// existing scorers remain.
		if (rows.size() == 0) {
			return;
		}
		// Collecting into a Set drops scorers that appear in several analysis rows.
		Set<Long> scorerIds = rows.stream().map(e -> e.getLong("scorer.id")).collect(Collectors.toSet());
		MultiBasedataUtils.setMultiBasedataForBillObj(context.getBillObj(), scorerIds, "scorers");
		PdsCommonUtils.saveDynamicObjects(context.getBillObj());
	}

	private QFilter getQFilter(ExtPluginContext context){
		QFilter qFilter = getBaseFilter(context);
		String entityName = context.getBillObj().getDataEntityType().getName();
		// Entity names not listed here keep only the project and scored-status conditions.
		switch (entityName){
			case "src_aptitudeaudit":
				qFilter.and("billid.indextype.basetype", "=", "4");
				break;
			case "src_aptitudeaudit2":
				qFilter.and("billid.indextype.basetype", "=", "7");
				break;
			case "src_compare":
				qFilter.and("billid.indextype.basetype", "=", "2");
				break;
			case "src_bidassess":
				qFilter.and("billid.indextype.basetype", "!=", "2");
				qFilter.and("billid.indextype.basetype", "!=", "4");
				qFilter.and("billid.indextype.basetype", "!=", "7");
				break;
			case "src_scorertask":
			case "src_predecision":
			case "src_decision":
				qFilter.and("billid.indextype.basetype", "!=", "4");
				qFilter.and("billid.indextype.basetype", "!=", "7");
				break;
		}
		return qFilter;
	}

	private QFilter getBaseFilter(ExtPluginContext context) {
		QFilter qFilter = new QFilter("project", "=", SrmCommonUtil.getPkValue(context.getBillObj()));
		// Only analysis rows whose linked scoring bill has reached the scored status are counted.
		qFilter.and("billid.bizstatus", "=", SrmScoreStatusEnum.SCORED.getValue());
		return qFilter;
	}
}
