/*
 * Builds the purchase-list component of a sourcing project from the converted target objects. It
 * finds the project's purchase-list component or creates a new one from the project's default
 * template. Next it merges the "entryentity" rows of all target objects into that component, saves
 * it and reloads it into the context for later handlers.
 */
package kd.scm.src.common.pushproject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.srcbotp.SrcBotpUtils;

/**
 * 生成清单
 *
 */
public class SrcPushPurlistCreate implements IExtPluginHandler{
	private static final long serialVersionUID = 1L;
	
	@Override
	public void process(ExtPluginContext context) {
		if (!context.isSucced()) {
            return;
        }
		// Left empty, so every entry field is eligible for copying.
		Set<String> excludedFields = new HashSet<>();
        DynamicObject compObj = createPurlistComp(context);
        // Rows from every target object are pooled, so a single component receives the entries of
        // all converted targets.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject targetObj : context.getTargetObjs()) {
            rows.addAll(targetObj.getDynamicObjectCollection("entryentity"));
        }
        PdsCommonUtils.copyDynamicObjectEntryValue(rows, null, "entryentity", compObj, "entryentity", excludedFields);
        PdsCommonUtils.saveDynamicObjects(compObj);
        // Reloaded by primary key after saving so that later steps work on the stored state rather
        // than the in-memory copy.
        compObj = BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(compObj), compObj.getDataEntityType().getName());
        context.setCompObj(compObj);

	}
	
	
    public DynamicObject createPurlistComp(ExtPluginContext context) {
        // The template number depends on the project's "sourcetype" and names the entity of the
        // component.
        String purlistTpl = SrcBotpUtils.getDefaultPurlistTplNumber(context.getProjectObj().getDynamicObject("sourcetype"));
        DynamicObject compObj = TemplateUtil.getCompData(context.getProjectObj(), purlistTpl);
        // A component found for the project is reused as is; the header setup below runs only for
        // a new one.
        if(null == compObj) {
            compObj = BusinessDataServiceHelper.newDynamicObject(purlistTpl);
            List<String> properties = DynamicObjectUtil.getDynamicAllProperties(compObj);
            // Copies every property the new component has from the project header, with no
            // exclusions.
            PdsCommonUtils.copyDynamicObjectValue(context.getProjectObj(), compObj, properties, Collections.emptySet(), -1);
            compObj.set("parentid", context.getProjectObj().getPkValue());
            compObj.set("entitykey", purlistTpl);
            List<String> compKeys = TemplateUtil.getCompKeyList(context.getProjectObj());
            // The parent entity key is "src_project" when the template is one of the project's own
            // component keys and "src_purbill" otherwise.
            if(compKeys.contains(purlistTpl)) {
                compObj.set("pentitykey", "src_project");
            } else {
                compObj.set("pentitykey", "src_purbill");
            }
        }
        return compObj;
    }
}
