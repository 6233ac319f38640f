/*
 * Handles field changes on the by-supplier scoring page. A change of "scoretype" reruns the
 * "ISrcScoreInitSupData" extension. A change to a field named "prefixtext_<supplierKey>", for a
 * supplier in the page's "supplier" parameter, is checked to be numeric. A non-numeric value is
 * put back to its old value with a tip; a numeric one marks the context as verified, which lets
 * later handlers such as the package subtotal plugin act on it.
 */
package kd.scm.src.common.extplugin.srcoreassist;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.score.SrcScoreHelper;
import kd.scm.src.common.util.SrcScoreBySupUtil;

/**
 * 辅助评分按供应商维度属性变化设置
 *
 */
public class SrcScoreBySupPropChangePlugin implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		propertyChange(context);
	}
	
	public void propertyChange(ExtPluginContext context) {

		PropertyChangedArgs propertyChangeArs = context.getPropertyChangeArgs();
		if (null == propertyChangeArs) {
			return;
		}
		String propertyName = propertyChangeArs.getProperty().getName();
		if("scoretype".equals(propertyName)){
			SrcScoreBySupUtil.excuteExtPlugin(context, "ISrcScoreInitSupData");
		}else{
			// Only names that split into exactly two parts qualify; for example "prefixtext_123"
			// gives ["prefixtext", "123"]. Names with more underscores are left alone.
			String[] keys = propertyName.split("_");
			if (keys.length == 2) {
				Map<String, String> supMap = getSupMap(context);
				// 获取供应商并且前缀为输入栏格式为数值
				if (null != supMap.get(keys[1]) && "prefixtext".equals(keys[0])) {
					ChangeData[] changeData = propertyChangeArs.getChangeSet();
					// Each changed cell is checked on its own, using the row index from its change
					// record.
					for (ChangeData data : changeData) {
						if (!SrcScoreHelper.isNumberValue(String.valueOf(data.getNewValue()))) {
							context.getView().getModel().setValue(propertyName, data.getOldValue(), data.getRowIndex());
							String msg = ResManager.loadKDString("输入的值不合法，请录入数字。", "SrcScoreBySupPropChangePlugin_0",
									"scm-src-common", new Object[0]);
							context.getView().showTipNotification(msg);
						} else {
							// Set only to true here; a rejected value does not reset the flag.
							context.setVerifyOk(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the opener's "supplier" map, or an empty one if it is missing, so the lookup above
	 * never hits null.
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
