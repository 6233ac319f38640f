/*
 * Adds no members to IPdsVieProcess; SrcVieAddtime implements this type.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsVieProcess;

public interface ISrcVieAddtime extends IPdsVieProcess {

}
