/*
 * Copies header field values from the source record to the target record, skipping the context's
 * excluded fields. It then runs the attachment-copy plugin, saves the target and, when a view is
 * present, refreshes the parent view. The excluded-fields set must already be on the context,
 * because the copy reads it directly.
 */
package kd.scm.src.common.copycompdata.comm;

import java.util.List;
import java.util.Set;

import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

import org.apache.commons.lang3.StringUtils;

public class SrcCopyProjectHeadData implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        copyProjectHeadData(context);
    }

    protected void copyProjectHeadData(ExtPluginContext context) {
        // The property list comes from the target, so only fields the target entity has are
        // copied.
        List<String> properties = DynamicObjectUtil.getDynamicAllProperties(context.getTargetObj());
        Set<String> excludedFields = context.getExcludedFields();
        // A target that already has a non-blank bidname keeps it; a blank one takes the source's
        // value.
        if (StringUtils.isNotBlank(context.getTargetObj().getString("bidname"))) {
            excludedFields.add("bidname");
        }
        PdsCommonUtils.copyDynamicObjectValue(context.getSourceObj(), context.getTargetObj(), properties, excludedFields,
                -1);

        // 复制附件
        ExtPluginFactory.executeExtplugin(SrcCopyCompCopyBillAttach.class.getSimpleName(), context, true);

        // 保存抬头数据
        PdsCommonUtils.saveDynamicObjects(context.getTargetObj());

        // 刷新父页面数据
        if (null != context.getView()) {
            // Skipped when the context carries no view.
            PdsCommonUtils.refreshParentView(context.getView());
        }
    }
}
