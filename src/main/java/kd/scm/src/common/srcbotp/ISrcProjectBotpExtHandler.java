/*
 * Marker interface that adds no members to the extension-plugin handler contract.
 */
package kd.scm.src.common.srcbotp;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

public interface ISrcProjectBotpExtHandler extends IExtPluginHandler {
}
