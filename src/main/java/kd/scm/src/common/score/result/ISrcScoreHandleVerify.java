package kd.scm.src.common.score.result;

import kd.scm.src.common.score.ISrcScore;

/**
 * 评分时校验等操作
 *
 */
public interface ISrcScoreHandleVerify extends ISrcScore {

}
