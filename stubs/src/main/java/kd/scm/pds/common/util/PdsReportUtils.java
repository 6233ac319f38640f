// Replacement for a sibling module: printed (PDF) copies of bills, kept as attachments.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/** A printed copy is an attachment of the bill in the panel "printattachpanel" (no file content here). */
public class PdsReportUtils {

    private static final String PRINT_PANEL = "printattachpanel";

    /** Records a PDF print of the context's bill as its attachment "<billno>.pdf". */
    public static void createBillPdfAttach(ExtPluginContext context) {
        DynamicObject billObj = context.getBillObj();
        if (billObj == null && context.getEntityId() != null) {
            billObj = BusinessDataServiceHelper.loadSingle(context.getBillId(), context.getEntityId());
        }
        if (billObj == null) {
            context.setSucced(false);
            return;
        }
        String entityName = billObj.getDataEntityType().getName();
        String billNo = billObj.getString("billno");
        Map<String, Object> attachment = new LinkedHashMap<>();
        attachment.put("name", (billNo.isEmpty() ? entityName + "_" + billObj.getPkValue() : billNo) + ".pdf");
        attachment.put("type", "pdf");
        attachment.put("createtime", TimeServiceHelper.now());
        attachment.put("creator", RequestContext.get().getCurrUserId());
        AttachmentServiceHelper.upload(entityName, billObj.getPkValue(), PRINT_PANEL,
                Collections.singletonList(attachment));
    }

    /**
     * The printed copies of the bills, narrowed to a print template ("templateid") and a file
     * type ("type") when these are given.
     */
    public static List<Map<String, Object>> getPrintAttachments(String entityName, List<Long> billIds, String templateId, String fileType) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (billIds == null) {
            return result;
        }
        for (Long billId : billIds) {
            for (Map<String, Object> attachment : AttachmentServiceHelper.getAttachments(entityName, billId, PRINT_PANEL, false)) {
                if ((templateId == null || templateId.equals(String.valueOf(attachment.get("templateid"))))
                        && (fileType == null || fileType.equals(String.valueOf(attachment.get("type"))))) {
                    result.add(attachment);
                }
            }
        }
        return result;
    }
}
