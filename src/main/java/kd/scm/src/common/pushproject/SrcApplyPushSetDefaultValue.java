/*
 * Fills a missing sourcing flow on sourcing-application details with the flow from their bill
 * header, then saves only the rows it changed. verifyOk is cleared before
 * SrcPushProjectUtils.getApplyQFilter is called, so the filter is built with that flag off. All
 * src_detail fields are loaded for the matching rows.
 */
package kd.scm.src.common.pushproject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * <pre>
 * 寻源申请默认设置 - 设置寻源申请默认值
 * </pre>
 * 
 */

public class SrcApplyPushSetDefaultValue implements IExtPluginHandler{

	/** 序列化*/
	private static final long serialVersionUID = 1L;
	
	/**
	 * 设置默认值
	 */
	@Override
	public void process(ExtPluginContext context) {
		
		setDefaultValue(context);
	}

	/**
	 * 设置默认值
	 * 
	 *
	 */
	public void setDefaultValue(ExtPluginContext context) {
		
		context.setVerifyOk(false);
		
		// 查询符合条件的明细
		QFilter qfilter = SrcPushProjectUtils.getApplyQFilter(context);

		// 寻源明细的全部查询字段
		String selectFileds = DynamicObjectUtil.getSelectfields("src_detail", false);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_detail", selectFileds, qfilter.toArray());
		if(rows.length == 0) {
			return;
		}
		
		List<DynamicObject> purlistList = new ArrayList<>(rows.length);
		// 未设置寻源流程的明细取单头的寻源流程
		for (DynamicObject row : rows) {
			long sourceFlowId = row.getLong("billid.srctype2.id");
			// Only rows whose entrysrctype2 is null are changed; for example, of 4 rows with one
			// null, that one is set and saved and the other three stay as loaded.
			if (null == row.get("entrysrctype2")) {
				row.set("entrysrctype2", sourceFlowId);
				
				purlistList.add(row);
			}
		}
		
		// 保存寻源明细
		if(purlistList.size() > 0) {
			PdsCommonUtils.saveDynamicObjects(purlistList);
		}
	}
	
}
