/*
 * Marks each row of the "entryentity" grid online or offline from the helper's supplier status.
 * The rows share one context: each row writes its supplier id into it before the lookup.
 */
package kd.scm.src.common.vie;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 掉线检测
 *
 */
public class SrcVieCDByRefreshIsOnline implements ISrcVieCDByRefresh {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        isOnline(context);
    }

    public void isOnline(PdsVieContext context) {
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();

        for (int index = 0; index < model.getEntryRowCount("entryentity"); index++) {
            long supplierId = model.getEntryEntity("entryentity", index).getLong("supplier.id");

            // The status lookup reads the supplier from the context, so this must come first.
            // After the loop the context keeps the last row's supplier id.
            context.setSupplierId(supplierId);

            // [0] 在线状态，0为离线
            String[] status = PdsVieHelper.getSupplierOnlineStatus(context);

            // Only a first element of exactly "0" counts as offline; any other value sets the row
            // online.
            if ("0".equals(status[0])) {
                model.setValue("isonline", false, index);
            } else {
                model.setValue("isonline", true, index);
            }
        }
    }
}
