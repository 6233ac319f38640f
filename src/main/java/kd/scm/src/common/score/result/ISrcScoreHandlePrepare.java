package kd.scm.src.common.score.result;

import kd.scm.src.common.score.ISrcScore;

/**
 * 评分前校验、准备等内容
 *
 */
public interface ISrcScoreHandlePrepare extends ISrcScore {
}
