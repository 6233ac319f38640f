/*
 * Static initialisation step that hands bidding-cache setup for the context to
 * SrcVieFacade.initRedisCache.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 初始化竞价缓存
 *
 */
public class SrcVieInitRedisCache implements ISrcVieInitStatic {
    @Override
    public void process(PdsVieContext context) {
        SrcVieFacade.initRedisCache(context);
    }
}
