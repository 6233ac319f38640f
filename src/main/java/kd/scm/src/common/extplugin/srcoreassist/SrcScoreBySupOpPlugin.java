/*
 * Writes the scores entered on the by-supplier page back to the parent form after a save or
 * submit. It reads the "supplier" and "isfitted" parameters that the page was opened with. For
 * each grid row and each supplier it records either a pass/fail checkbox or a typed score, keyed
 * by row group key plus supplier. It copies these into the parent's score_entry rows whose
 * bizstatus sorts before "D", refreshes the parent, runs the parent's save or submit, and closes
 * this page.
 */
package kd.scm.src.common.extplugin.srcoreassist;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.util.SrcScoreBySupUtil;

/**
 * 辅助评分按供应商维度操作保存
 *
 */
public class SrcScoreBySupOpPlugin implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		String opKey = context.getAfterDoOperationEventArgs().getOperateKey();
		// Any other operation key leaves the page untouched.
		switch (opKey) {
		case "save":
		case "submit":
			Map<String, String> supMap = getSupMap(context);
			if (null == supMap) {
				return;
			}
			
			DynamicObject scoreAssitObj = (DynamicObject) context.getView().getModel().getDataEntity(true);
			DynamicObjectCollection scoreEntryCols = scoreAssitObj.getDynamicObjectCollection("score_entry");
			if (scoreEntryCols.size() == 0) {
				return;
			}
			
			// 回写数据到项目评分分录中
			// 获取合格制评分指标
			Map<String, Object> fitIndexMap = (Map<String, Object>) context.getView().getFormShowParameter().getCustomParam("isfitted");
			Map<String, Object> supFitDataMap = new HashMap<String, Object>(8);
			Map<String, Object> supValDataMap = new HashMap<String, Object>(8);

			for (DynamicObject scoreEntry : scoreEntryCols) {
				Long indexId = scoreEntry.getLong("indexid");
				boolean isfitted = false;
				if (Objects.nonNull(fitIndexMap)) {
					Object supObj = fitIndexMap.get(String.valueOf(indexId));
					if (Objects.nonNull(supObj)) {
						isfitted = true;
					}
				}
				// Pass/fail indexes record the checkbox value even when it is false. Other indexes
				// record the text only when it is not empty, so a blank cell leaves the parent's
				// value unchanged.
				for (Map.Entry<String, String> supEntry : supMap.entrySet()) {
					// Built the same way as the key for the parent rows below, with this row and
					// one supplier, so the two can be matched.
					String uniqueKey = SrcScoreBySupUtil.getRowGroupKey(scoreEntry, supEntry.getKey());
					if (isfitted) {
						boolean isfit = scoreEntry.getBoolean(SrcScoreBySupUtil.getCheckBoxKey(supEntry.getKey()));
						supFitDataMap.put(uniqueKey, isfit);
					} else {
						String inputVal = scoreEntry.getString(SrcScoreBySupUtil.getTextKey(supEntry.getKey()));
						if (StringUtils.isEmpty(inputVal)) {
							continue;
						}
						supValDataMap.put(uniqueKey, inputVal);
					}
				}
			}
			 IFormView parentView = context.getView().getParentView();
             // Without a parent view nothing is written back, and this page is neither saved nor
             // closed.
             if (null == parentView) {
                 return;
             }
             IDataModel pModel = parentView.getModel();
             DynamicObjectCollection pScoreEntryCols = pModel.getEntryEntity("score_entry");
             for (int i = 0; i < pScoreEntryCols.size(); i++) {
                 String bizStatus = pScoreEntryCols.get(i).getString("bizstatus");
                 // A plain string comparison, so only statuses that sort before "D" (for example
                 // "A", "B" or "C") are updated.
                 if (bizStatus.compareTo("D") < 0) {
                	 DynamicObject supplier = pScoreEntryCols.get(i).getDynamicObject("supplier");
                	 String uniqueKey = SrcScoreBySupUtil.getRowGroupKey(pScoreEntryCols.get(i), supplier.getPkValue());
                     Object inputVal = supValDataMap.get(uniqueKey);
                     // A typed score takes priority. Otherwise a stored false result sets value
                     // "0", note "不合格" and scorerscored "1". isfitted is then set to the stored
                     // result, which is null for keys with no entry.
                     if(Objects.isNull(inputVal)){
                    	 Object fitObj = supFitDataMap.get(uniqueKey);
                    	 if(null != fitObj && !((Boolean)fitObj)){
                    		 pModel.setValue("value", "0", i);
                    		 pModel.setValue("note", ResManager.loadKDString("不合格", "SrcScoreBySupOpPlugin_0", "scm-src-common",
 									new Object[0]), i);
                    		 pModel.setValue("scorerscored", "1", i);
                    	 }
                    	 pModel.setValue("isfitted", supFitDataMap.get(uniqueKey), i);
                     }else{
                    	 pModel.setValue("value", inputVal, i);
                     }
                 }
             }
			 // The parent is refreshed and its actions sent to the client before the parent's own
			 // save, and this page closes only after that.
			 parentView.updateView("score_entry");
			
			 context.getView().sendFormAction(parentView);
			 doSaveOrSubmit(context);
			 context.getView().close();

			break;
		default:
			break;
		}
	}

	public void doSaveOrSubmit(ExtPluginContext context) {

		IFormView parentView = context.getView().getParentView();
		String opKey = context.getAfterDoOperationEventArgs().getOperateKey();
		if ("submit".equals(opKey)) {
			// The clarification list opens under the grandparent page, except when the grandparent
			// is "src_apphome", where no parent page id is passed.
			String parentPageId = context.getView().getParentView().getParentView().getPageId();

			if ("src_apphome".equals(context.getView().getParentView().getParentView().getEntityId())) {
				parentPageId = null;
			}
			parentView.invokeOperation("submit");

			context.getView().sendFormAction(parentView);

			// The list is filtered by the project of this page's data, not the parent's.
			QFilter qfilter = new QFilter("project", "=", context.getView().getModel().getDataEntity().getLong("project.id"));
			OpenFormUtils.openListPage(context.getView(), "src_memberclarify", ShowType.MainNewTabPage,
					null, qfilter, null, parentPageId);
		} else {
			parentView.invokeOperation("save");
		}
	}

	/**
	 * Returns the opener's "supplier" map, or a new empty map when that parameter is missing or
	 * not a Map. It never returns null.
	 */
	private Map<String, String> getSupMap(ExtPluginContext context) {
		Map<String, String> supMap = new HashMap<String, String>(8);
		IFormView view = context.getView();
		Object supObject = view.getFormShowParameter().getCustomParam("supplier");
		if (supObject instanceof Map) {
			supMap = (Map<String, String>) supObject;
		}
		return supMap;
	}
}
