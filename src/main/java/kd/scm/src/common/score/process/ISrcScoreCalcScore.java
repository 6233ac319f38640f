package kd.scm.src.common.score.process;

import kd.scm.src.common.score.ISrcScore;

/**
 * <p>计算得分</p>
 * 
 */
public interface ISrcScoreCalcScore extends ISrcScore {
}
