/*
 * Extension point for the bid-opening step, where each plugin processes the shared negotiation
 * context.
 */
package kd.scm.src.common.negopen;

import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * 开标处理
 * 
 */
public interface ISrcNegOpenHandler extends IExtendPlugin{
	void process(SrcNegOpenContext context);
}
