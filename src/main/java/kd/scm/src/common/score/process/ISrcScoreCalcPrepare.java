package kd.scm.src.common.score.process;

import kd.scm.src.common.score.ISrcScore;

/**
 * <p>评分计算前准备数据</p>
 * 
 */
public interface ISrcScoreCalcPrepare extends ISrcScore {
}
