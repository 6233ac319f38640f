/*
 * Defines the sourcing calculation entry point: calculate runs the engine for one bill, and the
 * four default phase methods each fetch a list of ISrcCalculate plugins for a classify key and
 * call process on each one in list order. All plugins share the same SrcCalcContext, so a later
 * plugin sees whatever an earlier one stored. Implementations of calculate decide which phases run
 * and in what order.
 */
package kd.scm.src.common.calc;

import java.io.Serializable;
import java.util.List;

import kd.scm.pds.common.extplugin.ExtPluginFactory;

/**
 * 寻源简单子单据行为处理入口
 *
 *
 */
public interface ISrcCalcFacade extends Serializable {
    /**
     * 引擎执行方法
     *
     * @param entityName 当前单据标识
     * @param billId      单据id
     * @param globalContext
     * @param handleRule
     */
    void calculate(String entityName, long billId, SrcGlobalCalcContext globalContext, boolean handleRule);

    /**
     * Runs each init plugin against the context in list order; an empty plugin list leaves the
     * context unchanged.
     */
    default void initContext(SrcCalcContext context, String classify) {
        List<ISrcCalculate> srcInits = getSrcInits(classify);
        for (ISrcCalculate srcInit : srcInits) {
            srcInit.process(context);
        }
    }

    default void prepareData(SrcCalcContext context, String classify) {
        List<ISrcCalculate> srcPrepares = getSrcPrepares(classify);
        for (ISrcCalculate srcPrepare : srcPrepares) {
            srcPrepare.process(context);
        }
    }

    default void handleData(SrcCalcContext context, String classify) {
        List<ISrcCalculate> srcProcesss = getSrcProcesss(classify);
        for (ISrcCalculate srcProcess : srcProcesss) {
            srcProcess.process(context);
        }
    }

    default void handleResult(SrcCalcContext context, String classify) {
        List<ISrcCalculate> srcResults = getSrcResults(classify);
        for (ISrcCalculate srcResult : srcResults) {
            srcResult.process(context);
        }
    }

    /**
     * 获取初始化扩展插件
     */
    default List<ISrcCalculate> getSrcInits(String classify) {
        // All four getters make this same lookup, so which plugins a phase runs depends only on
        // the classify string the caller passes, not on the phase itself.
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(classify, null);
    }

    /**
     * 获取数据准备阶段扩展插件
     */
    default List<ISrcCalculate> getSrcPrepares(String classify) {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(classify, null);
    }

    /**
     * 获取数据计算阶段扩展插件
     */
    default List<ISrcCalculate> getSrcProcesss(String classify) {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(classify, null);
    }

    /**
     * 获取结果处理阶段扩展插件
     */
    default List<ISrcCalculate> getSrcResults(String classify) {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(classify, null);
    }
}
