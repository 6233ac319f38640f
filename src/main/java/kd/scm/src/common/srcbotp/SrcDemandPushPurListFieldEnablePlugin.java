/*
 * Sets which purchase-list fields can be seen and edited when the view is opened from a parent
 * bill, and changes nothing if there is no parent view. If the parent holds neither an apply
 * ("srcapply") nor a demand ("source"), the bid-material column is hidden and the material columns
 * can be edited. Otherwise the bid-material column is shown, the material columns are locked, and
 * the import and copy-row buttons appear only when the demand's "sceneitem" flag is false.
 */
package kd.scm.src.common.srcbotp;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 描述: 推单向采购清单扩展插件:初始化字段显示类型 <br>
 */
public class SrcDemandPushPurListFieldEnablePlugin implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(final ExtPluginContext context) {
        IFormView view = context.getView();
        IFormView parentView = view.getParentView();
        if (Objects.isNull(parentView)) {
            return;//不是从源单推送
        }
        DynamicObject applyObj = parentView.getModel().getDataEntity().getDynamicObject("srcapply");
        DynamicObject demandObj = parentView.getModel().getDataEntity().getDynamicObject("source");
        if ((Objects.isNull(demandObj)) && (Objects.isNull(applyObj))) {
            view.setVisible(Boolean.FALSE,  new String[]{"bidmaterial"});
            view.setEnable(Boolean.TRUE, -1, new String[]{"material", "materialnane", "qty", "unit", "category", "ispresent"});
        }else {
        	view.setVisible(Boolean.TRUE,  new String[]{"bidmaterial"});
        	view.setEnable(Boolean.FALSE, -1, new String[] {"material","materialnane","qty","unit","category","ispresent"});
            
            //没有需求单时默认按明细处理
        	boolean isByItem = true;
        	// Only a demand can turn off by-item mode. For example, an apply without a demand
        	// keeps isByItem true, so both buttons stay hidden.
        	if(!Objects.isNull(demandObj)){
        		isByItem = demandObj.getBoolean("sceneitem");
        	}
            //按明细时隐藏导入和复制行按钮
            view.setVisible(!isByItem, new String[]{"importbtn", "copyentryrow"});
        }
    }
}
