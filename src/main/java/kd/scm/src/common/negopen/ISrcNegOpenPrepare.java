/*
 * Extension point that fills the shared negotiation context before the later steps read it.
 */
package kd.scm.src.common.negopen;

import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * 开标准备
 *
 */
public interface ISrcNegOpenPrepare extends IExtendPlugin {
    void process(SrcNegOpenContext context);
}
