package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsVieProcess;

/**
 * 暂停
 */
public interface ISrcViePause  extends IPdsVieProcess {

}
