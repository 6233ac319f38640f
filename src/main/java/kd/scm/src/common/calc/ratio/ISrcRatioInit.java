/*
 * Marker interface extending ISrcCalculate; it declares no members of its own.
 */
package kd.scm.src.common.calc.ratio;

import kd.scm.src.common.calc.ISrcCalculate;

public interface ISrcRatioInit extends ISrcCalculate {

}
