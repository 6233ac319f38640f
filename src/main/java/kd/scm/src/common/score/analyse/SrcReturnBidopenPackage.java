/*
 * Outside evaluation mode, resets the technical and business assessment marks on bid opening
 * package rows after a return. Sets of base types, project ids and package ids are collected from
 * all scorer records. Package rows are then loaded by project (billid) and package id. Which marks
 * are cleared on each row depends on which base types appear anywhere in the scorer set; the
 * changed rows are saved together.
 */
package kd.scm.src.common.score.analyse;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 本类用于退回后清空开标记录分包是否技术评审&经济评审
 */
public class SrcReturnBidopenPackage implements ISrcScoreReturnHandle {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		if (!context.isEvaluate()) {
			updateBidopenPackage(context.getScorerMap());
		}
	}

	private void updateBidopenPackage(Map<String, DynamicObject[]> scorerMap) {
		DynamicObject[] scorerObjs = scorerMap.get("scorer");
		Set<String> basetypeSet = Arrays.asList(scorerObjs).stream().map(e -> e.getString("billid.basetype")).distinct()
				.collect(Collectors.toSet());
		Set<Long> projectIdSet = Arrays.asList(scorerObjs).stream().map(e -> e.getLong("project.id")).distinct()
				.collect(Collectors.toSet());
		Set<Long> packageIdSet = Arrays.asList(scorerObjs).stream().map(e -> e.getLong("package.id")).distinct()
				.collect(Collectors.toSet());
		// The project and package conditions are applied independently. A row matches when its
		// project is in one set and its package is in the other, even if no single scorer pairs
		// them.
		QFilter qfilters = new QFilter("billid", "in", projectIdSet);
		qfilters.and("package.id", "in", packageIdSet);

		DynamicObject[] packageObjs = BusinessDataServiceHelper.load("src_bidopenpackage",
				"project,istecassess,tecassessdate,isbizassess,bizassessdate", qfilters.toArray());
		if (packageObjs == null || packageObjs.length == 0) {
			return;
		}

		for (DynamicObject packageObj : packageObjs) {
			// Base type "1" or "3" clears the technical mark and its date. The test looks at all
			// scorers together, so mixed types {"1","2"} reset both marks on every loaded package.
			if (basetypeSet.contains("1") || basetypeSet.contains("3")) {
				packageObj.set("istecassess", Boolean.FALSE);
				packageObj.set("tecassessdate", null);
			}
			// Base type "2" clears the business mark and its date.
			if (basetypeSet.contains("2")) {
				packageObj.set("isbizassess", Boolean.FALSE);
				packageObj.set("bizassessdate", null);
			}
		}
		SaveServiceHelper.save(packageObjs);
	}
}
