/*
 * Copies first-round quotes and the latest approved clarified quotes onto the project's opened
 * supplier price-list rows, and saves them once per calculation. process checks a flag in the
 * global context's custom map, loads the rows to update, and builds two maps. One holds
 * first-round quotes keyed by row id, and the other holds clarification entries keyed by source
 * entry id. setFirstAndClarifyPrice writes fields on each row found in either map. Only changed
 * rows are saved, and the flag is then set to "1", so later calls on the same global context do
 * nothing.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * Description: 考虑澄清后的价格
 */
public class SrcRankHandleClarifyPrice implements ISrcRankResult {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext context) {
        // The flag is stored under this class's simple name, so each result handler keeps its own
        // run-once marker.
        Object isProcessed = context.getGlobalContext().getCustomMap().get(SrcRankHandleClarifyPrice.class.getSimpleName());
        if(null != isProcessed && isProcessed.toString().equals("1")) {
            return;
        }
        DynamicObject[] rows = getUpdatePurlistRows(context);
        // Returning here leaves the flag unset, so a later call runs the queries again.
        if(rows.length == 0){
            return;
        }
        List<DynamicObject> purlistList = new ArrayList<>();
        Map<Long, DynamicObject> firstMap = getFirstRows(context, getFirstFilter(context));
        Map<Long, DynamicObject> clarifyMap  = getClarifyRows(context, getClarifyFilter(context));

        if (firstMap.size() > 0 || clarifyMap.size() > 0) {
            setFirstAndClarifyPrice(rows, purlistList, firstMap, clarifyMap);
        }
        PdsCommonUtils.saveDynamicObjects(purlistList);
        context.getGlobalContext().getCustomMap().put(SrcRankHandleClarifyPrice.class.getSimpleName(), "1");
    }

    private void setFirstAndClarifyPrice(DynamicObject[] rows, List<DynamicObject> purlistList, Map<Long, DynamicObject> firstMap, Map<Long, DynamicObject> clarifyMap) {
        for (DynamicObject row : rows) {
            boolean isChanged = false;
            // The row id is looked up both in the first-round map and in the clarification map,
            // whose keys are source entry ids.
            DynamicObject firstObj = firstMap.get(row.getLong("id"));
            if (null != firstObj) {
                setFirstValue(row, firstObj, "price");
                setFirstValue(row, firstObj, "taxprice");
                setFirstValue(row, firstObj, "amount");
                setFirstValue(row, firstObj, "taxamount");
                isChanged = true;
            }
            DynamicObject clarifyObj = clarifyMap.get(row.getLong("id"));
            if (null != clarifyObj) {
                row.set("clarifyprice", clarifyObj.getBigDecimal("entryentity.price_new"));
                row.set("clarifytaxprice", clarifyObj.getBigDecimal("entryentity.taxprice_new"));
                row.set("clarifyamount", clarifyObj.getBigDecimal("entryentity.amount_new"));
                row.set("clarifytaxamount", clarifyObj.getBigDecimal("entryentity.taxamount_new"));
                isChanged = true;
            }
            // Only rows that got first-round or clarified values are saved, so rows matched by
            // neither map are not written.
            if (isChanged) {
                purlistList.add(row);
            }
        }
    }

    private QFilter getFirstFilter(SrcCalcContext context) {
        // First-round quotes are the project's price-list rows with a supplier whose turns field
        // is "1".
        QFilter qfilters = new QFilter("project", "=", context.getProjectObj().getPkValue());
        qfilters.and("supplier", ">", 0);
        qfilters.and(ExtFilterUtils.getStringFilter("turns", "1"));
        return qfilters;
    }

    private Map<Long, DynamicObject> getFirstRows(SrcCalcContext context, QFilter qfilters) {
        String selectFields = "id,price,taxprice,amount,taxamount,firstprice,firsttaxprice,firstamount,firsttaxamount";
        String orderby = "id";
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", selectFields, qfilters.toArray(), orderby);
        // For each id, only the first row in query order is kept, so repeated ids collapse to a
        // single row.
        return rows.stream().collect(Collectors.groupingBy(e -> e.getLong("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
    }

    private QFilter getClarifyFilter(SrcCalcContext context) {
        QFilter qfilters = new QFilter("project", "=", context.getProjectObj().getPkValue());
        // Only audited clarification records (status "C") flagged as clarifications with new
        // entries count, and at least one of the four new values must be positive.
        qfilters.and("billstatus", "=", "C");
        qfilters.and("isclarify", "=", "1");
        qfilters.and("entryentity.isnew", "=", "1");
        qfilters.and(new QFilter("entryentity.price_new", ">", BigDecimal.ZERO)
                .or("entryentity.taxprice_new", ">", BigDecimal.ZERO)
                .or("entryentity.amount_new", ">", BigDecimal.ZERO)
                .or("entryentity.taxamount_new", ">", BigDecimal.ZERO));
        return qfilters;
    }

    private Map<Long, DynamicObject> getClarifyRows(SrcCalcContext context, QFilter qfilters) {
        String selectFields = "auditdate,entryentity.srcentryid,entryentity.price_new,entryentity.taxprice_new,entryentity.amount_new,entryentity.taxamount_new";
        // Sorting by source entry id and then by audit date descending makes value.get(0) below
        // return the most recently audited clarification for each entry.
        String orderby = "entryentity.srcentryid,auditdate desc";
        DynamicObjectCollection rows = QueryServiceHelper.query("tnd_question", selectFields, qfilters.toArray(), orderby);
        return rows.stream().collect(Collectors.groupingBy(e -> e.getLong("entryentity.srcentryid"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
    }

    private QFilter getProjectPurlistFilter(SrcCalcContext context) {
        QFilter qfilters = new QFilter("project", "=", context.getProjectObj().getPkValue());
        // Rows to update are those at or past the opened status that have a supplier.
        qfilters.and("entrystatus", ">=", ProjectStatusEnums.OPENED.getValue());
        qfilters.and("supplier", ">", 0L);
        return qfilters;
    }

    private DynamicObject[] getUpdatePurlistRows(SrcCalcContext context) {
        String selectFields = "firstprice,firsttaxprice,firstamount,firsttaxamount,clarifyprice,clarifytaxprice,clarifyamount,clarifytaxamount";
        QFilter qfilters = getProjectPurlistFilter(context);
        return BusinessDataServiceHelper.load("src_purlistf7", selectFields, qfilters.toArray());
    }

    private void setFirstValue(DynamicObject row, DynamicObject firstObj, String fieldName) {
        if (firstObj.getBigDecimal("first" + fieldName).compareTo(BigDecimal.ZERO) > 0) {

        }
        // The current value of the field is copied into its "first" counterpart, for example price
        // into firstprice, whatever the first field held before.
        row.set("first" + fieldName, firstObj.getBigDecimal(fieldName));
    }
}
