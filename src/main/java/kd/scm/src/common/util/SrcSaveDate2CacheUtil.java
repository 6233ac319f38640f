/*
 * Stores the current form's page id in the app cache under key plus the parent page id, but only
 * when a parent view exists and its entity id equals parentKey.
 */
package kd.scm.src.common.util;

import kd.bos.form.IFormView;

/**
 *@description :将当前页面ID按父页面缓存
 */
public class SrcSaveDate2CacheUtil {
	public static void saveDate2Cache(IFormView iFormView,String key,String parentKey) {
		//获取父页面
        IFormView parentView = iFormView.getParentView();
        if (null != parentView) {
            String entityId = parentView.getEntityId();
            if (parentKey.equals(entityId)) {
                String keyCache = key + parentView.getPageId();
                //将当前页面ID放入缓存
                SrcAppCache.put(keyCache, iFormView.getPageId(), parentView);
            }
        }
	}
}
