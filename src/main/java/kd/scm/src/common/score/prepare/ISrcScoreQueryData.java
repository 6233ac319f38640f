package kd.scm.src.common.score.prepare;

import kd.scm.src.common.score.ISrcScore;

/**
 * SrcScore 根据qfilter，查询需要的数据
 * 可以通过 SrcScoreContext结果集 获取查询的数据
 */
public interface ISrcScoreQueryData extends ISrcScore {


}
