/*
 * Looks up the plugin instances for each bid-opening step through ExtPluginFactory, keying every
 * lookup by the simple class name of that step's handler class. Open-phase steps return
 * ISrcBidOpenHandler lists, after-open steps return ISrcBidOpenAfterHandler lists, and the
 * tip-message step returns ISrcBidOpenPrepare. Each method is a standalone static lookup with no
 * shared state.
 */
package kd.scm.src.common.bidopen;

import java.util.List;

import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.bidopen.afterhandle.SrcProjectStatusHandler;
import kd.scm.src.common.bidopen.afterhandle.SrcPushScoreTaskHandler;
import kd.scm.src.common.bidopen.afterhandle.SrcSynthCalculateHandler;
import kd.scm.src.common.bidopen.handle.SrcBiddocOpenHandler;
import kd.scm.src.common.bidopen.handle.SrcPackageAptStatusHandler;
import kd.scm.src.common.bidopen.handle.SrcPackageStatusHandler;
import kd.scm.src.common.bidopen.handle.SrcPurlistOpenHandler;
import kd.scm.src.common.bidopen.prepare.SrcBidOpenTipMessagePrepare;

public class SrcBidOpenFactory {

    /**
     * The same pattern repeats in each lookup below: the simple class name is the key and the
     * second argument is null.
     */
    public static List<ISrcBidOpenHandler> getBiddocOpenHandlerInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcBiddocOpenHandler.class.getSimpleName(), null);
    }

    public static List<ISrcBidOpenHandler> getPurlistOpenHandlerInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcPurlistOpenHandler.class.getSimpleName(), null);
    }

    public static List<ISrcBidOpenHandler> getPackageStatusHandlerInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcPackageStatusHandler.class.getSimpleName(), null);
    }

    public static List<ISrcBidOpenHandler> getPackageAptStatusHandlerInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcPackageAptStatusHandler.class.getSimpleName(), null);
    }

    public static List<ISrcBidOpenAfterHandler> getProjectStatusHandlerInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcProjectStatusHandler.class.getSimpleName(), null);
    }

    public static List<ISrcBidOpenAfterHandler> getPushScoreTaskHandlerInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcPushScoreTaskHandler.class.getSimpleName(), null);
    }

    public static List<ISrcBidOpenAfterHandler> getSynthCalculateHandlerInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcSynthCalculateHandler.class.getSimpleName(), null);
    }

    /**
     * Unlike the other lookups, this one passes the class's fully qualified name as the second
     * argument instead of null.
     */
    public static List<ISrcBidOpenPrepare> getBidOpenTipMessagePrepareInstances() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcBidOpenTipMessagePrepare.class.getSimpleName(), SrcBidOpenTipMessagePrepare.class.getName());
    }
}
