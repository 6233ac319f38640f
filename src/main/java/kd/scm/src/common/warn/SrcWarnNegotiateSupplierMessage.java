/*
 * Fills the warning's custom values with supplier counts for a negotiation bill. It first finds
 * the bill's project and round, then reads the quote bills of that project and round. From those
 * it counts all distinct suppliers, the suppliers with an audited quote, and the difference
 * between the two. The three counts are stored as strings under "allsupplier", "bidsupplier" and
 * "unbidsupplier".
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
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;

/**
 * 侯选供应商预警信息辅助类
 */
public class SrcWarnNegotiateSupplierMessage implements IPdsEarlyWarnHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsEarlyWarnContext context) {
        
        if(context.getDynamicObject() == null) {
            return;
        }
        
        // The zero defaults are set on the context before any query, so the message still gets "0"
        // values when no quote rows are found.
        Map<String,String> customValue = new HashMap<>(4);
        customValue.put("allsupplier", "0");
        customValue.put("bidsupplier", "0");
        customValue.put("unbidsupplier", "0");
        context.setCustomValue(customValue);
        
        long pkID = context.getDynamicObject().getLong("id");
        // The context object only supplies the id; the project and round are read fresh from the
        // negotiation bill.
        DynamicObject billObj = QueryServiceHelper.queryOne("src_negotiatebill", "project.id,turns", 
                new QFilter[]{new QFilter("id", "=", pkID)});
        
        long projectId = billObj.getLong("project.id");
        String turns = billObj.getString("turns");
        
        QFilter quoteFilter = new QFilter("project", "=", projectId);
        quoteFilter.and("turns", "=", turns);
        
        // The alias makes the supplier id readable under the key "supplier", which the grouping
        // below uses.
        String selectFields = "suppliertype,supplier.id supplier,billstatus";
        DynamicObjectCollection rows = QueryServiceHelper.query("tnd_quotebill", 
                selectFields, quoteFilter.toArray());
        if(rows == null || rows.size() == 0) {
            return;
        }
        
        // Grouping by supplier id counts each supplier once however many quote rows it has. For
        // example, supplier A has two rows of which one is audited, and supplier B has one
        // unaudited row. That gives all=2, bid=1 and unbid=1.
        Map<String,List<DynamicObject>> allSuppliers = rows.stream().collect(Collectors.groupingBy(e -> e.getString("supplier")));
        Map<String,List<DynamicObject>> bidSuppliers = rows.stream().filter(e -> BillStatusEnum.AUDIT.getVal().equals(e.getString("billstatus")))
                                                           .collect(Collectors.groupingBy(e -> e.getString("supplier")));
        
        customValue.put("allsupplier", String.valueOf(allSuppliers.size()));
        customValue.put("bidsupplier", String.valueOf(bidSuppliers.size()));
        // Audited suppliers are a subset of all suppliers, so this difference is never negative.
        customValue.put("unbidsupplier", String.valueOf(allSuppliers.size() - bidSuppliers.size()));
        context.setCustomValue(customValue);
    }
}
