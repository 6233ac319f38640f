// Replacement for a sibling module: loads the bidding quotes and writes them to the shared cache.
package kd.scm.pds.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface IPdsRedisUpdate extends IExtendPlugin {

    IPdsRedisUpdate getData(PdsVieContext context);

    IPdsRedisUpdate handleData(PdsVieContext context);

    void updateRedis(PdsVieContext context);
}
