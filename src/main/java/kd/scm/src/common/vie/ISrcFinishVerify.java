/*
 * Adds no members to IPdsFinishVerify; the SrcFinishVerify classes implement it.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsFinishVerify;

public interface ISrcFinishVerify  extends IPdsFinishVerify {
}
