/*
 * Builds purchase-list component data for a quick-purchase decision bill. isNeedCreatePurlistItem
 * decides whether creation should go ahead and, in one case, deletes the earlier component record
 * first. createPurlistItem then copies the component record found for the parent bill into a new
 * record, repeating each row once per supplier. Both use getProejctId, which reads the primary key
 * of the parent view's data entity.
 */
package kd.scm.src.common.util;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 业务组件业务数据工具类
 */
public class SrcBizItemUtils {

	/**
	 * 被购清单业务组件 在 采购申请管理界面，选择需求单时
	 * 
	 * @param view
	 * @return
	 */
	public static boolean isNeedCreatePurlistItem(IFormView view) {
		// Without a parent view there is no bill to attach to, so no list is created.
		IFormView parentView = view.getParentView();
		if (parentView == null) {
			return false;
		}
		if (!SrcQuickPurUtil.isQuickPurchase(view, Collections.singletonList("src_decision"))) {
			return false;
		}

		if (!Objects.equals(parentView.getEntityId(), "src_decision")) {
			return false;
		}
		// Looks up a purlist component record already stored for this parent bill under
		// src_decision.
		DynamicObject itemDecisionObj = TemplateUtil.getComponentData(getProejctId(view), "src_decision",
				"src_purlist_item");
		// 场景，重复进入到 被购清单业务组件，删除之前的
		if (null != itemDecisionObj) {
			// When a record exists, only the src_tenderbill_quick entity goes on: it deletes the
			// old record by id and returns true; any other entity keeps the data and returns
			// false.
			if(!"src_tenderbill_quick".equals(view.getEntityId())){  //采购申请编辑界面不删除数据
				return false ;
			} 
			QFilter qfilter = new QFilter("id", "=", itemDecisionObj.getPkValue());
			DeleteServiceHelper.delete("src_purlist_item", qfilter.toArray());
		}
		return true;
	}

	/**
	 * 
	 * 创建被购清单业务组件数据
	 * 
	 * @param view
	 */
	public static void createPurlistItem(IFormView view) {
		// With no suppliers on the bill, nothing is created.
		List<String> supObjList = SrcQuickPurUtil.getTenderBillF7Supplier(getProejctId(view));
		if (CollectionUtils.isEmpty(supObjList)) {
			// 代表未维护供应商
			return;
		}
		DynamicObject itemObj = TemplateUtil.getComponentData(String.valueOf(getProejctId(view)),
				"src_purlist_item");
		if(null == itemObj){
			return;
		}
		DynamicObjectCollection rows = itemObj.getDynamicObjectCollection("itementity");
		if (rows.size() == 0) {
			return;
		}
		// 开始将所选需求单行项目数据加入保存
		DynamicObject newItemObj = BusinessDataServiceHelper.newDynamicObject("src_purlist_item");
		List<String> properties = DynamicObjectUtil.getDynamicAllProperties(newItemObj);
		// Copies every header property of the source record, passing -1 where the row copies below
		// pass a running sequence number.
		PdsCommonUtils.copyDynamicObjectValue(itemObj, newItemObj, properties, Collections.emptySet(), -1);
		newItemObj.set("pentitykey", view.getParentView().getEntityId());
		newItemObj.set("parentid", getProejctId(view));
		List<String> rowProperties = null;
		int seq = 1;
		DynamicObjectCollection newRows = newItemObj.getDynamicObjectCollection("itementity");
		// Rows are expanded source row by supplier: 3 source rows and 2 suppliers give 6 new rows,
		// numbered seq 1 to 6 and grouped by source row.
		for (DynamicObject row : rows) {
			for (String supplierId : supObjList) {
				DynamicObject newRow = newRows.addNew();
				// The property list is read once, from the first new row, and reused for the rest.
				if (null == rowProperties) {
					rowProperties = DynamicObjectUtil.getDynamicAllProperties(newRow);
				}
				PdsCommonUtils.copyDynamicObjectValue(row, newRow, rowProperties, Collections.emptySet(), seq++);
				newRow.set("itemsuppliertype", "bd_supplier");
				newRow.set("itemsupplier", supplierId);
				newRow.set("itemproject", getProejctId(view));
			}

		}
		PdsCommonUtils.saveDynamicObjects(newItemObj);
	}

	/**
	 * 需求单所在界面的主键id
	 * 
	 * @return
	 */
	public static Object getProejctId(IFormView view) {
		// Needs a parent view; createPurlistItem calls this without the null check that
		// isNeedCreatePurlistItem makes.
		return view.getParentView().getModel().getDataEntity().getPkValue();
	}

}
