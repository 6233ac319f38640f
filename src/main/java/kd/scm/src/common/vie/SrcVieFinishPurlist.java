/*
 * Writes the outcome of a vie round back to the purchase list entries. process reads this round's
 * quote details newest first, loads the src_purlistf7 rows those details point to through
 * srcentryid, copies each row's newest quote and extended properties into it, and opens it. It
 * then mirrors the new values into the row that each entry itself points to. closeOtherPurlist
 * sets the other "C" rows of the same suppliers and purlists to "D", and each changed set goes to
 * SrcVieFacade.setFinishData under its own key.
 */
package kd.scm.src.common.vie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 被询价的采购清单- 完结
 *
 */
public class SrcVieFinishPurlist implements ISrcVieFinish {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {

        //获取本轮报价明细（按报价日期倒序）
        QFilter quoteFilter = new QFilter("project", QCP.equals, context.getProjectId())
                .and("turns", QCP.equals, context.getTurns())
                .and("vieturns", QCP.equals, context.getVieturns());
        // All fields are selected because setPurlistValue and the extended-property copy read many
        // of them from these rows.
        String selectFields = DynamicObjectUtil.getSelectfields("src_vie_detailf7", true);
        // Ordered by srcentryid and then quotedate descending, so each srcentryid group lists its
        // newest quote first.
        DynamicObjectCollection quoteRows = QueryServiceHelper.query("src_vie_detailf7", selectFields, quoteFilter.toArray(),"srcentryid,quotedate desc");
        if (null == quoteRows || quoteRows.size() == 0){
            return;
        }

        //供应商 -》 报价明细
        Map<String, List<DynamicObject>> supplierMap = quoteRows.stream().collect(Collectors.groupingBy(e -> e.getString("supplier")));

        //采购清单 -》 报价明细
        Map<String, List<DynamicObject>> purlistMap = quoteRows.stream().collect(Collectors.groupingBy(e -> e.getString("purlist")));
        // The same rows are grouped three ways: by supplier for closeOtherPurlist, by purlist for
        // this id set, and by srcentryid to find each entry's quotes.
        Set<Long> purlistIds = purlistMap.keySet().stream().map(e -> Long.valueOf(e)).collect(Collectors.toSet());

        //供应商明细ID -》报价明细
        Map<String, List<DynamicObject>> srcentryMap = quoteRows.stream().collect(Collectors.groupingBy(e -> e.getString("srcentryid")));
        Set<Long> srcentryIds = srcentryMap.keySet().stream().map(e -> Long.valueOf(e)).collect(Collectors.toSet());

        //采购清单
        selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", true);
        // A quote detail's srcentryid is the id of a src_purlistf7 row, so this loads the entries
        // quoted in this round.
        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7", selectFields, new QFilter[]{new QFilter("id", QCP.in, srcentryIds)});

