/*
 * Contract for handlers that update a package's review status through a shared
 * SrcAssessStatusContext.
 */
package kd.scm.src.common.score.assessstatus;

import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * 评审一览界面 评审状态处理类
 */
public interface ISrcAssessStatusHandler extends IExtendPlugin {

    void process(SrcAssessStatusContext context);
}
