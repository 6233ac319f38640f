/*
 * Saves a log of a comprehensive calculation for the current bill. It loads the
 * src_bidassess_bizsum record and copies every property of the new src_bidassess_log header from
 * it. It then stamps the project, current user, time and a remark, and adds one entry row per
 * src_bidassess_biz row of the bill before saving the whole log in one call.
 */
package kd.scm.src.common.calc.rank;

import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.total.ISrcTotalResult;

/**
 * 结果记录保存
 *
 */
public class SrcTotalHandleResultLog implements ISrcTotalResult {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext context) {
        // 获取合计信息
        DynamicObject compObj = BusinessDataServiceHelper.loadSingle(context.getBillId(), "src_bidassess_bizsum");
        // 创建记录日志
        DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject("src_bidassess_log");
        List<String> properties = DynamicObjectUtil.getDynamicAllProperties(logObj);
        PdsCommonUtils.copyDynamicObjectValue(compObj, logObj, properties, Collections.emptySet(), -1);
        logObj.set("projectf7", context.getBillId());
        logObj.set("creator", RequestContext.get().getCurrUserId());
        logObj.set("createtime", TimeServiceHelper.now());
        // 获取信息
        if (!StringUtils.isBlank(context.getGlobalContext().getMessage())) {
            logObj.set("remark", context.getGlobalContext().getMessage());
        }
        else {
            logObj.set("remark", ResManager.loadKDString("综合计算成功", "SrcTotalHandleResultLog_0", "scm-src-common"));
        }
        QFilter qfilter = new QFilter("billid", "=", context.getBillId());
        String selectFields = DynamicObjectUtil.getSelectfields("src_bidassess_biz", false);
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_bidassess_biz", selectFields, qfilter.toArray());
        if (rows.length == 0) {
            // 无明细行时仍保存日志表头
        }
        List<String> rowProperties = null;
        DynamicObject logRow = null;
        int seq = 1;
        for (DynamicObject row : rows) {
            logRow = logObj.getDynamicObjectCollection("entryentity").addNew();
            if (null == rowProperties) {
                // The entry property list is read once from the first new row and reused, since
                // every row is added to the same entry collection.
                rowProperties = DynamicObjectUtil.getDynamicAllProperties(logRow);
            }
            // seq starts at 1 and rises by one per copied row, in the order the rows were loaded.
            PdsCommonUtils.copyDynamicObjectValue(row, logRow, rowProperties, Collections.emptySet(), seq++);
        }
        // 保存
        PdsCommonUtils.saveDynamicObjects(logObj);
    }

}