        //采购清单关联的原分录
        Set<Long> negEntryIds = Arrays.asList(purlistObjs).stream().map(e -> e.getLong("srcentryid")).collect(Collectors.toSet());
        // Each loaded entry's own srcentryid points at another src_purlistf7 row, and those rows
        // are loaded here and keyed by id, keeping the first.
        DynamicObject[] negPurlistObjs = BusinessDataServiceHelper.load("src_purlistf7", selectFields, new QFilter[]{new QFilter("id", QCP.in, negEntryIds)});
        Map<String, DynamicObject> negPurlistMap = Arrays.asList(negPurlistObjs).stream().collect(Collectors.groupingBy(e -> e.getString("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

        // 拓展属性回写
        List<String> properties = context.getExtProperties();
        // Left empty, so no property named in the context is excluded from the copy.
        Set<String> excludedFields = new HashSet<>();

        for (DynamicObject purlistObj : purlistObjs){
            //取报价日期最新的一条
            List<DynamicObject> srcentryList = srcentryMap.get(purlistObj.getString("id"));
            if (null == srcentryList || srcentryList.size() == 0){
                continue;
            }
            // get(0) is the entry's newest quote, and entries with no quote this round are skipped
            // and stay unchanged.
            setPurlistValue(purlistObj, srcentryList.get(0));
            purlistObj.set("entrystatus",ProjectStatusEnums.OPENED.getValue());

            //扩展属性回写
            if(null != properties && properties.size() > 0){
                // Copies only the names listed in the context's extended properties, taken from
                // the same newest quote.
                PdsCommonUtils.copyDynamicObjectValue(srcentryList.get(0), purlistObj, properties, excludedFields, -1);
            }

            //同步更新原分录
            DynamicObject negPurlistObj = negPurlistMap.get(purlistObj.getString("srcentryid"));
            if(null != negPurlistObj){
                // The entry is filled before this call, so the original row gets the just-copied
                // quote values, but its status and extended properties are not touched.
                setPurlistValue(negPurlistObj, purlistObj);
            }
        }

        // purlistid is passed even when the array is empty, while the original rows are passed
        // only when some were loaded.
        SrcVieFacade.setFinishData(context, "purlistid", purlistObjs);
        if (negPurlistObjs.length > 0){
            SrcVieFacade.setFinishData(context, "negotiate", negPurlistObjs);
        }

        closeOtherPurlist(context, supplierMap, purlistIds,srcentryIds);
    }

    /**
     * 关闭同一供应商、同一采购清单的其他分录
     */
    protected void closeOtherPurlist(PdsVieContext context,Map<String, List<DynamicObject>> supplierMap, Set<Long> purlistIds,Set<Long> srcentryIds){
        //获取供应商明细
        List<DynamicObject> closeOtherList = new ArrayList<>(srcentryIds.size());
        Set<Long> supplierIds = supplierMap.keySet().stream().map(e -> Long.valueOf(e)).collect(Collectors.toSet());
        //本轮供应商的其他分录
        QFilter otherFilter = new QFilter("supplier", QCP.in, supplierIds);
        otherFilter.and("purlist", QCP.in, purlistIds);
        otherFilter.and("entryid", QCP.not_in, srcentryIds);
        otherFilter.and("entrystatus", QCP.equals,"C");
        // The candidates are entries of this round's suppliers and purlists that were not quoted
        // this round and still have status "C".
        DynamicObject[] otherObjs = BusinessDataServiceHelper.load("src_purlistf7", "suppliertype,supplier,purlist,entrystatus", otherFilter.toArray());
        if (null == otherObjs || otherObjs.length == 0){
            return;
        }
        //供应商-采购清单 -》供应商明细
        Map<String, List<DynamicObject>> otherMap = Arrays.asList(otherObjs).stream().collect(Collectors.groupingBy(e -> e.getString("supplier.id") + '|' + e.getString("purlist.id")));
        for (Map.Entry<String, List<DynamicObject>> entry : supplierMap.entrySet()){
            for (DynamicObject entryObj : entry.getValue()){
                // For each quote row, the supplier key plus that row's purlist selects the other
                // entries of the pair, which are set to "D".
                String key = entry.getKey()+"|"+entryObj.getString("purlist");
                if (otherMap.get(key) == null || otherMap.get(key).size() == 0){
                    continue;
                }
                for (DynamicObject otherObj : otherMap.get(key)){
                    otherObj.set("entrystatus", "D");
                    closeOtherList.add(otherObj);
                }
            }
        }
        // Called even when no key matched, in which case the array is empty.
        SrcVieFacade.setFinishData(context, "purlist_id", closeOtherList.toArray(new DynamicObject[closeOtherList.size()]));

    }

    /**
     * 设置更新的值
     */
    protected void setPurlistValue(DynamicObject purlistObj, DynamicObject quoteObj){

        // Used with both a quote detail and a src_purlistf7 row as the source, so every field read
        // here must exist on both entities.
        purlistObj.set("vieratio", quoteObj.getBigDecimal("vieratio"));
        purlistObj.set("viediffer", quoteObj.getBigDecimal("viediffer"));

        // 价格快照
        purlistObj.set("taxitem", quoteObj.getLong("taxitem"));
        purlistObj.set("taxrate", quoteObj.getBigDecimal("taxrate"));
        purlistObj.set("price", quoteObj.getBigDecimal("price"));
        purlistObj.set("taxprice", quoteObj.getBigDecimal("taxprice"));
        purlistObj.set("amount", quoteObj.getBigDecimal("amount"));
        purlistObj.set("tax", quoteObj.getBigDecimal("tax"));
        purlistObj.set("taxamount", quoteObj.getBigDecimal("taxamount"));
        purlistObj.set("currency", quoteObj.getLong("currency"));
        // The target's exchange table is set through its exratetable_id field from the source's
        // exratetable value.
        purlistObj.set("exratetable_id", quoteObj.get("exratetable"));
        purlistObj.set("exratedate", quoteObj.getDate("exratedate"));
        purlistObj.set("exrate", quoteObj.getBigDecimal("exrate"));
        purlistObj.set("quotation", quoteObj.getString("quotation"));

        // 基准币价格快照
        purlistObj.set("loccurr", quoteObj.getLong("loccurr"));
        purlistObj.set("locprice", quoteObj.getBigDecimal("locprice"));
        purlistObj.set("loctaxprice", quoteObj.getBigDecimal("loctaxprice"));
        purlistObj.set("locamount", quoteObj.getBigDecimal("locamount"));
        purlistObj.set("loctaxamount", quoteObj.getBigDecimal("loctaxamount"));

        // 其他字段
        purlistObj.set("quotedate", quoteObj.getDate("quotedate"));
        purlistObj.set("note", quoteObj.getString("note"));
        purlistObj.set("ispresent", quoteObj.getString("ispresent"));
        purlistObj.set("isdiscarded", quoteObj.getString("isdiscarded"));
        purlistObj.set("costdetail", quoteObj.getString("costdetail"));
    }
}
