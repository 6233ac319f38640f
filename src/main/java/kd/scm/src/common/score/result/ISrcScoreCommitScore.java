package kd.scm.src.common.score.result;

import kd.scm.src.common.score.ISrcScore;

/**
 * 评分确认后操作
 *
 */
public interface ISrcScoreCommitScore extends ISrcScore {

}
