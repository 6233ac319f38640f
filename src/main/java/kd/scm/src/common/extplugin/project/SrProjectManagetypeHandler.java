/*
 * Rebuilds the options of the managetype combo on a sourcing project from its sourcing type and
 * source type. It starts from three items, by project (1), by bid section (2) and by target (3),
 * and drops entries by rule. It then replaces the combo's items with whatever is left. With no
 * srctype it returns early and the combo keeps its current items.
 */
package kd.scm.src.common.extplugin.project;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.ComboEdit;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsMetadataUtil;

public class SrProjectManagetypeHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        resetManagetype(context);
    }

    /**
     * 是否指定排除源类型
     */
    public boolean isExcludedSourceType(ExtPluginContext context) {
        // Holds only the online inquiry value; adding another source type here would also strip
        // option 3 for that type.
        Set<String> sourceTypeSet = new HashSet<>(1);
        sourceTypeSet.add(SourceTypeEnums.NET_PUR.getValue());// 网上寻价
        String sourceType = context.getBillObj().getString("sourcetype.number");
        if(sourceTypeSet.contains(sourceType)){
            return true;
        }
        return false;
    }

    /**
     * 重置管理类型
     */
    public void resetManagetype(ExtPluginContext context) {
        DynamicObject srcType = context.getBillObj().getDynamicObject("srctype");
        if(Objects.isNull(srcType)) {
            return;
        }
        String tenderType = srcType.getString("tendertype");
        Map<String, String> comboItemMap = new HashMap<>(2);
        comboItemMap.put("1", ResManager.loadKDString("按项目", "SrProjectManagetypeHandler_0", "scm-src-common"));
        comboItemMap.put("2", ResManager.loadKDString("按标段", "SrProjectManagetypeHandler_1", "scm-src-common"));
        comboItemMap.put("3", ResManager.loadKDString("按标的", "SrProjectManagetypeHandler_2", "scm-src-common"));
        // Option 3 goes when the tender type is 2 or the source type is excluded; for example,
        // tender type 2 on an ordinary project leaves options 1 and 2.
        if("2".equals(tenderType) || isExcludedSourceType(context)) {//去掉“按标的”
            comboItemMap.remove("3");
        }
        //确定价格，只有项目级别
        String sourceTypeNumber = context.getBillObj().getString("sourcetype.number");
        // Confirm-price projects keep only option 1, whatever the checks above already removed.
        if(Objects.equals(sourceTypeNumber, SourceTypeEnums.CONFIRM_PRICE.getValue())){
            comboItemMap.remove("2");
            comboItemMap.remove("3");
        }
        ComboEdit manageComboEdit = (ComboEdit) context.getView().getControl("managetype"); //管理类型
        manageComboEdit.setComboItems(PdsMetadataUtil.buildPropComboItems(comboItemMap));

    }

}
