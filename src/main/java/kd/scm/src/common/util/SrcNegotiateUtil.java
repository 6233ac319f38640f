/*
 * Creates the records for a negotiation round. createNegDetails saves one detail per negotiation
 * entry row held in the context. createSupQuoBill groups the negotiation bill's component rows by
 * supplier. For each supplier it saves a quote bill, then one component bill per component key,
 * holding that supplier's rows cloned from the negotiation rows. getLastTurns reads a project's
 * latest round, and setFJVal copies multi-select basedata values. Each method saves through
 * SaveServiceHelper as it goes, and no state is kept between calls.
 */
package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * 议价工具类
 */
public class SrcNegotiateUtil {

    /**
     * 生成本轮议价明细（src_quote_detailsf7）：议价单每个分录行一条，状态未开始
     */
    public static void createNegDetails(SrcNegOpenContext context) {
        List<DynamicObject> details = new ArrayList<>(context.getNegEntryRows().size());
        for (DynamicObject negRow : context.getNegEntryRows()) {
            DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("src_quote_detailsf7");
            // Every non-collection field except id is copied, so the detail keeps its own new id.
            // The four sets below overwrite any copied values of the same name.
            copyValues(negRow, detail);
            detail.set("billid", context.getProjectObj());
            detail.set("srcentryid", negRow.getPkValue());
            detail.set("turns", context.getTurns());
            detail.set("entrystatus", ProcessStatusEnums.NOTSTARTED.getValue());
            details.add(detail);
        }
        // All details are saved in one batch. With no entry rows, an empty array is passed.
        SaveServiceHelper.save(details.toArray(new DynamicObject[0]));
    }

    /**
     * 生成议价单各供应商本轮的报价单及其报价组件，报价行的 srcentryid 为议价单分录行ID
     */
    public static void createSupQuoBill(DynamicObject negBillObj) {
        // LinkedHashMap keeps component order and the order in which suppliers first appear, so
        // quote bills are created in that order.
        Map<String, DynamicObjectCollection> compKey_rowsMap = new LinkedHashMap<>(4);
        Map<Long, DynamicObject> supplierId_rowMap = new LinkedHashMap<>(8);
        for (String compKey : TemplateUtil.getCompKeyListByTplEntry(negBillObj)) {
            DynamicObject compObj = TemplateUtil.getCompData(negBillObj, compKey);
            // Components with no data are skipped, and no component bill of that key is created
            // for any supplier.
            if (null == compObj) {
                continue;
            }
            DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
            compKey_rowsMap.put(compKey, rows);
            for (DynamicObject row : rows) {
                long supplierId = SrmCommonUtil.getPkValue(row.getDynamicObject("supplier"));
                // Rows with no supplier give id 0 and are ignored. putIfAbsent keeps each
                // supplier's first row, which later supplies supplier and suppliertype to the
                // quote bill.
                if (supplierId > 0) {
                    supplierId_rowMap.putIfAbsent(supplierId, row);
                }
            }
        }
        DynamicObject projectObj = negBillObj.getDynamicObject("project");
        long projectId = SrmCommonUtil.getPkValue(projectObj);
        for (Map.Entry<Long, DynamicObject> supplierEntry : supplierId_rowMap.entrySet()) {
            DynamicObject quoBill = BusinessDataServiceHelper.newDynamicObject("tnd_quotebill");
            // The code rule number is taken from the still empty bill, before any other field is
            // set.
            quoBill.set("billno", CodeRuleServiceHelper.getNumber("tnd_quotebill", quoBill, null));
            quoBill.set("project", projectObj);
            for (String field : new String[] {"org", "template"}) {
                // org and template are copied only when the negotiation bill has them, so unset
                // values are not written.
                if (null != negBillObj.get(field)) {
                    quoBill.set(field, negBillObj.get(field));
                }
            }
            quoBill.set("supplier", supplierEntry.getValue().get("supplier"));
            quoBill.set("suppliertype", supplierEntry.getValue().get("suppliertype"));
            quoBill.set("turns", negBillObj.getString("turns"));
            // A negotiation bill without a deadline gives the quote bill the maximum date.
            quoBill.set("deadline", null == negBillObj.getDate("deadline") ? SrcDateUtils.getMaxDate()
                    : negBillObj.getDate("deadline"));
            quoBill.set("creator", RequestContext.get().getCurrUserId());
            quoBill.set("createtime", TimeServiceHelper.now());
            quoBill.set("billstatus", BillStatusEnum.SAVE.getVal());
            quoBill.set("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
            SupplierUtil.setIsPurAgent(quoBill, projectId, supplierEntry.getKey());
            SupplierUtil.setSupplierUser(quoBill, projectId, supplierEntry.getKey());
            TemplateUtil.createTplEntryData(negBillObj, quoBill);
            // The quote bill is saved before its components are built, and each component then
            // takes quoBill.getPkValue() as parentid.
            SaveServiceHelper.save(new DynamicObject[] {quoBill});
            // Every supplier gets a component bill for every component key, even with no rows
            // there. Example: 2 suppliers and 2 components give 2 quote bills and 4 component
            // bills.
            for (Map.Entry<String, DynamicObjectCollection> compEntry : compKey_rowsMap.entrySet()) {
                createQuoteCompData(quoBill, compEntry.getKey(), compEntry.getValue(), supplierEntry.getKey());
            }
        }
    }

    private static void createQuoteCompData(DynamicObject quoBill, String compKey, DynamicObjectCollection negRows,
            long supplierId) {
        DynamicObject compObj = BusinessDataServiceHelper.newDynamicObject(compKey);
        // parentid and pentitykey link the component back to its quote bill, and entitykey names
        // the component itself.
        compObj.set("parentid", quoBill.getPkValue());
        compObj.set("pentitykey", quoBill.getDataEntityType().getName());
        compObj.set("entitykey", compKey);
        compObj.set("billstatus", BillStatusEnum.SAVE.getVal());
        DynamicObjectCollection quoteRows = compObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject negRow : negRows) {
            // Keeps only this supplier's rows. Rows with no supplier compare as 0, so they never
            // match a real supplier.
            if (SrmCommonUtil.getPkValue(negRow.getDynamicObject("supplier")) != supplierId) {
                continue;
            }
            DynamicObject quoteRow = (DynamicObject) OrmUtils.clone(negRow, true, true);
            // srcentryid points each quote row back to its negotiation row, and turns comes from
            // the quote bill.
            quoteRow.set("srcentryid", negRow.getPkValue());
            quoteRow.set("turns", quoBill.get("turns"));
            quoteRow.set("entrystatus", ProjectStatusEnums.TOQUOTE.getValue());
            quoteRow.set("billtype", "2");
            quoteRow.set("compkey", compKey);
            quoteRows.add(quoteRow);
        }
        // Saved even when no row matched, giving an empty component.
        SaveServiceHelper.save(new DynamicObject[] {compObj});
    }

