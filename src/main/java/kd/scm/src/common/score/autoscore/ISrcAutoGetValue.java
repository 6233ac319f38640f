/*
 * Marker subtype of ISrcScore for steps that fetch index values.
 */
package kd.scm.src.common.score.autoscore;

import kd.scm.src.common.score.ISrcScore;

public interface ISrcAutoGetValue extends ISrcScore {

}
