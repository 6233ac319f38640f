/*
 * Applies the ranking map held in the context's param map to the project's invited suppliers.
 * rankHandle looks up each invite row by supplier id, or by package and supplier id. It writes the
 * current rank, validity and selection for each row and saves all rows in one call. The selection
 * step then reads the rows marked selected.
 */
package kd.scm.src.common.recommend;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 推荐供应商（应用排名）
 */
public class SrcRecommendSupplierRank implements ISrcRecommendSupplier {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		rankHandle(context);
	}
	
	protected void rankHandle(ExtPluginContext context) {
		DynamicObject projectF7 = context.getProjectObj().getDynamicObject("projectf7");
		String manageType = projectF7.getString("managetype");
		boolean isByPackage = "2".equals(manageType);
		QFilter qFilter = new QFilter("billid", QCP.equals, context.getProjectId());
		String selectFields = "package.id,suppliertype,supplier.id,currentrank,isvalid,isselect";
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_supplierinvite", selectFields, qFilter.toArray());
		if(rows.length == 0) {
			context.setMessage(ResManager.loadKDString("没有符合条件的邀请供应商。",
					"SrcRecommendSupplierRank_0", "scm-src-common", new Object[0]));
			context.setSucced(false);
			return;
		}
		// This map must have been set by an earlier step, and its keys must match the format built
		// below; the amount and scheme variants produce that format.
		Map<String, Map<String, Object>> rankMap = context.getParamMap2();
		for(DynamicObject row : rows) {
			String rowKey = null;
			if(isByPackage) {
				rowKey = String.valueOf(row.getLong("package.id")) + '_' + String.valueOf(row.getLong("supplier.id"));
			}
			else {
				rowKey = String.valueOf(row.getLong("supplier.id"));
			}
			Map<String, Object> valueMap = rankMap.get(rowKey);
			// Suppliers absent from the map are reset to rank 0, invalid and unselected.
			if(null == valueMap || valueMap.size() == 0) {
				row.set("currentrank", 0);
				row.set("isvalid", "0");
				row.set("isselect", "0");
			}
			else {
				row.set("currentrank", valueMap.get("rank"));
				row.set("isvalid", valueMap.get("isvalid"));
				// Selection follows the validity just copied from the map, so a supplier is
				// selected only when it is marked valid.
				if(row.getBoolean("isvalid"))
					row.set("isselect", "1");
				else
					row.set("isselect", "0");
			}
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}
}