    /**
     * 项目最后一轮议价的轮次；没有议价单时为首轮报价
     */
    public static String getLastTurns(long projectId) {
        QFilter filter = new QFilter("project", "=", projectId);
        // Sorted by turns descending with a limit of 1, so only the project's highest turns value
        // is read.
        DynamicObjectCollection negObjs = QueryServiceHelper.query("src_negotiatebill", "turns", filter.toArray(),
                "turns desc", 1);
        // A project with no negotiation bill reports the NEGOTIATE00 round.
        return negObjs.isEmpty() ? QuoteTurnsEnums.NEGOTIATE00.getValue() : negObjs.get(0).getString("turns");
    }

    /**
     * 复制多选基础资料字段的值
     */
    public static void setFJVal(DynamicObject targetRow, DynamicObject sourceRow, String fieldName) {
        // The new collection takes the target field's type and is owned by targetRow.
        MulBasedataDynamicObjectCollection values = new MulBasedataDynamicObjectCollection(
                targetRow.getDynamicObjectCollection(fieldName).getDynamicObjectType(), targetRow);
        // One entry is added per source value, copying both the reference and its id field.
        for (DynamicObject sourceValue : sourceRow.getDynamicObjectCollection(fieldName)) {
            DynamicObject value = values.addNew();
            value.set("fbasedataid", sourceValue.get("fbasedataid"));
            value.set("fbasedataid_id", sourceValue.get("fbasedataid_id"));
        }
        // The target field is replaced, not appended to. An empty source leaves the field empty.
        targetRow.set(fieldName, values);
    }

    private static void copyValues(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> field : source.values().entrySet()) {
            // id is skipped so the target keeps its own key. Collections are skipped so entry rows
            // are not shared between objects.
            if (!"id".equals(field.getKey()) && !(field.getValue() instanceof DynamicObjectCollection)) {
                target.set(field.getKey(), field.getValue());
            }
        }
    }
}
