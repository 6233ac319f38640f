/*
 * Finishes the purchase-list component after it is created: each entry gets its own key and a link
 * to the project, and for some source types a supplier taken from the apply or demand bill. The
 * component is then saved once at the end.
 */
package kd.scm.src.common.pushproject;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.srcbotp.SrcBotpUtils;

/**
 * 下推生成清单后处理逻辑
 *
 */
public class SrcPushPurlistProcess implements IExtPluginHandler{
    private static final long serialVersionUID = 1L;
    @Override
    public void process(ExtPluginContext context) {
        if (!context.isSucced()) {
            return;
        }
        setPurlistDefaultValue(context);
        setPurlistSupplier(context);
        PdsCommonUtils.saveDynamicObjects(context.getCompObj());
    }

    public void setPurlistDefaultValue(ExtPluginContext context) {
        DynamicObjectCollection rows = context.getCompObj().getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            // The key is set first because the next lines read it: "purlist" stores the row's own
            // primary key.
            PdsCommonUtils.setPrimaryKey(row);
            row.set("project", context.getProjectObj().getPkValue());
            row.set("purlist", row.getPkValue());
        }
    }

    public void setPurlistSupplier(ExtPluginContext context) {
        // Only these four source types take a supplier from the bill; for others the helper's
        // result decides whether any is applied.
        Set<Long> sourceTypeSet = PdsCommonUtils.buildSet(SourceTypeEnums.DIRECT_PUR.getId(), SourceTypeEnums.NET_PUR.getId(),SourceTypeEnums.INPUT_PRICE.getId(),SourceTypeEnums.INTERNAL_SALE.getId());
        DynamicObject supplierObj = SrcBotpUtils.getApplyOrDemandSupplierObj(context.getBillObj(), sourceTypeSet);
        // With no supplier found the entries are left unchanged and the caller still saves the
        // component.
        if(null == supplierObj) {
            return;
        }
        DynamicObjectCollection rows = context.getCompObj().getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            SrcBotpUtils.setPurlistSupplier(context.getCompObj().getDataEntityType().getName(), supplierObj, row);
        }
    }
}
