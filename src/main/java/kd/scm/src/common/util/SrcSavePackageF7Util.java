/*
 * Finds the src_packagef7 record named "ByItem" for a project, loading only its id, with the
 * project id passed directly or read from the model's parentid.
 */
package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 *@description :包f7的保存工具类
 */
public class SrcSavePackageF7Util {
	/**
     * 获取目前无采购包的包名称对象
     * @param model
     * @return
     */
    public static DynamicObject getNoPackageNameObj(IDataModel model) {
        return getNoPackageNameObj(model.getDataEntity().getString("parentid"));
    }
    
    public static DynamicObject getNoPackageNameObj(String parentIdVal) {
    	// The project id string is parsed as a long, so a null or non-numeric parentid throws
    	// NumberFormatException before any query runs.
    	QFilter projectFilter = new QFilter("project", QCP.equals, Long.parseLong(parentIdVal));
        projectFilter.and("packagename", QCP.in, "ByItem");
        
        return BusinessDataServiceHelper.loadSingle("src_packagef7","id", new QFilter[] {projectFilter});
    }
}
