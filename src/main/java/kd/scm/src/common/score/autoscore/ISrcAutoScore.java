package kd.scm.src.common.score.autoscore;

import kd.scm.src.common.score.ISrcScore;

/*
 * 自动评分接口（包含自动获取）
 */
public interface ISrcAutoScore extends ISrcScore {

}
