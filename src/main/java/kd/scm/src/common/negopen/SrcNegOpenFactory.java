/*
 * Resolves the extension plugin lists for the negotiation actions through ExtPluginFactory. Most
 * lookups use the simple name of the plugin interface and pass null as the second argument. The
 * bill-info and tip-message lookups instead use the simple name of a concrete prepare class and
 * pass that class's full name. SrcNegOpenFacade runs the plugins in the order of the returned
 * list.
 */
package kd.scm.src.common.negopen;

import java.util.List;

import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.negopen.prepare.SrcNegBillInfoPrepare;
import kd.scm.src.common.negopen.prepare.SrcNegOpenTipMessagePrepare;

public class SrcNegOpenFactory {

    /**
     * 开标准备
     *
     * @return
     */
    public static List<ISrcNegOpenPrepare> getNegOpenPrepareInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
                ISrcNegOpenPrepare.class.getSimpleName(), null);
    }

    /**
     * 开标事件
     *
     * @return
     */
    public static List<ISrcNegOpenHandler> getNegOpenHandlerInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
                ISrcNegOpenHandler.class.getSimpleName(), null);
    }

    /**
     * 立即确认
     *
     * @return
     */
    public static List<ISrcNegAuditHandler> getNegAuditHandlerInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
                ISrcNegAuditHandler.class.getSimpleName(), null);
    }

    /**
     * 撤销事件
     *
     * @return
     */
    public static List<ISrcNegUnAuditHandler> getNegUnAuditHandlerInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
                ISrcNegUnAuditHandler.class.getSimpleName(), null);
    }

    /**
     * 获取谈判单信息
     *
     * @return
     */
    public static List<ISrcNegOpenPrepare> getNegBillInfoPrepareInstances() {
        // Both this list and the tip-message list are typed as ISrcNegOpenPrepare, so their
        // plugins share the prepare interface but are registered under separate keys from the open
        // prepares.
        return ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(SrcNegBillInfoPrepare.class.getSimpleName(), SrcNegBillInfoPrepare.class.getName());
    }

    /**
     * 获取开标提示信息
     *
     * @return
     */
    public static List<ISrcNegOpenPrepare> getNegOpenTipMessagePrepareInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
                SrcNegOpenTipMessagePrepare.class.getSimpleName(), SrcNegOpenTipMessagePrepare.class.getName());
    }
}
