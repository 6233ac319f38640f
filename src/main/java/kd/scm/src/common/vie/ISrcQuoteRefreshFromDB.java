/*
 * Adds no members to IPdsQuoteRefresh; SrcQuoteRefreshFromDB implements this type.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteRefresh;

public interface ISrcQuoteRefreshFromDB  extends IPdsQuoteRefresh {

}
