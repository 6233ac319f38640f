/*
 * Component template service whose filter check answers true for every pair of entity and
 * component keys.
 */
package kd.scm.src.common.comptpl;

import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

public class SrcWinNotifyCompTplServiceImpl extends PdsCompTplServiceImpl {
    public boolean isNeedFilterEntityKey(String entityKey,String compKey) {
        return true;
    }
}
