/*
 * Adds nothing to IPdsVieCountDown; it only gives that contract its own type.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsVieCountDown;

public interface ISrcVieCDByTimeOut  extends IPdsVieCountDown {

}
