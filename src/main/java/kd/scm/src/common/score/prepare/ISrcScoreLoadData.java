package kd.scm.src.common.score.prepare;

import kd.scm.src.common.score.ISrcScore;

/**
 * SrcScore 加载数据
 * 可以通过 SrcScoreContext结果集 获取查询的数据
 */
public interface ISrcScoreLoadData extends ISrcScore {

}
