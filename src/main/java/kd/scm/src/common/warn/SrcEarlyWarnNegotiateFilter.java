/*
 * Builds a query filter that picks bills whose audit date lies about a set number of hours in the
 * past. The hours come from "earlywarn" (default "1") and the margin in minutes from "offsettimes"
 * (default 5). Each positive hour value gives one window, and the windows are joined with OR.
 * Unlike the sibling filters, it does not first check that the ext-filter record exists.
 */
package kd.scm.src.common.warn;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.SrcDateUtils;

/**
 * 审核时间调用的过滤条件辅助类
 */
public class SrcEarlyWarnNegotiateFilter implements IExtFilterPlugin<ExtFilterContext> {

    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
        
        
        String number = (String)context.getParamMap().get("number");
        String earlyWarn = String.valueOf(ExtParameterUtils.getExtParameterValueByNumber("pds_extfilter", number, "earlywarn", "1"));
        if(StringUtils.isBlank(earlyWarn)){
            return null;
        }

        Date currentDate = TimeServiceHelper.now();
        QFilter allQfilter = null;
        int offsets = Integer.parseInt(ExtParameterUtils.getExtParameterValueByNumber("pds_extfilter", number, "offsettimes", 5).toString());
        // Separators may be a colon, comma, full-width comma or semicolon, and each piece must
        // parse as an integer.
        String[] earlyWarns = earlyWarn.split("[:,，;]");
        for(int i = 0; i < earlyWarns.length;i++){
            int hours = Integer.parseInt(earlyWarns[i]);
            if(hours < 1){
                continue;
            }
            // For 1 hour with a 5-minute margin, the window runs from now-2h-5m up to now-1h+5m.
            // That is a 70-minute span lying one to two hours back.
            Date dateFrom = SrcDateUtils.addDateByHours(currentDate, -(hours + 1));
            dateFrom = SrcDateUtils.addDateBySeconds(dateFrom, -offsets * 60);
            Date dateTo = SrcDateUtils.addDateByHours(currentDate, -hours);
            dateTo = SrcDateUtils.addDateBySeconds(dateTo, offsets * 60);
            // The lower bound is exclusive and the upper bound is inclusive.
            QFilter qfilter = new QFilter("auditdate", ">", dateFrom);
            qfilter.and("auditdate", "<=", dateTo);
            if(allQfilter == null){
                allQfilter = qfilter;
            } else {
                // The return of or is ignored, so each later window is added onto the first
                // window's filter object.
                allQfilter.or(qfilter);
            }
        }
        if(allQfilter != null){
            return getQFilterMap(allQfilter, null);
        }
        // If no hour value was positive, the result is an empty map.
        return new HashMap<>(2);
    }
}
