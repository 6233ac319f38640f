/*
 * Termination step whose process does nothing, so a bid cannot be ended through this handler.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;

public class SrcVieTerminate implements ISrcVieTerminate {

    @Override
    public void process(PdsVieContext context) {
        // 不支持终止
    }
}
