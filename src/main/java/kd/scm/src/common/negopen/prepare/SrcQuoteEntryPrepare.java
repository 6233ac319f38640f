/*
 * Builds a map from each negotiation entry id to the quote entry row that points to it through
 * srcentryid. It queries each component entity that SrcNegBillInfoPrepare put in the context map.
 * Online and online-vie negotiations count only quoted entries, while other negotiation types
 * accept any entry status. The finished map replaces the context's map at the end.
 */
package kd.scm.src.common.negopen.prepare;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.src.common.negopen.ISrcNegOpenPrepare;
import kd.scm.src.common.negopen.SrcNegOpenContext;

import org.apache.commons.lang.StringUtils;

/**
 * description: 询价谈判开标信息准备：查询报价单供应商名单物料信息
 */
public class SrcQuoteEntryPrepare implements ISrcNegOpenPrepare {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcNegOpenContext context) {
        getQuoteEntryMapByNegId(context);
    }

    protected void getQuoteEntryMapByNegId(SrcNegOpenContext context) {
        // With no negotiation entries, the method returns early and the context's map is never
        // set.
        if (context.getNegEntryIds().isEmpty()) {
            return;
        }
        // The ids become strings because both the srcentryid filter and the map keys use string
        // values.
        Set<String> negEntryIds = context.getNegEntryIds().stream().map(e -> String.valueOf(e)).collect(Collectors.toSet());
        QFilter quoteFilter = new QFilter("entryentity.srcentryid", "in", negEntryIds);
        if (StringUtils.equals(SrcNegotiatetypeEnums.ONLINE.getValue(), context.getNegotiateType()) ||
                StringUtils.equals(SrcNegotiatetypeEnums.ONLINE_VIE.getValue(), context.getNegotiateType())) {
            quoteFilter = quoteFilter.and("entryentity.entrystatus", "=", ProjectStatusEnums.QUOTED.getValue());
        }
        Map<String, DynamicObject> negId_quoteEntryMap = new HashMap<>(8);
        for (String compKey : context.getCompKey_compObjMap().keySet()) {
            String selectFields = DynamicObjectUtil.getEntrySelectfields("id", compKey, "entryentity", false);
            // The entitykey condition limits each query to rows of this component, on top of the
            // shared srcentryid and status conditions.
            QFilter compFilter = new QFilter("entitykey", "=", compKey).and(quoteFilter);
            DynamicObject[] rows = BusinessDataServiceHelper.load(compKey, selectFields, compFilter.toArray());
            if (null == rows || rows.length == 0) {
                continue;
            }
            for (DynamicObject row : rows) {
                getNegId_quoteEntryMap(row, negId_quoteEntryMap);
            }
        }
        context.setNegId_quoteEntryMap(negId_quoteEntryMap);
    }

    private void getNegId_quoteEntryMap(DynamicObject row, Map<String, DynamicObject> negId_quoteEntryMap) {
        DynamicObjectCollection entryRows = row.getDynamicObjectCollection("entryentity");
        if (null == entryRows || entryRows.size() == 0) {
            return;
        }
        for (DynamicObject entryRow : entryRows) {
            String srcEntryId = entryRow.getString("srcentryid");
            // The first entry found for a srcentryid is kept. If two components both reference
            // entry "55", the row from the component visited first in the map's key order wins.
            negId_quoteEntryMap.putIfAbsent(srcEntryId, entryRow);
        }
    }
}
