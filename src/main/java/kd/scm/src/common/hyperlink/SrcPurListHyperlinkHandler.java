/*
 * Opens the quotation price analysis list (src_analysetool) when one of a purchase-list row's
 * price links is clicked. getParamMap collects the project, purchase-list and material ids, and
 * sometimes a currency id, from the clicked row. One of three setParamMapFor methods then turns
 * these into a serialized QFilter and a sort order, stored in the map under "qfilter" and
 * "orderby". hyperlinkHandle rebuilds the filter from that string and opens the list. Last and
 * history prices use the time-window filter from getHistoryQFilter. Project price stays within the
 * row's own project and purchase list.
 */
package kd.scm.src.common.hyperlink;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsDefaultConfigUtil;
import kd.scm.pds.common.util.PdsParameterUtils;
import kd.scm.pds.common.util.SrcDateUtils;

/**
 * 采购清单标的单价信息超连接 - 打开报价价格分析列表
 */
public class SrcPurListHyperlinkHandler implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		String fieldName = context.getHyperLinkClickEvent().getFieldName();
		// Six price fields share one handler. Their specific behaviour is chosen in
		// hyperlinkHandle.
		switch (fieldName) {
			case "price12":
			case "price13":
			case "price14":
			case "price15":
			case "bestprice":
			case "usdprice":
				hyperlinkHandle(context.getView(), context.getHyperLinkClickEvent());
				break;
			default:
				break;
		}
	}

	/**
	 * 超连接事件定义 <br>
	 * price12 (上次价格),setParamMapForLastPrice<br>
	 * price13 (上次含税价格),setParamMapForLastPrice<br>
	 * price14 (历史价格)price，setParamMapForHistoryPrice<br>
	 * price15 (历史含税价格) setParamMapForHistoryPrice<br>
	 * bestprice (最高价格) setParamMapForProjectPrice<br>
	 * usdprice (含税最高价) setParamMapForProjectPrice<br>
	 * 
	 * src_analysetool 报价价格计算工具
	 * 
	 * @param view
	 * @param evt
	 */
	protected void hyperlinkHandle(IFormView view, HyperLinkClickEvent evt) {
		Map<String, Object> paramMap = this.getParamMap(view, evt);
		// The map is null when the parent bill is a tnd bill, so nothing opens.
		if (null == paramMap || paramMap.size() == 0) {
			return;
		}
		switch (evt.getFieldName()) {
			case "price12":
				// In each pair, the first field sorts by untaxed locprice and the second by taxed
				// loctaxprice.
				this.setParamMapForLastPrice(paramMap, "locprice");
				break;
			case "price13":
				this.setParamMapForLastPrice(paramMap, "loctaxprice");
				break;
			case "price14":
				this.setParamMapForHistoryPrice(paramMap, "locprice");
				break;
			case "price15":
				this.setParamMapForHistoryPrice(paramMap, "loctaxprice");
				break;
			case "bestprice":
				this.setParamMapForProjectPrice(paramMap, "locprice");
				break;
			case "usdprice":
				this.setParamMapForProjectPrice(paramMap, "loctaxprice");
				break;
			default:
				return;
		}
		// Every case that reaches this line has stored "qfilter", because the default branch
		// returns earlier.
		QFilter qfilters = QFilter.fromSerializedString(paramMap.get("qfilter").toString());
		OpenFormUtils.openListPage(view, "src_analysetool", ShowType.MainNewTabPage, paramMap, qfilters, null);
	}

	
	/**
	 * 上次价格
	 * @param paramMap
	 * @param fieldName
	 */
	protected void setParamMapForLastPrice(Map<String, Object> paramMap, String fieldName) {
		QFilter qfilters = this.getHistoryQFilter(paramMap);
		paramMap.put("qfilter", qfilters.toSerializedString());
		// Newest project comes first, then rows sort by the chosen price field, so the top row is
		// the latest result.
		paramMap.put("orderby", "project.createtime" + " desc," + fieldName);
	}

	/**
	 * 历史价格
	 * loctaxprice or locprice
	 */
	protected void setParamMapForHistoryPrice(Map<String, Object> paramMap, String fieldName) {
		QFilter qfilters = this.getHistoryQFilter(paramMap);
		paramMap.put("qfilter", qfilters.toSerializedString());
		// History rows sort by price first and then by quote date.
		paramMap.put("orderby", fieldName + ',' + "quotedate");
	}

	/**
	 * 最高价格
	 * loctaxprice or locprice
	 * 
	 * @param paramMap
	 * @param fieldName
	 */
	protected void setParamMapForProjectPrice(Map<String, Object> paramMap, String fieldName) {
		// The project price filter is limited to the row's own project and purchase list, with no
		// date window.
		QFilter qfilters = new QFilter("project", "=",
				PdsCommonUtils.object2Long(paramMap.get("projectid")));
		qfilters.and("purlist", "=", PdsCommonUtils.object2Long(paramMap.get("purlistid")));
		// Only entries with status C or D are included.
		qfilters.and("entrystatus", "in", Arrays.asList(new String[] { "C", "D" }));
		// At least one of the two price fields must be positive, which excludes entries with no
		// price.
		qfilters.and(new QFilter("locprice", ">", BigDecimal.ZERO)
				.or("loctaxprice", ">", BigDecimal.ZERO));
		paramMap.put("qfilter", qfilters.toSerializedString());
		paramMap.put("orderby", fieldName + ',' + "quotedate");
	}

	/**
	 * 历史价格查询过滤, 按30天/月计算取价期间
	 * 
	 * @param paramMap
	 * @return
	 */
	protected QFilter getHistoryQFilter(Map<String, Object> paramMap) {
		// projectid is 0 for apply and demand views, which sends this method into the else branch.
		long projectId = PdsCommonUtils.object2Long(paramMap.get("projectid"));//项目id
		int monthnum = 0;
		long currencyId = 0;
		if (projectId > 0) {
			// 项目参数设置
			QFilter projectFilter = new QFilter("id", "=", projectId);
			// The project's base record supplies both the currency and the look-back period.
			DynamicObject baseObj = QueryServiceHelper.queryOne("src_project_base",
					"currency.id, monthnum", projectFilter.toArray());
			currencyId = baseObj.getLong("currency.id");
			monthnum = baseObj.getInt("monthnum");
			// A monthnum of 0 means unset. The configured default is used instead, or 12 if none
			// is configured.
			if (monthnum == 0) {
				monthnum = Integer.parseInt(PdsDefaultConfigUtil
						.getDefaultValue(baseObj, "src_project", "src_project_base", "monthnum",
						12).toString());
			}
		} else {
			// 无项目时取单据币别, 取24个月
			currencyId = PdsCommonUtils.object2Long(paramMap.get("currencyid"));
			// Apply and demand views have no project, so they use the bill's currency and a fixed
			// 24 months.
			monthnum = 24;
		}
		// Each month counts as 30 days. Example: monthnum 12 reaches 360 days back from now, and
		// 24 reaches 720 days.
		Date historyDate = SrcDateUtils.getDateByOffsetDay(TimeServiceHelper.now(), -monthnum * 30);
		QFilter qfilters = new QFilter("material", "=", PdsCommonUtils.object2Long(paramMap.get("materialid")));
		// Only projects with openstatus "9" are included.
		qfilters.and("project.openstatus","=","9");
		Set<String> resultValueSet = PdsParameterUtils.getResultValueSet();
		// The result must be one of the values returned by PdsParameterUtils.getResultValueSet.
		qfilters.and("result","in",resultValueSet);//中选
		qfilters.and(new QFilter("locprice", ">", BigDecimal.ZERO)
				.or("loctaxprice", ">", BigDecimal.ZERO));
		// Prices from other local currencies are excluded, so all rows compare in one currency.
		qfilters.and("loccurr", "=", currencyId);
		qfilters.and("project.createtime", ">=", historyDate);
		return qfilters;
	}

	/**
	 * 根据不同的视图对象，组织相应的参数
	 * 
	 * @param view
	 * @param evt
	 * @return
	 */
	protected Map<String, Object> getParamMap(IFormView view, HyperLinkClickEvent evt) {
		IFormView pView = view.getParentView();
		// The first three characters of the parent entity id are checked. A parent whose id starts
		// with "tnd" gets no price list.
		if (pView.getEntityId().substring(0, 3).equals("tnd")) {
			return null;
		}
		Map<String, Object> paramMap = new HashMap<>();
		DynamicObject row = view.getModel().getEntryRowEntity("entryentity",
				evt.getRowIndex());
		long projectId = 0;
		long purlistId = 0;
		long materialId = 0;
		// Apply views read the material from the row and the currency from the header. Project and
		// purchase-list ids stay 0.
		if ("src_apply".equals(view.getEntityId())) {
			materialId = row.getLong("material.id");
			paramMap.put("currencyid", view.getModel().getDataEntity().getLong("currency.id"));
		} else if ("src_demand".equals(view.getEntityId()) || "src_demand_comp".equals(view.getEntityId())) {
			// Demand views hold the material in material1 rather than material.
			materialId = row.getLong("material1.id");
			paramMap.put("currencyid", view.getModel().getDataEntity().getLong("currency.id"));
		} else {
			// Other views carry project and purchase-list references on the row. No currency id is
			// put, so the currency comes from the project base.
			projectId = row.getLong("project.id");
			purlistId = row.getLong("purlist.id");
			materialId = row.getLong("material.id");
		}
		paramMap.put("projectid", projectId);
		paramMap.put("purlistid", purlistId);
		paramMap.put("materialid", materialId);
		return paramMap;
	}

}
