/*
 * Adds no members to IPdsQuoteRank; SrcQuoteRankFromDB implements this type.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteRank;

public interface ISrcQuoteRankFromDB extends IPdsQuoteRank {
}
