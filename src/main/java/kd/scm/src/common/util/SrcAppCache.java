/*
 * Stores per-page values in the shared cache of the src app and lets a pop-up form reach the data
 * of a sibling tab through its parent view. put and get prefix each key with the view's entity id
 * plus page id, so one key used by different pages does not collide. A null view yields an empty
 * prefix, and then put does nothing and get returns null. getOtherCompObjByCache reads the page id
 * that the parent stored under a tab key and fetches that child view's data entity.
 * getCacheOpenedPageIdKey builds a separate key from the app id, main page id, entity key and
 * primary key.
 */
package kd.scm.src.common.util;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.IFormView;
import kd.bos.util.StringUtils;

public class SrcAppCache {

    private static IAppCache cache = AppCache.get("src");

    public static void put(String key, Object value, IFormView view) {
        String pageKey = initPageKey(view);
        if (StringUtils.isNotEmpty(pageKey)) {
            cache.put(pageKey + key, value);
        }
    }

    public static <T> T get(String key, Class<T> paramClass, IFormView view) {
        String pageKey = initPageKey(view);
        if (StringUtils.isNotEmpty(pageKey)) {
            try {
                // Any failure while reading or converting the cached value is swallowed and
                // reported as null, the same as a miss.
                return cache.get(pageKey + key, paramClass);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static String initPageKey(IFormView view) {
        String pageKey = "";
        if (Objects.nonNull(view)) {
            // For example, entity src_project on page p1 gives the prefix src_projectp1, so the
            // key foo is stored as src_projectp1foo.
            pageKey = view.getEntityId() + view.getPageId();
        }
        return pageKey;
    }
    
    
    public static String getCacheOpenedPageIdKey(IFormView view, String entityKey, Object pkVal) {    	
		IFormView mainView = view.getMainView();
		// Without a main view no key is built, and callers receive an empty string.
		if (null == mainView) {
			return "";
		}
		String appId = view.getFormShowParameter().getAppId();
		// Falls back to src when the show parameter carries no app id.
		appId = StringUtils.isNull(appId) ? "src" : appId;
		StringBuilder cacheKeySb = new StringBuilder();
		cacheKeySb.append(appId).append("_").append(mainView.getPageId())
				.append("_").append(entityKey).append("_").append(pkVal);
		return cacheKeySb.toString();
	}
    
    /**
     * 从父视图获取弹出页面的数据包.
     * 
     * @param currCompView 当前弹出窗口视图
     * @param cachePageId  父视图缓存的页面id key
     * @param compKey      所编辑的组件标识
     * @return 弹出视图对应数据.
     */
    public static DynamicObject getOtherCompObjByCache(IFormView currCompView, String cachePageId, String compKey) {
    	if(null == currCompView){
    		return null;
    	}
    	IFormView parentView = currCompView.getParentView();
    	if(null == parentView){
    		return null;
    	}

        // An explicit cachePageId wins; otherwise three known component keys map to their stored
        // tab page id keys, and any other key ends in null.
        if (null == cachePageId && null != compKey) {
            switch (compKey) {
            case "src_project_base":
                cachePageId = "baseinfopageid"; // 基本信息Tab标签页面id
                break;
            case "src_project_rule":
                cachePageId = "winrulepageid"; // 授标规则Tab标签页面id
                break;
            case "src_vie_rule":
                cachePageId = "vierulepageid";
                break;
            default:
                break;
            }
        }
        if (null == cachePageId) {
            return null;
        }

        String compPageId = (String) SrcAppCache.get(cachePageId, String.class, parentView);
        if (StringUtils.isEmpty(compPageId)) {
            return null;
        }

        IFormView compView = parentView.getView(compPageId);
        if (!Objects.isNull(compView) && null != compView.getModel()) {
            // A view whose model has not loaded yet returns null rather than an empty entity.
            if (!compView.getModel().isDataLoaded()) {
                return null;
            }
            return compView.getModel().getDataEntity(true);
        }
        return null;
    }
    
}
