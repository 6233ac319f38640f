package kd.scm.src.common.score.verify;

import kd.scm.src.common.score.ISrcScore;

/**
 * 行编辑保存校验插件接口，用于实现评分提交时校验
 */

public interface ISrcScoreVerifyData extends ISrcScore {

}
