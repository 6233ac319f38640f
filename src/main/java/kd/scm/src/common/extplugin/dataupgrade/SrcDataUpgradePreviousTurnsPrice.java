/*
 * Backfills first-round and previous-round price and amount fields on src_purlistf7 quotation
 * rows. process collects the projects that still have rows missing these values and handles them
 * in batches of count. For each batch, getPurlistMap loads the supplier rows grouped by project,
 * package, purlist and supplier in turn order. updatePreTurnsPrice then copies values from each
 * group's first row and preceding row, and saves. A final message gives the number of projects.
 */
package kd.scm.src.common.extplugin.dataupgrade;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 上前一轮次 单价/含税单价/金额/含税总金额 升级任务
 */
public class SrcDataUpgradePreviousTurnsPrice implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;
	/**
	 * At most this many project ids go into one load-and-save pass.
	 */
	private int count = 100; //批量处理寻源项目个数

	@Override
	public void process(ExtPluginContext context) {
		Set<Long> allProjectIds = getAllProjectIds(context);

		// getAllProjectIds always returns a set here; an empty one ends the task with a message.
		if (null == allProjectIds || allProjectIds.size() == 0){
			context.getView().showMessage(
					ResManager.loadKDString("没有需要处理的寻源项目。",
							"SrcDataUpgradePreviousTurnsPrice_2", "scm-src-common", new Object[0]));
			return;
		}

		Set<Long> projectIds = new HashSet<>(count);
		for (Iterator<Long> ite = allProjectIds.iterator();ite.hasNext();){
			projectIds.add(ite.next());

			// For example, 250 project ids give two full batches of 100 inside the loop, and the
			// remaining 50 are handled after it.
			if (projectIds.size() >= count){
				updatePreTurnsPrice(context, projectIds);
				projectIds = new HashSet<>();
			}

		}

		if (projectIds.size() > 0){
			updatePreTurnsPrice(context, projectIds);
		}

		context.getView().showMessage(String.format(
				ResManager.loadKDString("处理成功，共处理寻源项目：%1$s",
						"SrcDataUpgradePreviousTurnsPrice_3", "scm-src-common", new Object[0]), allProjectIds.size()));
	}

	//更新未记录上一轮次报价各值的报名供应商 的上一轮次报价(以及首轮报价)
	public void updatePreTurnsPrice(ExtPluginContext context, Set<Long> projectSet){
		Map<String, List<DynamicObject>> purlistMap = getPurlistMap(projectSet);

		if (null == purlistMap || purlistMap.size() == 0){
			return;
		}

		List<DynamicObject> purlistObjs = new ArrayList<DynamicObject>();
		for (Map.Entry<String, List<DynamicObject>> entry : purlistMap.entrySet()){
			DynamicObject firstPurlistObj = entry.getValue().get(0);

			// A single-row group takes its own price, tax price, amount and tax amount as
			// first-round values wherever those are zero; no previous-round values are set.
			if (entry.getValue().size() == 1){
				DynamicObject curPurlistObj = entry.getValue().get(0);
				updateFirstTurnsValue(curPurlistObj, firstPurlistObj);
				purlistObjs.add(curPurlistObj);
				continue;
			}

			// Starts at index 1, so the group's first row is neither changed nor saved. For
			// example, rows for turns 1, 2 and 3 give the turn-3 row the turn-2 values as previous
			// round and the turn-1 values as first round.
			for (int i = 1;i<entry.getValue().size();i++){
				DynamicObject prePurlistObj = entry.getValue().get(i - 1);
				DynamicObject curPurlistObj = entry.getValue().get(i);

				updateFirstTurnsValue(curPurlistObj, firstPurlistObj);
				updatePreviousTurnsValue(curPurlistObj, prePurlistObj);

				purlistObjs.add(curPurlistObj);
			}
		}

		PdsCommonUtils.saveDynamicObjects(purlistObjs);
	}

	//更新首轮次报价值
	public void updateFirstTurnsValue(DynamicObject curPurlistObj, DynamicObject firstPurlistObj){
		// Each first-round field is filled only while it is zero, so values already recorded are
		// kept; previous-round fields below are overwritten unconditionally.
		if (curPurlistObj.getBigDecimal("firstprice").compareTo(BigDecimal.ZERO) == 0){
			curPurlistObj.set("firstprice", firstPurlistObj.get("price"));
		}
		if (curPurlistObj.getBigDecimal("firsttaxprice").compareTo(BigDecimal.ZERO) == 0){
			curPurlistObj.set("firsttaxprice", firstPurlistObj.get("taxprice"));
		}
		if (curPurlistObj.getBigDecimal("firstamount").compareTo(BigDecimal.ZERO) == 0){
			curPurlistObj.set("firstamount", firstPurlistObj.get("amount"));
		}
		if (curPurlistObj.getBigDecimal("firsttaxamount").compareTo(BigDecimal.ZERO) == 0){
			curPurlistObj.set("firsttaxamount", firstPurlistObj.get("taxamount"));
		}
	}

	//更新上一轮次报价值
	public void updatePreviousTurnsValue(DynamicObject curPurlistObj, DynamicObject prePurlistObj){
		curPurlistObj.set("historyprice", prePurlistObj.get("price"));
		curPurlistObj.set("historytaxprice", prePurlistObj.get("taxprice"));
		curPurlistObj.set("preamount", prePurlistObj.get("amount"));
		curPurlistObj.set("pretaxamount", prePurlistObj.get("taxamount"));

	}

	//需要更新上一轮次报价的报名供应商集合
	public Map<String, List<DynamicObject>> getPurlistMap(Set<Long> projectSet){
		QFilter qFilter = new QFilter("project", "in", projectSet);
		// Loads every supplier row of the batch's projects, not only those matched by
		// getProjectFilter, so already-filled groups are recomputed too.
		qFilter.and("supplier", ">", 0L);
		String selectFields = "project,package,purlist,supplier,turns,price,taxprice,amount,taxamount," +
				"historyprice,historytaxprice,preamount,pretaxamount,firstprice,firsttaxprice,firstamount,firsttaxamount";
		// Sorting by turns last keeps each group in turn order, which updatePreTurnsPrice relies
		// on for index 0 and i-1.
		String orderBy = "project,package,purlist,supplier,turns";
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistf7", selectFields, qFilter.toArray(), orderBy);

		if (null == rows || rows.length == 0){
			return null;
		}else {
			// groupingBy keeps the sorted encounter order within each list; the key joins the four
			// ids with underscores.
			return Arrays.asList(rows).stream().collect(
					Collectors.groupingBy(e -> e.getString("project.id") + '_'
							+ e.getString("package.id") + '_'
							+ e.getString("purlist.id") + '_'
							+ e.getString("supplier.id")));
		}
	}

	//获取需要更新上一轮次报价的报名供应商 的 项目id 集合
	public Set<Long> getAllProjectIds(ExtPluginContext context){
		QFilter projectFilter = getProjectFilter(context);

		Set<Long> projectIds = new HashSet<Long>();
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(
				SrcDataUpgradePreviousTurnsPrice.class.getSimpleName(),
				"src_purlistf7",
				"project.id",
				projectFilter.toArray(),
				"project.id") ) {
			dataSet.forEach(row -> projectIds.add(row.getLong("project.id")));
		}

		return projectIds;
	}

	//获取过滤项目条件
	public QFilter getProjectFilter(ExtPluginContext context) {
		QFilter qFilter = new QFilter("project", ">", 0);

		// Applies the datefrom/dateto range from the view's data entity to project creation time;
		// a null result adds no date condition.
		QFilter dateFilter = ExtFilterUtils.getDateScopeFilter(context.getView().getModel().getDataEntity(),
				"datefrom", "dateto", "project.createtime");
		if(null != dateFilter)
			qFilter.and(dateFilter);

		qFilter.and("project.billstatus", ">=", "C");
		qFilter.and("entrystatus", ">=", "C");
		qFilter.and("supplier", ">", 0);

		QFilter preFilter = new QFilter("historyprice", "=", BigDecimal.ZERO);
		preFilter.and("historytaxprice", "=", BigDecimal.ZERO);
		preFilter.and("preamount", "=", BigDecimal.ZERO);
		preFilter.and("pretaxamount", "=", BigDecimal.ZERO);
		preFilter.and("turns", ">", "1");

		QFilter firstFilter = new QFilter("firstprice","=", BigDecimal.ZERO);
		firstFilter.and("firsttaxprice", "=", BigDecimal.ZERO);
		firstFilter.and("firstamount", "=", BigDecimal.ZERO);
		firstFilter.and("firsttaxamount", "=", BigDecimal.ZERO);
		firstFilter.and("turns", "=", "1");

		// A row qualifies as either a later turn whose four previous-round values are zero, or
		// turn 1 whose four first-round values are zero.
		qFilter.and(preFilter.or(firstFilter));

		return qFilter;
	}

}
