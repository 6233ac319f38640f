/*
 * Builds a query filter that picks bills whose planned opening time lies near one of several
 * configured points in the future. It reads the hour list "earlywarn" (default "24,48") and the
 * margin "offsettimes" in minutes (default 35) from the ext-filter record found by "number". It
 * makes one window per positive hour value and joins them with OR. Tender and quote bills take the
 * planned opening date from their linked project.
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
 * 计划开标时间调用的过滤条件辅助类
 */
public class SrcEarlyWarnViePlanOpenDateFilter implements IExtFilterPlugin<ExtFilterContext> {

    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
        
        String number = (String)context.getParamMap().get("number");
        DynamicObject extFilterObj = ExtParameterUtils.getExtParameterObjByNumber("pds_extfilter", number);
        // With no ext-filter record for this number, the result is null rather than an empty map.
        if(extFilterObj == null){
            return null;
        }
        String earlyWarn = String.valueOf(ExtParameterUtils.getExtParameterValueByNumber("pds_extfilter", number, "earlywarn", "24,48"));
        if(StringUtils.isBlank(earlyWarn)){
            return null;
        }
        String entityName = extFilterObj.getString("basedata.number");
        String planOpenDate = "planopendate";
        // Tender and quote bills have no opening date of their own here, so the filter follows the
        // project reference.
        if ("tnd_tenderbill".equals(entityName) || "tnd_quotebill".equals(entityName)) {
            planOpenDate = "project.planopendate";
        }

        Date currentDate = TimeServiceHelper.now();
        QFilter allQfilter = null;
        int offsets = Integer.parseInt(ExtParameterUtils.getExtParameterValueByNumber("pds_extfilter", number, "offsettimes", 35).toString());
        // Each piece between a colon, comma, full-width comma or semicolon must be a bare integer
        // for Integer.parseInt.
        String[] earlyWarns = earlyWarn.split("[:,，;]");
        for(int i = 0; i < earlyWarns.length;i++){
            int hours = Integer.parseInt(earlyWarns[i]);
            if(hours < 1){
                continue;
            }
            // For 48 hours with a 35-minute margin, the window runs from now+47h25m to now+48h35m,
            // and both ends are exclusive.
            Date dateFrom = SrcDateUtils.addDateByHours(currentDate, hours);
            dateFrom = SrcDateUtils.addDateBySeconds(dateFrom, -offsets * 60);
            Date dateTo = SrcDateUtils.addDateByHours(currentDate, hours);
            dateTo = SrcDateUtils.addDateBySeconds(dateTo, offsets * 60);
            QFilter qfilter = new QFilter(planOpenDate, ">", dateFrom).and(planOpenDate, "<", dateTo);
            if(allQfilter == null){
                allQfilter = qfilter;
            } else {
                // The return of or is ignored, so the windows build up on the first filter object.
                allQfilter.or(qfilter);
            }
        }
        if(null != allQfilter){
            return getQFilterMap(allQfilter, null);
        }
        // If no hour value was positive, the result is an empty map.
        return new HashMap<>(2);
    }
}
