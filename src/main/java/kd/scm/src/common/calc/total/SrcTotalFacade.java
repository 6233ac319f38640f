/*
 * Runs the totals calculation for one bill as a fixed four-stage pipeline. After the rule checks,
 * it builds a calculation context and passes it through the init, prepare, process and result
 * stages in that order. Each stage is named by the simple name of its stage interface.
 */
package kd.scm.src.common.calc.total;

import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.calc.ISrcCalcFacade;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.calc.SrcGlobalCalcContext;

/**
 * 采购项目：合计计算Facade
 */
public class SrcTotalFacade implements ISrcCalcFacade {

    private static final long serialVersionUID = 1L;

    @Override
    public void calculate(String entityName, long billId, SrcGlobalCalcContext globalContext, boolean isResetPurlist) {
        //先做规则校验及参数赋值
        SrcCalcHelper.synthCalcVerify(billId, globalContext);
        // A value of 0 left by the check above stops the whole calculation before any context is
        // built.
        if (globalContext.getIsAllowSynthCalc() == 0) {
            return;
        }

        SrcCalcContext context = SrcCalcHelper.createContext(entityName, billId, globalContext, isResetPurlist);
        //合计计算Facade-计算上下文初始化接口
        initContext(context, ISrcTotalInit.class.getSimpleName());
        //合计计算Facade-数据准备接口
        prepareData(context, ISrcTotalPrepare.class.getSimpleName());
        //合计计算Facade-数据处理接口
        handleData(context, ISrcTotalProcess.class.getSimpleName());
        //合计计算Facade-结果处理接口
        handleResult(context, ISrcTotalResult.class.getSimpleName());
    }

    /**
     * 用来获取计算Facade
     */
    public static SrcTotalFacade getInstance() {
        // The instance comes from the extension plugin factory, keyed by this class's full name,
        // and is cast back to this type.
        return (SrcTotalFacade) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(SrcTotalFacade.class.getName());
    }

}
