/*
 * Adds no members to IPdsVieInit; it only gives that contract its own type.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsVieInit;

public interface ISrcVieInitStatic extends IPdsVieInit {

}
