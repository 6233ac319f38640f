/*
 * Marker type for supplier recommendation steps run as extension plugin handlers.
 */
package kd.scm.src.common.recommend;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

public interface ISrcRecommendSupplier extends IExtPluginHandler {

}
