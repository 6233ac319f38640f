package kd.scm.src.common.calc;

import java.io.Serializable;

/**
 * 插件接口
 *
 *
 */
public interface ISrcCalculate extends Serializable {
    /**
     * 业务处理
     */
    void process(SrcCalcContext calcContext);
}
