/*
 * Fills the warning's custom values with supplier counts for a bid-opening bill. It reads the
 * bid-opening supplier rows whose "billid" is the context bill's id. From those it counts the
 * distinct suppliers, the suppliers marked as tendering, and the ones left over. The counts are
 * stored as strings under "allsupplier", "bidsupplier" and "unbidsupplier".
 */
package kd.scm.src.common.warn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;

/**
 * 侯选供应商预警信息辅助类
 */
public class SrcWarnTenderSupplierMessage implements IPdsEarlyWarnHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsEarlyWarnContext context) {
        
        if(context.getDynamicObject() == null) {
            return;
        }
        
        // The zero defaults are set on the context before the query, so the message still gets "0"
        // values when the bill has no supplier rows.
        Map<String,String> customValue = new HashMap<>(4);
        customValue.put("allsupplier", "0");
        customValue.put("bidsupplier", "0");
        customValue.put("unbidsupplier", "0");
        context.setCustomValue(customValue);
        
        long pkID = context.getDynamicObject().getLong("id");
        QFilter supplierFilter = new QFilter("billid", "=", pkID);
        
        // Aliasing supplier.id as "supplier" gives the grouping key used below.
        String selectFields = "suppliertype,supplier.id supplier,isconfirm,istender";
        DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier", 
                selectFields, supplierFilter.toArray());
        if(rows == null || rows.size() == 0) {
            return;
        }
        
        Map<String,List<DynamicObject>> allSuppliers = rows.stream().collect(Collectors.groupingBy(e -> e.getString("supplier")));
        // A supplier counts as bidding if any of its rows has istender set. For example, rows
        // A(true), A(false) and B(false) give all=2, bid=1 and unbid=1.
        Map<String,List<DynamicObject>> bidSuppliers = rows.stream().filter(e -> (e.getBoolean("istender")))
                                                           .collect(Collectors.groupingBy(e -> e.getString("supplier")));
        
        customValue.put("allsupplier", String.valueOf(allSuppliers.size()));
        customValue.put("bidsupplier", String.valueOf(bidSuppliers.size()));
        // Bidding suppliers are a subset of all suppliers, so the unbid count is never negative.
        customValue.put("unbidsupplier", String.valueOf(allSuppliers.size() - bidSuppliers.size()));
        context.setCustomValue(customValue);
    }
}
