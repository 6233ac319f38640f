/*
 * Builds the parameters for the by-supplier scoring page from the current form's score rows and
 * opens that page. process keeps only rows of the selected project that have a supplier. From them
 * it collects supplier names, detail ids of rows that are not auto-scored, and per-index supplier
 * sets for pass/fail and auto-scored indexes. sortSupMap then hands the supplier map to the
 * SrcScoreInitSupplierOrder extension to get a display order. The result goes to
 * "src_evaluatebyexpert" or "src_scorebysupplier", chosen by whether the current entity is an
 * evaluation score form.
 */
package kd.scm.src.common.extplugin.srcoreassist;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.score.SrcScoreFacade;
import kd.scm.src.common.util.SrcScoreBySupUtil;

/**
 * 辅助评分按供应商维度
 *
 */
public class SrcScoreAssitBySupPlugin implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {

		IFormView view = context.getView();
		DynamicObject scoreAssitObj = (DynamicObject) view.getModel().getDataEntity(true);
		DynamicObjectCollection scoreEntryCols = scoreAssitObj.getDynamicObjectCollection("score_entry");
		// 当前没有待评分的行数据，还不能维护辅助评分信息
		if (scoreEntryCols.size() == 0) {
			String msg = ResManager.loadKDString("您当前没有待评分数据，无需评分。", "SrcScoreAssitBySupPlugin_1", "scm-src-common",
					new Object[0]);
			view.showMessage(msg);
			return;
		}

		// Keyed by the supplier primary key as a string. A supplier seen on several rows keeps the
		// name from its last row.
		Map<String, String> supMap = new HashMap<String, String>(2);
		Map<String, Object> fitIndexMap = new HashMap<String, Object>(2);
		Map<String, Object> autoScoreIndexMap = new HashMap<String, Object>(2);
		// Holds one detail id per row group key. The add on indexIdPackageSet returns false for a
		// key already seen, so later rows with that key add nothing.
		Set<Object> detailIdSet = new HashSet<Object>(scoreEntryCols.size());

		Set<String> indexIdPackageSet = new HashSet<String>(scoreEntryCols.size());
		DynamicObject projectObj = SrcScoreBySupUtil.getSelectProjectObj(context.getView().getModel());
		long projectId = projectObj.getLong("id");
		// Only the first row that passes both filters sets this: "1" when its index is pass/fail,
		// "2" otherwise. Later rows never change it, and it stays null if no row qualifies.
		String scoreType = null; // 评分可见性依赖于“评分类型”（按指标评分）

		for (DynamicObject scoreEntry : scoreEntryCols) {
			DynamicObject project = scoreEntry.getDynamicObject("project");
			// Rows of other projects on the same form are ignored entirely; they add no supplier,
			// index or detail id.
			if (projectId != project.getLong("id")) {
				continue;
			}

			DynamicObject sup = scoreEntry.getDynamicObject("supplier");
			if (null == sup) {
				continue;
			}
			supMap.put(String.valueOf(sup.getPkValue()), scoreEntry.getString("suppliername"));

			boolean isAutoScore = scoreEntry.getBoolean("isautoscore");
			Long indexId = scoreEntry.getLong("indexid");

			// The key is built with null as the second argument. The save plugin builds the same
			// kind of key with a supplier key instead.
			String keySb = SrcScoreBySupUtil.getRowGroupKey(scoreEntry, null);
			// 排除自动评分
			if (!isAutoScore && indexIdPackageSet.add(keySb)) {
				Long detailId = scoreEntry.getLong("detailid");
				detailIdSet.add(detailId);
			}
			// fitIndexMap maps an index id string to the set of supplier keys scored on that
			// index. For example, index 7 scored for suppliers A and B gives {"7": {A, B}}.
			boolean isfitted = scoreEntry.getBoolean("index.isfitted");
			if (isfitted) {
				Set<Object> fitSupSet = null;
				Object fitSupObj = fitIndexMap.get(String.valueOf(indexId));
				if (null == fitSupObj) {
					fitSupSet = new HashSet<Object>(2);
				} else {
					fitSupSet = (Set<Object>) fitSupObj;
				}
				fitSupSet.add(sup.getPkValue());
				fitIndexMap.put(String.valueOf(indexId), fitSupSet);

				if (null == scoreType) {
					scoreType = "1";
				}
			} else {
				if (null == scoreType) {
					scoreType = "2";
				}
			}
			// autoScoreIndexMap has the same shape as fitIndexMap, but only for auto-scored rows.
			if (isAutoScore) {
				Set<Object> autoScoreSupSet = null;
				Object autoSupObj = autoScoreIndexMap.get(String.valueOf(indexId));
				if (null == autoSupObj) {
					autoScoreSupSet = new HashSet<Object>(2);
				} else {
					autoScoreSupSet = (Set<Object>) autoSupObj;
				}
				autoScoreSupSet.add(sup.getPkValue());
				autoScoreIndexMap.put(String.valueOf(indexId), autoScoreSupSet);
			}
		}
		Map<String, Object> paramMap = new HashMap<String, Object>(2);
		paramMap.put("projectid", projectId);
		paramMap.put("detailid", detailIdSet);
		paramMap.put("isfitted", fitIndexMap);
		paramMap.put("isautoscore", autoScoreIndexMap);
		paramMap.put("scoretype", scoreType);

		// The order plugin receives the source type id and the hide-supplier flag along with the
		// suppliers, so it can use them when ordering.
		LinkedHashMap<String, String> sortedSupMap = sortSupMap(context, supMap, projectId, projectObj.getLong("srctype.id"), projectObj.getBoolean("ishidesupplier"));
		paramMap.put("supplier", sortedSupMap);
		if(null != sortedSupMap){
			// Only the ordered key set is sent as "supplierList"; names stay in the "supplier"
			// map.
			paramMap.put("supplierList", sortedSupMap.keySet());
		}

		String entityName = null;
		if (SrcScoreFacade.isEvaluateScore(view.getEntityId())) {
			entityName = "src_evaluatebyexpert";
		} else {
			entityName = "src_scorebysupplier";
		}
		// The opened page reads these entries back as custom parameters; the save plugin reads
		// "supplier" and "isfitted".
		OpenFormUtils.openDynamicPage(view, entityName, ShowType.MainNewTabPage, paramMap, new CloseCallBack());
	}
	
	/**
	 * Runs the order plugin on a fresh context that shares only the view, so its parameter writes
	 * don't leak into the caller's context. If the plugin leaves anything other than a
	 * LinkedHashMap under "supplier", the result is a copy of supMap in its own iteration order.
	 * The method never returns null.
	 */
	public LinkedHashMap<String, String> sortSupMap(ExtPluginContext extContext, Map<String, String> supMap, long projectId, long sourceFlowId, boolean isHideSupplier) {
		ExtPluginContext context = new ExtPluginContext();
		context.setView(extContext.getView());
		context.getParamMap().put("supplier", supMap);	
		context.getParamMap().put("projectid", projectId);
		context.getParamMap().put("sourceflow", sourceFlowId);
		context.getParamMap().put("ishidesupplier", isHideSupplier);
		ExtPluginFactory.executeExtplugin(SrcScoreInitSupplierOrder.class.getSimpleName(), context, false);
		
		LinkedHashMap<String, String> sortedSupMap = new LinkedHashMap<String, String>(32);
		Object newSupObject = context.getParamMap().get("supplier");
		if(newSupObject instanceof LinkedHashMap) {
			sortedSupMap = (LinkedHashMap<String, String>) newSupObject;
		}else {
			sortedSupMap.putAll(supMap); 
		}
		return sortedSupMap;
	}
}
