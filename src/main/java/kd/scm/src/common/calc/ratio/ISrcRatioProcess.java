/*
 * Marker interface extending ISrcCalculate with no members; SrcRatioCalculate implements it.
 */
package kd.scm.src.common.calc.ratio;

import kd.scm.src.common.calc.ISrcCalculate;

public interface ISrcRatioProcess extends ISrcCalculate {

}
