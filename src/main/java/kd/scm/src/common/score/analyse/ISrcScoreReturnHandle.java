package kd.scm.src.common.score.analyse;

import kd.scm.src.common.score.ISrcScore;

/**
 * 评标指标值退回后处理服务接口
 */
public interface ISrcScoreReturnHandle extends ISrcScore {
}
