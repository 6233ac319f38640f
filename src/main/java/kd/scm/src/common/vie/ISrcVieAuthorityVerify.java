/*
 * Declares no members beyond those it inherits from IPdsVieProcess.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsVieProcess;

public interface ISrcVieAuthorityVerify	 extends IPdsVieProcess {

}
