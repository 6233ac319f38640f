/*
 * Helpers for scoring by supplier. They build the "prefix_key" field keys used for per-supplier
 * checkbox and text fields, turn the view's "supplier" custom parameter into text keys, and build
 * row group keys from index, package, scorer and, optionally, supplier. getParentEntryMap calls
 * getRowGroupKey with each row's supplier to index the parent view's score entries, so a row can
 * be found again by a key built the same way elsewhere.
 */
package kd.scm.src.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;

public final class SrcScoreBySupUtil {
	
	public static final String PREFIXTEXT = "prefixtext";
	public static final String PREFIXCHECKBOX = "prefixcheckbox";
	
	public static String getCheckBoxKey(String key){
		return PREFIXCHECKBOX + "_" + key;
	}
	public static String getTextKey(String key){
		return PREFIXTEXT + "_" + key;
	}
	
	/**
	 * Keys follow the map's iteration order, so a HashMap gives no fixed order; an empty map
	 * yields an empty array.
	 */
	public static String[] getSupFieldKey(Map<String,String> supMap,String prefix) {
		String[] fildKeys= new String[supMap.size()];
		int i = 0;
		for (Map.Entry<String, String> supEntry : supMap.entrySet()) {
			fildKeys[i] = prefix+"_"+supEntry.getKey();
			i++;
		}
		return fildKeys;
	}
	public static void excuteExtPlugin(ExtPluginContext context,String interfaceName) {
		ExtPluginFactory.executeExtplugin(interfaceName, context, false);
	}

	/**
	 * 获取视图上存在的供应商组key
	 * @param view
	 * @return
	 */
	public static Set<String> getSupKeySet(IFormView view){
		Set<String> supKeySet = new HashSet<>(8);
		// Only a Map value is used; any other value, or none, gives an empty set. Each supplier
		// key becomes "prefixtext_<key>".
		Object supObject = PdsCommonUtils.getCustomParamValue(view, "supplier");
		if(supObject instanceof Map){
			for(String key:((Map<String, String>)supObject).keySet()){
				supKeySet.add(SrcScoreBySupUtil.getTextKey(key));
			}
		}
		return supKeySet;
	}
	/**
	 * 获取分录行的分组key（指标_包_评分人[_供应商]）
	 * @param scoreEntry
	 * @param supId
	 * @return
	 */
	public static String getRowGroupKey(DynamicObject scoreEntry,Object supId) {
		Long indexId = scoreEntry.getLong("indexid");
		// Package falls back to 0 when the row has no package. For example, index 10, scorer 30
		// and supplier 40 give "10_0_30_40", and with package 20 they give "10_20_30_40"; a null
		// supId drops the last part.
		Object packageId = 0;
		DynamicObject pacObj = scoreEntry.getDynamicObject("package");
		if (null != pacObj) {
			packageId = pacObj.getPkValue();
		}
		Long scorerId = scoreEntry.getLong("scorer.id");
		StringBuilder keySb = new StringBuilder();
		keySb.append(indexId).append("_").append(packageId).append("_").append(scorerId);
		if(null != supId) {
			keySb.append("_").append(supId);
		}
		return keySb.toString();
	}
	/**
	 * 获取选中行的项目
	 * @param model
	 * @return
	 */
	public static DynamicObject getSelectProjectObj(IDataModel model){
		int index = model.getEntryCurrentRowIndex("score_entry");
		// When there is no current row (-1), the first row is used instead.
		if (index < 0)
			index = 0;
		DynamicObject scoreAssitObj = model.getEntryRowEntity("score_entry", index);
		
		return scoreAssitObj.getDynamicObject("project");
	}
	/**
	 * 获取entrymap
	 * @param parentView
	 * @return
	 */
	public static Map<String,DynamicObject> getParentEntryMap(IFormView parentView){
		if(null == parentView) {
			return Collections.emptyMap();
		}
		IDataModel pModel = parentView.getModel();
		DynamicObjectCollection pScoreEntryCols = pModel.getEntryEntity("score_entry");
		Map<String,DynamicObject> entry_objMap = new HashMap<>(pScoreEntryCols.size());
		for (int i = 0; i < pScoreEntryCols.size(); i++) 
		{
			DynamicObject supplier = pScoreEntryCols.get(i).getDynamicObject("supplier");
			// Rows with the same index, package, scorer and supplier share a key, so the later row
			// replaces the earlier one in the map.
			String uniqueKey = getRowGroupKey(pScoreEntryCols.get(i),supplier.getPkValue());
			entry_objMap.put(uniqueKey, pScoreEntryCols.get(i));
			
		}
		return entry_objMap;
		
	}
}
