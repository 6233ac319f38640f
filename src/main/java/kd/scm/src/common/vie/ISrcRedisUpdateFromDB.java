/*
 * Adds no members to IPdsRedisUpdate; SrcRedisUpdateFromDB implements this type.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsRedisUpdate;

public interface ISrcRedisUpdateFromDB  extends IPdsRedisUpdate {

}
