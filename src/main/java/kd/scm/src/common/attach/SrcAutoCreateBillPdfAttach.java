/*
 * Delegates the whole extension plugin context unchanged to PdsReportUtils.createBillPdfAttach and
 * keeps no state of its own.
 */
package kd.scm.src.common.attach;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsReportUtils;

/**
 * 实现系统自动生成单据PDF扩展
 */

public class SrcAutoCreateBillPdfAttach implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        PdsReportUtils.createBillPdfAttach(context);
    }

}
