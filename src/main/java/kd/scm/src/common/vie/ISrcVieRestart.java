package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsVieProcess;

/**
 * 再启动
 */
public interface ISrcVieRestart  extends IPdsVieProcess {

}
