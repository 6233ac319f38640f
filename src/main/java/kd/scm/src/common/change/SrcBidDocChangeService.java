/*
 * Applies a bid-document change by copying each replacement attachment and file name from the
 * change rows onto the matching stored bid-document rows, then saving them. Change rows without a
 * replacement attachment are dropped and the rest are keyed by srcentryid. Stored rows whose own
 * id or srcentryid is among those keys are loaded and updated. The result starts as failed with a
 * generic message and becomes a success only after the save.
 */
package kd.scm.src.common.change;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * @Description “更换标书分录”处理规则
 */
public class SrcBidDocChangeService implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {

        HandleResult result = new HandleResult();
        String message = ResManager.loadKDString("变更失败", "SrcBidDocChangeService_2", "scm-src-common", new Object[] {});
        result.setSuccess(false);
        result.setMessage(message);

        DynamicObject bidChangeObj = (DynamicObject) handleEvent.getObj();
        DynamicObject compObj = TemplateUtil.getCompData(bidChangeObj, "src_biddoc_chg");
        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        // When two rows share a srcentryid, only the first in row order is kept: rows A(5), B(5),
        // C(7) with attachments give {5: A, 7: C}.
        Map<Long, DynamicObject> docMap = rows.stream()
        		.filter(e -> e.getDynamicObjectCollection("bidattach_new").size() > 0)					// 只取分录行中“更换标书附件”不为空的行
        		.collect(Collectors.groupingBy(e -> e.getLong("srcentryid"), 
        				Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));		// 一个srcentryid 匹配一个分录行

        if (docMap.size() == 0) {
            message = ResManager.loadKDString("变更失败，变更单分录为空。", "SrcBidDocChangeService_3", "scm-src-common", new Object[] {});
            result.setMessage(message);
            return result;
        }
        Set<Long> keyArr = docMap.keySet();
        QFilter qfilter = new QFilter("id", "in", keyArr);
        qfilter.or("srcentryid", "in", keyArr);
        // The OR filter finds both the original rows, whose id equals a key, and rows pointing to
        // them through srcentryid, so all of them receive the same replacement.
        DynamicObject[] docObjs = BusinessDataServiceHelper.load("src_biddoctplf7", "bidattach,packfilename,srcentryid", qfilter.toArray());
        if (docObjs.length == 0) {
            message = ResManager.loadKDString("变更失败，没有符合条件的标书分录数据。", "SrcBidDocChangeService_4", "scm-src-common", new Object[] {});
            result.setMessage(message);
            return result;
        }
        for (DynamicObject docObj : docObjs) {
        	// srcentryid有值则取srcentryid，无值则取自己的ID
            long entryId = docObj.getLong("srcentryid") == 0 ? SrmCommonUtil.getPkValue(docObj) : docObj.getLong("srcentryid");
            DynamicObject newDocObj = docMap.get(entryId);
            // Loaded rows with no matching change row are left as loaded but are still passed to
            // the save below.
            if (null != newDocObj) {
                docObj.set("bidattach", PdsCommonUtils.cloneAttachment(newDocObj, "bidattach_new"));			// 标书附件
                docObj.set("packfilename", newDocObj.getString("packfilename_new"));			// 标书名称
            }
        }
        // All loaded rows are written in a single save call.
        SaveServiceHelper.save(docObjs);

        message = ResManager.loadKDString("变更成功", "SrcBidDocChangeService_1", "scm-src-common", new Object[] {});
        result.setSuccess(true);
        result.setMessage(message);
        return result;
    }
}
