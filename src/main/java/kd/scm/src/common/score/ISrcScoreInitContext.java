package kd.scm.src.common.score;

import java.io.Serializable;

import kd.bos.form.IFormView;

/**
 * 评审要素评分自定义插件接口类
 */
public interface ISrcScoreInitContext extends Serializable {
    /**
     * 创建评分上下文
     * @param view 界面View对象
     * @return SrcScoreContext 评分上下文
     */
    SrcScoreContext createScoreContext(IFormView view);
}
