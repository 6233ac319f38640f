/*
 * Generates and saves src_indexf7 scoring points for a project from its scoring scheme. The
 * scheme's sum type, read from the src_compare_config record whose id is the project id, decides
 * how the project's purchase list rows are grouped: by project, by package or by purchase line.
 * Each scheme index is crossed with each group, so a scheme of 3 indexes over 2 packages yields 6
 * points. All points are filled by setIndexDefaultValue and saved in one batch. In the
 * purchase-line case, points are built from quoting suppliers' rows when the context asks for
 * business indexes.
 */
package kd.scm.src.common.score.push;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * <p>评分专家评分任务根据评分方案创建因素</p>
 * 
 */
public class SrcScoreTaskCreateSchemeIndex implements ISrcScoreTaskPush {

	/** 序列化ID */
	private static final long serialVersionUID = 1L;

	/**
	 * <p>评分专家评分任务根据评分方案创建因素</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 */
	@Override
	public void process(SrcScoreTaskContext context) {
		createBizSchemeIndexs(context);
	}

	/**
	 * <p>创建评分要点</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 */
	protected void createBizSchemeIndexs(SrcScoreTaskContext context) {
		DynamicObject sumTypeObj = QueryServiceHelper.queryOne("src_compare_config",
				"scheme.sumtype",
				new QFilter[] { new QFilter("id", "=", context.getProjectId()) });
		// An empty sum type counts as "3". Any code other than "1" to "3" creates nothing.
		String sumType = PdsCommonUtils.object2String(sumTypeObj.getString("scheme.sumtype"),
				"3");

		switch (sumType) {
			case "1":
				createBizSchemeIndexs(context, "project", "bidname");
				break;
			case "2":
				createBizSchemeIndexs(context, "package", "packagename");
				break;
			case "3":
				// The quote-based variant ties each point to one quoted line and that line's
				// supplier instead of grouping rows.
				if (context.isCreateBizIndex()) {
					createBizSchemeIndexsByQuote(context, "purlist",
							"materialnane");
				}
				else {
					createBizSchemeIndexs(context, "purlist",
							"materialnane");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * <p>创建评分要点</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 * @param groupField
	 *            分组字段
	 * @param nameField
	 *            名称字段
	 */
	protected void createBizSchemeIndexs(SrcScoreTaskContext context, String groupField, String nameField) {
		QFilter qFilter = new QFilter("project.id", "=",
				context.getProjectId());
		// A package id of 0 or less leaves the filter at project level.
		if (context.getPackageId() > 0) {
			qFilter.and("package.id", "=", context.getPackageId());
		}

		// Only rows with billtype 1 that are not business items are grouped.
		qFilter.and("billtype", "=", "1");
		qFilter.and("isbizitem", "=", "0");

		// Only the group field is loaded, which is enough to read its id and name below.
		DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7", groupField,
				qFilter.toArray());
		if (purlistObjs == null || purlistObjs.length == 0) {
			return;
		}

		// Rows are grouped by the id of the group reference, so several lines of one package
		// collapse into one key. The dimension name comes from the first row of each group.
		Map<Long, List<DynamicObject>> purlistMap = Arrays.asList(purlistObjs).stream()
				.collect(Collectors.groupingBy(e -> e.getLong(groupField + '.' + "id")));
		List<DynamicObject> indexObjs = new ArrayList<>(purlistMap.size());
		DynamicObjectCollection schemeIndexs = context.getSchemeObj().getDynamicObjectCollection("entryentity");
		for (DynamicObject schemeIndex : schemeIndexs) {
			for (Map.Entry<Long, List<DynamicObject>> entry : purlistMap.entrySet()) {
				DynamicObject indexObj = BusinessDataServiceHelper.newDynamicObject("src_indexf7");
				setIndexDefaultValue(context, schemeIndex, indexObj);
				indexObj.set("srcentryid", entry.getKey());
				indexObj.set("indexdimension", entry.getValue().get(0).getString(groupField + "." + nameField));
				indexObjs.add(indexObj);
			}
		}

		PdsCommonUtils.saveDynamicObjects(indexObjs);
	}

	/**
	 * <p>根据是否是报价项目创建评分要点</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 */
	protected void createBizSchemeIndexsByQuote(SrcScoreTaskContext context, String groupField, String nameField) {
		QFilter qFilter = new QFilter("project.id", "=",
				context.getProjectId());
		if (context.getPackageId() > 0) {
			qFilter.and("package.id", "=", context.getPackageId());
		}

		// Quote-based points need a supplier, a to-quote, quoted or opened status, no discard
		// flag, and an entrystatus2 that is neither terminated nor invalid.
		qFilter.and("supplier", ">", 0);

		qFilter.and("entrystatus", "in", PdsCommonUtils
				.buildSet(
						new String[] { ProjectStatusEnums.TOQUOTE.getValue(), ProjectStatusEnums.QUOTED.getValue(),
								ProjectStatusEnums.OPENED.getValue() }));

		qFilter.and("isbizitem", "=", "0");
		qFilter.and("isdiscarded", "=", "0");

		qFilter.and("entrystatus2", "!=", ProjectStatusEnums.TERMINATED.getValue());
		qFilter.and("entrystatus2", "!=", ProjectStatusEnums.INVALID.getValue());

		DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7",
				"id,materialnane,supplier.id", qFilter.toArray());

		if (purlistObjs == null || purlistObjs.length == 0) {
			return;
		}

		// Grouping by row id gives each line its own single-row group, so every point maps to one
		// purchase line and that line's supplier.
		Map<Long, List<DynamicObject>> purlistMap = Arrays.asList(purlistObjs).stream()
				.collect(Collectors.groupingBy(e -> e.getLong("id")));
		List<DynamicObject> indexObjs = new ArrayList<>(purlistMap.size());
		DynamicObjectCollection schemeIndexs = context.getSchemeObj().getDynamicObjectCollection("entryentity");
		for (DynamicObject schemeIndex : schemeIndexs) {
			for (Map.Entry<Long, List<DynamicObject>> entry : purlistMap.entrySet()) {
				DynamicObject indexObj = BusinessDataServiceHelper.newDynamicObject("src_indexf7");
				setIndexDefaultValue(context, schemeIndex, indexObj);
				indexObj.set("srcentryid", entry.getKey()); //id of purlistF7
				indexObj.set("indexdimension", entry.getValue().get(0).getString("materialnane"));
				indexObj.set("supplier", entry.getValue().get(0).getLong("supplier.id"));

				indexObjs.add(indexObj);
			}
		}

		PdsCommonUtils.saveDynamicObjects(indexObjs);
	}

	/**
	 * <p>设置评分要点默认值</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 * @param schemeIndex           
	 *            评分要点            
	 * @param indexObj
	 *            要点对象
	 */
	protected void setIndexDefaultValue(SrcScoreTaskContext context, DynamicObject schemeIndex,
			DynamicObject indexObj) {
		// billid takes the project id and indexlib takes the package id. Both indextype and
		// indexclass take the scheme's type id.
		indexObj.set("billid", context.getProjectId());
		indexObj.set("indexlib", context.getPackageId());

		indexObj.set("indextype", context.getSchemeObj().getLong("type.id"));
		indexObj.set("indexclass", context.getSchemeObj().getLong("type.id"));
		indexObj.set("scoremethod", context.getSchemeObj().getString("scoremethod"));
		indexObj.set("schemescore", context.getSchemeObj().getString("schemescore"));

		indexObj.set("index", schemeIndex.getString("index"));
		indexObj.set("indexrule", schemeIndex.getString("indexrule"));
		indexObj.set("property", schemeIndex.getString("property"));
		indexObj.set("scoretype", schemeIndex.getString("scoretype"));
		indexObj.set("score", schemeIndex.getBigDecimal("score"));
		// srcindexid and srcindexlibid keep links back to the scheme index and its library.
		indexObj.set("srcindexid", schemeIndex.getPkValue());
		indexObj.set("srcindexlibid", schemeIndex.getLong("indexlib.id"));
		indexObj.set("isfitted", schemeIndex.getString("isfitted"));
		indexObj.set("isopinion", schemeIndex.getString("isopinion"));
		indexObj.set("isthreshold", schemeIndex.getString("isthreshold"));
		indexObj.set("threshold", schemeIndex.getString("threshold"));
		indexObj.set("lowvalue", schemeIndex.getString("lowvalue"));
		indexObj.set("hightvalue", schemeIndex.getString("hightvalue"));
		indexObj.set("note", schemeIndex.getString("note"));
		indexObj.set("veto", schemeIndex.getString("veto"));
		indexObj.set("isformula", schemeIndex.getString("isformula"));
		indexObj.set("isdeduct", schemeIndex.getString("isdeduct"));
		// isscoretask is set to "1" on every point made here.
		indexObj.set("isscoretask", "1");
	}
}
