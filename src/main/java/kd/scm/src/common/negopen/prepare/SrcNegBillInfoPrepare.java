/*
 * Reads the negotiation bill's template components and keeps only those that are purchase-list
 * components. From their entry rows it fills the context collections: the component map, entry
 * rows, supplier ids, purlist ids, "supplier_purlist" keys and entry ids. The open handlers later
 * use these as query filters and as match keys.
 */
package kd.scm.src.common.negopen.prepare;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.negopen.ISrcNegOpenPrepare;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * description: 询价谈判单信息准备
 */
public class SrcNegBillInfoPrepare implements ISrcNegOpenPrepare {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcNegOpenContext context) {
        getNegBillInfo(context);
    }

    protected void getNegBillInfo(SrcNegOpenContext context) {

        Set<String> purListCompList = TemplateUtil.getPurListCompKeySet();
        List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(context.getNegBillObj());
        // Components come in template order. A component is skipped, and left out of the map, if
        // it is not a purchase-list component, has no data, or has an empty entryentity.
        for (String compKey : compKeyList) {
            if (!purListCompList.contains(compKey)) {
                continue;
            }
            DynamicObject compObj = TemplateUtil.getCompData(context.getNegBillObj(), compKey);
            if (compObj == null) {
                continue;
            }
            DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
            if (null == rows || rows.size() == 0) {
                continue;
            }
            context.getCompKey_compObjMap().put(compKey, compObj);
            // Each component adds to the context collections instead of replacing them, so rows
            // from several components build up together.
            context.getNegEntryRows().addAll(rows);
            context.getSupplierIds().addAll(rows.stream().map(e -> e.getLong("supplier.id")).collect(Collectors.toSet()));
            context.getPurlistIds().addAll(rows.stream().map(e -> e.getLong("purlist.id")).collect(Collectors.toSet()));
            // The key joins supplier id and purlist id with an underscore. SrcOtherPurlistHandler
            // splits on this same format, so both must stay in step.
            context.getSupplier_purlistSet().addAll(rows.stream().map(e -> e.getString("supplier.id") + '_' + e.getString("purlist.id")).collect(Collectors.toSet()));
            context.getNegEntryIds().addAll(rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet()));
        }
    }
}
