/*
 * Turns the audited sou_notice bills linked to a project into one attachment list: each bill's
 * attachmentpanel files plus its print attachments, sorted by name. getAttachments uses biz types
 * 2, C and D and applies its own label. The public getNoticeAttachments takes the entity name and
 * biz types as parameters, which lets SrcPublishWinNoticeAttachHandler reuse it with other types.
 * Data flows through getNoticeBillIds to find the bill ids, then through the private
 * getNoticeAttachments to read each bill's panel. PdsReportUtils.getPrintAttachments adds the
 * print files, and the combined list is sorted last.
 */
package kd.scm.src.common.attach;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsReportUtils;

/**
 * Description:招标公告附件 
 *
 */
public class SrcPublishNoticeAttachHandler implements IPdsAttachHandler {
    
    private static final long serialVersionUID = 1L;

    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        String entityName = "sou_notice";
        // Biz type 2 switches on the src_project/src_publishnotice pentitykey restriction in
        // getNoticeBillIds.
        List<String> bizTypes = Arrays.asList("2", "C", "D");
        List<Map<String, Object>> allAttachMaps = this.getNoticeAttachments(context, entityName, bizTypes);
        AttachmentUtils.setAttachmentType(allAttachMaps, ResManager.loadKDString("招标公告", "SrcPublishNoticeAttachHandler_0", "scm-src-common"));
        return allAttachMaps;
    }
    
    /**
     * This method always returns a fresh list, which is empty but never null when no notice
     * matches. It sorts the result but leaves the type label to the caller.
     */
    public List<Map<String, Object>> getNoticeAttachments(PdsAttachContext context, String entityName, List<String> bizTypes) {
        List<Map<String, Object>> allAttachMaps = new ArrayList<>();
        // The context bill id is treated as the project id that notices refer to through their
        // srcbillid field.
        List<Long> billIds = this.getNoticeBillIds(entityName, context.getBillId(), bizTypes);
        
        // get bill attachs
        List<Map<String, Object>> attachMaps = this.getNoticeAttachments(entityName, billIds);
        if (null != attachMaps && attachMaps.size() > 0) {
            allAttachMaps.addAll(attachMaps);
        }
        
        // add print attachs
        List<Map<String, Object>> prtAttachMaps = PdsReportUtils.getPrintAttachments(entityName, billIds, null, null);
        if (null != prtAttachMaps) {
            allAttachMaps.addAll(prtAttachMaps);
        }
        
        // Because the sort comes after the merge, panel files and print files interleave by name.
        AttachmentUtils.sortAttachment(allAttachMaps, "name");
        return allAttachMaps;
    }
    
    /**
     * get attachs by bill ids.
     */
    private List<Map<String, Object>> getNoticeAttachments(String entityName, List<Long> billIds) {
        // A null or empty id list yields an empty list, and no attachment calls are made.
        List<Map<String, Object>> noticAttaments = new ArrayList<>();
        if (null != billIds && billIds.size() > 0) {
            for (long billId : billIds) {
                List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments(entityName, billId, 
                        "attachmentpanel", false);
                noticAttaments.addAll(attachs);
            }
        }
        return noticAttaments;
    }
    
    /**
     * get audited notice bill ids of the project by bizTypes.
     */
    private List<Long> getNoticeBillIds(String entityName, long projectId, List<String> bizTypes) {
        // Keeps only notices whose srcbillid equals the project id, whose biztype is in the given
        // list and whose billstatus equals the audited value.
        QFilter qfilter = new QFilter("srcbillid", "=", projectId);
        qfilter.and("biztype", "in", bizTypes);
        qfilter.and("billstatus", "in", BillStatusEnum.AUDIT.getVal());
        
        // The pentitykey restriction depends on the biz types. With types 2, C and D, only
        // src_project or src_publishnotice parents pass. With types 5 and D, only src_decision or
        // src_publishwinnotice parents pass.
        if (bizTypes.contains("2")) {
            qfilter.and(ExtFilterUtils.getStringFilter("pentitykey", PdsCommonUtils.buildSet("src_project", "src_publishnotice")));
        }
        
        if (bizTypes.contains("5")) {
            qfilter.and(ExtFilterUtils.getStringFilter("pentitykey", PdsCommonUtils.buildSet("src_decision", "src_publishwinnotice")));
        }
        
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "id", qfilter.toArray());
        // Ids keep the query's row order, since no sort field is given; the name sort later makes
        // that order irrelevant.
        List<Long> billIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
        return billIds;
    }
    

}
