/*
 * Gives suppliers of a project a code when its bid-open config asks for suppliers to be hidden,
 * and does nothing for expert evaluation. Codes already present on supplier-invite rows are first
 * gathered into a set of used codes and a supplier-id-to-code map. Then five entities are loaded
 * in turn. In each, rows whose code is a single space are filled from the map, or with a newly
 * generated code, and the batch is saved. The set and map are shared by all five updates, so a
 * supplier coded in one entity gets the same code in every later one.
 */
package kd.scm.src.common.score.push;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.RandomUtils;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * 供应商编码
 * 
 * <pre>
 * 使用此类中的方法必须保证已经初始化对应实例{@link kd.scm.src.common.score.SrcScoreTaskContext}
 * </pre>
 * 
 *
 */
public class SrcScoreTaskCreateSupplierCode implements ISrcScoreTaskPush {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcScoreTaskContext context) {
        if(!context.isExpertEvaluate()) {
            createSupplierCode(context);
        }
    }
    
    protected void createSupplierCode(SrcScoreTaskContext context) {
        QFilter qfilter = getProjectFilter(context, "id");
        // queryOne can return null when the project has no bid-open config, and suppliers are then
        // not hidden.
        DynamicObject bidOpenCfgObj = QueryServiceHelper.queryOne("src_bidopen_config", "ishidesupplier",
                qfilter.toArray());
        // A config that does not hide suppliers ends the method before any supplier row is read or
        // changed.
        if (bidOpenCfgObj == null || !bidOpenCfgObj.getBoolean("ishidesupplier")) {
            return;
        }
        Set<String> supplierCodes = new HashSet<>(16);
        Map<Long, String> supplierCodeMap = new HashMap<>(16);
        getSupplierCodeMap(context, supplierCodes, supplierCodeMap);
        updateSupplierCode(context, "src_supplierinvite", "billid", supplierCodes, supplierCodeMap);
        updateSupplierCode(context, "src_bidopensupplier", "billid", supplierCodes, supplierCodeMap);
        updateSupplierCode(context, "src_biddoctplf7", "project", supplierCodes, supplierCodeMap);
        updateSupplierCode(context, "src_purlistf7", "project", supplierCodes, supplierCodeMap);
        updateSupplierCode(context, "src_scoretask", "project", supplierCodes, supplierCodeMap);
    }

    protected void getSupplierCodeMap(SrcScoreTaskContext context, Set<String> supplierCodes,
            Map<Long, String> supplierCodeMap) {
        QFilter qfilter = getProjectFilter(context, "billid");
        // Rows whose code is the single-space placeholder or null are left out, so only real codes
        // seed the map and the used-code set.
        qfilter.and("suppliercode", "!=", ' ');
        qfilter.and("suppliercode", "is not null", "");
        DynamicObjectCollection rows = QueryServiceHelper.query("src_supplierinvite",
                "suppliertype,supplier.id,suppliercode", qfilter.toArray());
        if (rows.size() == 0) {
            return;
        }

        // The set of codes already in use is handed to the random-code generator below.
        supplierCodes.addAll(rows.stream().map(e -> e.getString("suppliercode")).collect(Collectors.toSet()));
        // When a supplier has several invite rows, the code of the first row in query order wins,
        // e.g. rows (7,"A12") and (7,"B34") give 7→"A12".
        supplierCodeMap.putAll(rows.stream().collect(Collectors.groupingBy(e -> e.getLong("supplier.id"),
                Collectors.collectingAndThen(Collectors.toList(), (value) -> value.get(0).getString("suppliercode")))));
    }

    protected void updateSupplierCode(SrcScoreTaskContext context, String entityName, String keyField,
            Set<String> supplierCodes, Map<Long, String> supplierCodeMap) {
        QFilter qfilter = getProjectFilter(context, keyField);
        // Only rows still holding the single-space placeholder are loaded, so rows that already
        // have a code keep it.
        qfilter.and("suppliercode", "=", ' ');
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, "suppliertype,supplier.id,suppliercode",
                qfilter.toArray());
        if (rows.length == 0) {
            return;
        }
        for (DynamicObject row : rows) {
            long supplierId = row.getLong("supplier.id");
            String supplierCode = supplierCodeMap.get(supplierId);
            if (null == supplierCode) {
                // A supplier with no code yet gets a four-character random code, which goes into
                // the map so later rows and entities for that supplier reuse it.
                supplierCode = RandomUtils.generateRandomCode(4, supplierCodes);
                supplierCodeMap.put(supplierId, supplierCode);
            }
            row.set("suppliercode", supplierCode);
        }
        // Each entity's rows are saved as one batch after all of them are filled in.
        PdsCommonUtils.saveDynamicObjects(rows);
    }

    private QFilter getProjectFilter(SrcScoreTaskContext context, String keyField) {
        // The key field differs by entity ("id", "billid" or "project"), but it is always compared
        // with the primary key of the context's bill.
        return new QFilter(keyField, "=", SrmCommonUtil.getPkValue(context.getBillObj()));
    }
    
}
