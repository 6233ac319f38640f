/*
 * Turns the selected invited suppliers into bid-opening supplier records and then clears the
 * bid-assessment business records. auotRecommend first deletes the project's existing bid-opening
 * suppliers. It then copies each invite marked selected into a new record and saves all of them
 * together. deleteBidassess runs afterwards and removes the src_bidassess_biz rows matched on the
 * bill id.
 */
package kd.scm.src.common.recommend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 推荐供应商（自动选择）
 */
public class SrcRecommendSupplierSelect implements ISrcRecommendSupplier {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		auotRecommend(context);
		deleteBidassess(context);
	}

	protected void auotRecommend(ExtPluginContext context) {
		QFilter qFilter = new QFilter("billid", QCP.equals, context.getProjectId());
		// The filter array is taken before isselect is added, so this deletes every bid-opening
		// supplier of the project, not only the selected ones; a rerun replaces records instead of
		// duplicating them.
		DeleteServiceHelper.delete("src_bidopensupplier", qFilter.toArray());
		qFilter.and("isselect", QCP.equals, "1");//已选中的供应商
		String selectFields = DynamicObjectUtil.getSelectfields("src_supplierinvite", false);
		DynamicObject[] inviteObjs = BusinessDataServiceHelper.load("src_supplierinvite", selectFields, qFilter.toArray());
		// With nothing selected, the old records stay deleted and no new ones are written.
		if(inviteObjs.length == 0)
			return;
		List<String> properties = null;
		int index = 1;
		List<DynamicObject> tenderObjs = new ArrayList<>(inviteObjs.length);
		for(DynamicObject inviteObj : inviteObjs) {
			DynamicObject tenderObj = BusinessDataServiceHelper.newDynamicObject("src_bidopensupplier");
			if(null == properties) {
				// The property list is read once from the first new object and reused, since every
				// copy has the same type.
				properties = DynamicObjectUtil.getDynamicAllProperties(tenderObj);
			}
			// The index counts up from 1 in load order, one value per copied row.
			PdsCommonUtils.copyDynamicObjectValue(inviteObj, tenderObj, properties, Collections.emptySet(), index ++);
			if(!"2".equals(context.getProjectObj().getString("managetype"))) {
				long packageId = PdsCommonUtils.object2Long(tenderObj.get("package"));
				// Without package management, a record with no package is pointed at the object
				// that getNoPackageNameObj returns for the project.
				if(packageId == 0) {
					DynamicObject noPackage = PdsCommonUtils.getNoPackageNameObj(context.getProjectId());
					tenderObj.set("package_id", noPackage.getPkValue());
				}
			}
			tenderObjs.add(tenderObj);
		}
		PdsCommonUtils.saveDynamicObjects(tenderObjs);
	}

	protected void deleteBidassess(ExtPluginContext context) {
		//清除评标业务记录
		QFilter qFilter = new QFilter("billid",QCP.equals,context.getBillId());
		DeleteServiceHelper.delete("src_bidassess_biz",new QFilter[] {qFilter});
	}
}
