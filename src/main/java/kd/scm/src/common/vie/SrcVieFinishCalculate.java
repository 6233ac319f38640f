/*
 * On finish, reruns SrcCalcHelper's synthetical calculation of the src_compare entity for the
 * context's project.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * description: 完结重新计算-算法
 *
 */
public class SrcVieFinishCalculate implements ISrcVieFinish {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        SrcCalcHelper.syntheticalCalculate("src_compare", context.getProjectId());
    }
}
