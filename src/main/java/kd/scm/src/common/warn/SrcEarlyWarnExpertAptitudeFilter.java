/*
 * Builds a query filter that picks expert aptitude entries whose end date
 * ("entry_aptitude.dateto") falls on a day a set number of days from today. The day counts come
 * from the ext-filter value "earlywarn" (default "15,30"). Each positive count gives one whole-day
 * window, and the windows are joined with OR. Unlike the hour-based filters, no offset margin is
 * applied.
 */
package kd.scm.src.common.warn;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.SrcDateUtils;

/**
 * 专家资质到期调用的过滤条件辅助类
 */
public class SrcEarlyWarnExpertAptitudeFilter implements IExtFilterPlugin<ExtFilterContext> {

    /**
     * 序列号
     */
    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
        
        String number = (String)context.getParamMap().get("number");
        DynamicObject extFilterObj = ExtParameterUtils.getExtParameterObjByNumber("pds_extfilter", number);
        if(extFilterObj == null){
            return null;
        }
        String earlyWarn = String.valueOf(ExtParameterUtils.getExtParameterValueByNumber("pds_extfilter", number, "earlywarn", "15,30"));
        if(StringUtils.isBlank(earlyWarn)){
            return null;
        }
        
        // Formatting today as yyyy-MM-dd and parsing it back drops the time of day, so each window
        // starts at midnight.
        String dateStr = DateUtil.date2str(TimeServiceHelper.now(), "yyyy-MM-dd");
        Date currentDate = DateUtil.string2date(dateStr, "yyyy-MM-dd");
        String aptitudeDate = "entry_aptitude.dateto";
        
        QFilter allQfilter = null;
        
        String[] earlyWarns = earlyWarn.split("[:,，;]");
        for(int i = 0; i < earlyWarns.length;i++){
            // Each piece must be a bare integer for Integer.parseInt; values below one are
            // skipped.
            int days = Integer.parseInt(earlyWarns[i]);
            if(days < 1){
                continue;
            }
            // For 15 days, the window is today 00:00 + 360h up to + 384h, which is half-open and
            // covers the whole calendar day 15 days ahead.
            Date dateFrom = SrcDateUtils.addDateByHours(currentDate, days * 24);
            Date dateTo = SrcDateUtils.addDateByHours(currentDate, (days + 1) * 24);
            QFilter qfilter = new QFilter(aptitudeDate, ">=", dateFrom).and(aptitudeDate, "<", dateTo);
            if(allQfilter == null){
                allQfilter = qfilter;
            } else {
                // The return of or is ignored, so each day window is added onto the first filter
                // object.
                allQfilter.or(qfilter);
            }
        }
        if(null != allQfilter){
            return getQFilterMap(allQfilter, null);
        }
        // If no day count was positive, the result is an empty map, while a missing setting gives
        // null.
        return new HashMap<>(2);
    }
}
