package kd.scm.src.common.score.scorerfilter;

import kd.scm.src.common.score.ISrcScore;

/**
 * 评分人过滤插件接口，用于生成评分查询过滤条件
 */

public interface ISrcScorerFilter extends ISrcScore {

}
