// Replacement for a sibling module: creates the cost-detail bill of a purchase-list row before it is opened.
package kd.scm.pds.common.costdetail;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/** The bill (entity of the context) shares the id of its purchase-list row (the context's bill id). */
public class PdsCostDetailCreateBill implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        if (context.getBillId() == 0L || QueryServiceHelper.exists(context.getEntityId(), context.getBillId())) {
            return;
        }
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(context.getEntityId());
        bill.set("id", context.getBillId());
        DynamicObject purlist = BusinessDataServiceHelper.newDynamicObject("src_purlistf7");
        purlist.set("id", context.getBillId());
        bill.set("purlist", purlist);
        bill.set("billstatus", "A");
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }
}
