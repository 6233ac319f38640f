package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsVieProcess;

/**
 * 中止
 */
public interface ISrcVieTerminate  extends IPdsVieProcess {

}
