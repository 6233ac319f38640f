package kd.scm.src.common.score.process;

import kd.scm.src.common.score.ISrcScore;

/**
 * <p>保存评分数据</p>
 * 
 */
public interface ISrcScoreSaveData extends ISrcScore {
}
