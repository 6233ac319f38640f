// Replacement for a sibling module: per-project values kept in the application cache.
package kd.scm.pds.common.util;

import kd.bos.entity.cache.AppCache;

public class PdsObjectCacheUtils {

    /** Keeps a value of the project under "project_<id>_<key>" in the "pds" application cache. */
    public static void setProjectParam(long projectId, String key, Object value) {
        AppCache.get("pds").put("project_" + projectId + "_" + key, value);
    }
}
