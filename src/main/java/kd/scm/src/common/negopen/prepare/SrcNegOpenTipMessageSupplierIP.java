/*
 * Runs the extension plugins registered under the simple name of IPdsSupplierIPVerify. It passes
 * them the project object taken from the negotiation bill and copies any message they return into
 * the negotiation context.
 */
package kd.scm.src.common.negopen.prepare;

import kd.scm.pds.common.conform.supplierip.IPdsSupplierIPVerify;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.negopen.ISrcNegOpenPrepare;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * description: 询价谈判开标信息准备：校验供应商IP是否匹配
 */
public class SrcNegOpenTipMessageSupplierIP implements ISrcNegOpenPrepare {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcNegOpenContext context) {
        verifySupplierIP(context);
    }

    protected void verifySupplierIP(SrcNegOpenContext args) {
        ExtPluginContext context = new ExtPluginContext();
        context.setBillObj(args.getNegBillObj().getDynamicObject("project"));
        ExtPluginFactory.executeExtplugin(IPdsSupplierIPVerify.class.getSimpleName(), context, true);
        // Only a non-empty plugin message is copied, and it replaces whatever message the context
        // already held.
        if (null != context.getMessage() && context.getMessage().length() > 0) {
            args.setMessage(context.getMessage().toString());
        }
    }
}
