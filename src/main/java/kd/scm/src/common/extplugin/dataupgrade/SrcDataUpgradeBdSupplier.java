/*
 * Fills the bdsupplier reference on src_contractentry rows where it is still zero. Each row's
 * suppliernumber string is converted to a long, and the number of updated rows is reported through
 * the context view. Rows with a blank supplier number are skipped and not saved.
 */
package kd.scm.src.common.extplugin.dataupgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @decription 寻源服务化改造 - 供应商库(bd_supplier)寻源单据升级
 */
public class SrcDataUpgradeBdSupplier implements IExtPluginHandler{
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        updateBdSupplierData(context);
    }
    
    /**
     * 更新确定中标清单(src_contractentry)数据 
     * 
     * @param context
     */
    private void updateBdSupplierData(ExtPluginContext context) {
        IFormView view = context.getView();
        
        DynamicObject[] objs = BusinessDataServiceHelper.load("src_contractentry", "id, bdsupplier,suppliernumber",
                new QFilter[] { new QFilter("bdsupplier", "=", 0L) });
        
        // An empty result ends the task with a message and no save.
        if (objs.length == 0) {
            view.showMessage(ResManager.loadKDString("没有查询到需要更新的数据。", "SrcDataUpgradeBdSupplier_0", "scm-src-common", new Object[0]));
            return;
        }
        
        List<DynamicObject> objList = new ArrayList<DynamicObject>(objs.length);
        for (DynamicObject obj : objs) {
            String suppliernumber = obj.getString("suppliernumber");
            // Blank numbers are kept out of objList, so the reported count covers only converted
            // rows; for example, 10 loaded rows with 3 blank numbers report 7.
            if(StringUtils.isNotBlank(suppliernumber)) {
                obj.set("bdsupplier", PdsCommonUtils.object2Long(suppliernumber));
                objList.add(obj);
            }
        }
        
        // Saves only the filtered list, not the full loaded array.
        PdsCommonUtils.saveDynamicObjects(objList);
        
        view.showMessage(String.format(ResManager.loadKDString("供应商库(bd_supplier)成功，升级成功条数：%1$s",
                "SrcDataUpgradeBdSupplier_1", "scm-src-common", new Object[0]), objList.size()));
    }

}
