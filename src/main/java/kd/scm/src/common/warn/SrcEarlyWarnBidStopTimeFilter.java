/*
 * Builds a query filter that picks bills whose stop-bid time lies near one of several configured
 * points in the future. It finds the ext-filter record by the "number" parameter and reads two
 * values from it: the hour list "earlywarn" (default "24,48") and the margin "offsettimes" in
 * minutes (default 35). For each positive hour value it makes one time window, and it joins the
 * windows with OR. Tender and quote bills are matched on their "deadline" field instead of
 * "stopbiddate".
 */
package kd.scm.src.common.warn;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.SrcDateUtils;

/**
 * 报名截至时间调用的过滤条件辅助类
 */
public class SrcEarlyWarnBidStopTimeFilter implements IExtFilterPlugin<ExtFilterContext> {

    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
        
        String number = (String)context.getParamMap().get("number");
        DynamicObject extFilterObj = ExtParameterUtils.getExtParameterObjByNumber("pds_extfilter", number);
        // With no ext-filter record configured for this number, the method returns null rather
        // than an empty map.
        if(extFilterObj == null){
            return null;
        }
        String earlyWarn = String.valueOf(ExtParameterUtils.getExtParameterValueByNumber("pds_extfilter", number, "earlywarn", "24,48"));
        if(StringUtils.isBlank(earlyWarn)){
            return null;
        }
        String entityName = extFilterObj.getString("basedata.number");
        String stopbiddate = "stopbiddate";
        // The ext-filter record's base data names the target entity, and that entity decides which
        // date field is compared.
        if ("tnd_tenderbill".equals(entityName) || "tnd_quotebill".equals(entityName)) {
            stopbiddate = "deadline";
        }

        Date currentDate = TimeServiceHelper.now();
        QFilter allQfilter = null;
        // The margin is stored in minutes and is turned into seconds below by multiplying by 60.
        int offsets = Integer.parseInt(ExtParameterUtils.getExtParameterValueByNumber("pds_extfilter", number, "offsettimes", 35).toString());
        // Values may be separated by a colon, comma, full-width comma or semicolon; each piece
        // goes to Integer.parseInt, so it must be a bare integer.
        String[] earlyWarns = earlyWarn.split("[:,，;]");
        for(int i = 0; i < earlyWarns.length;i++){
            int hours = Integer.parseInt(earlyWarns[i]);
            // Zero and negative hour values add no window.
            if(hours < 1){
                continue;
            }
            // For 24 hours with a 35-minute margin, the window runs from now+23h25m to now+24h35m,
            // and both ends are exclusive.
            Date dateFrom = SrcDateUtils.addDateByHours(currentDate, hours);
            dateFrom = SrcDateUtils.addDateBySeconds(dateFrom, -offsets * 60);
            Date dateTo = SrcDateUtils.addDateByHours(currentDate, hours);
            dateTo = SrcDateUtils.addDateBySeconds(dateTo, offsets * 60);
            QFilter qfilter = new QFilter(stopbiddate, ">", dateFrom).and(stopbiddate, "<", dateTo);
            if(allQfilter == null){
                allQfilter = qfilter;
            } else {
                // The return value of or is ignored, so the alternatives build up on the first
                // window's filter object.
                allQfilter.or(qfilter);
            }
        }
        if(null != allQfilter){
            return getQFilterMap(allQfilter, null);
        }
        // If no hour value was positive, the result is an empty map, which is different from the
        // null returned above.
        return new HashMap<>(2);
    }
}
