/*
 * Splits the rows selected in the entry grid of a clarify question form by supplier. It creates
 * one new question bill per supplier. Each new bill copies the form's header, except the excluded
 * fields, and then gets supplier-specific header values plus that supplier's selected rows as
 * entries. The form's own entry is cut down to the selected rows, and its supplier scope is set to
 * the chosen suppliers. The attachments on the form's panel are uploaded to each new bill, and all
 * new bills and the form bill are saved in one transaction.
 */
package kd.scm.src.common.question.clarify;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 价格澄清处理实现类
 */
public class SrcQuestionPriceClarifyHandler implements IPdsQuestionHandler {
	
	private static final long serialVersionUID = 1L;

	public void process(PdsQuestionContext context) {
		// 非澄清
		if (!context.getView().getModel().getDataEntity().getBoolean(
				"isclarify")) {
			return;
		}
		createSupplierClarify(context);
	}
	
	/**
	 * 按所选标的生成供应商澄清单据
	 * @param context
	 */
	public void createSupplierClarify(PdsQuestionContext context) {
		// 未选择标的
		Map<Long, List<DynamicObject>> purlistMap = getPurlistMap(context);
		// getPurlistMap returns null only when no row is selected. In that case the context is
		// marked failed with a prompt and nothing is created.
		if (null == purlistMap) {
			context.setSucced(false);
			context.setMessage(ResManager.loadKDString("请选择需要进行价格澄清的供应商及标的。",
					"SrcQuestionPriceClarifyHandler_0", "scm-src-common",
					new Object[0]));
			return;
		}
		// 生成供应商澄清单据
		createSupplierClarify(context, purlistMap);
	}
	
	/**
	 * 生成供应商澄清单据
	 * @param context
	 * @param purlistMap
	 */
	public void createSupplierClarify(PdsQuestionContext context, Map<Long, List<DynamicObject>> purlistMap) {
		List<DynamicObject> billObjs = new ArrayList<>(purlistMap.size());
		List<String> billProperties = DynamicObjectUtil
				.getDynamicAllProperties(context.getView().getModel().getDataEntity());
		// The entry property list comes from the first row of the first supplier group. The map
		// cannot be empty here, because empty selections return null earlier.
		List<String> entryProperties = DynamicObjectUtil
				.getDynamicAllProperties(purlistMap.get(purlistMap.keySet().iterator().next())
						.get(0));
		// 排除掉的属性字段
		Set<String> excludedFields = getExcludedFields();
		// 附件
		AttachmentPanel attachmentPanel = (AttachmentPanel) context.getView()
				.getControl("attachmentpanel");
		List<Map<String, Object>> attachments = attachmentPanel.getAttachmentData();

		// 处理已选标的
		DynamicObject questionObj = context.getView().getModel().getDataEntity(true);
		DynamicObjectCollection rows = questionObj.getDynamicObjectCollection("entryentity");
		// The form's entry is cleared. The selected row objects are already held in purlistMap and
		// are added back in the loop, so afterwards the entry holds only the selected rows,
		// grouped by supplier.
		rows.removeAll(rows);

		MultiBasedataUtils.setMultiBasedataForBillObj(questionObj, purlistMap.keySet(),
				"supplierscope");
		for (Map.Entry<Long, List<DynamicObject>> entry : purlistMap.entrySet()) {
			DynamicObject billObj = BusinessDataServiceHelper.newDynamicObject("tnd_question");
			PdsCommonUtils.setPrimaryKey(billObj);
			// 复制并覆盖相同的值
			PdsCommonUtils.copyDynamicObjectValue(context.getView().getModel().getDataEntity(true),
					billObj, billProperties, excludedFields, -1);

			// 复制附件
			copyAttachment(attachments, billObj.getLong("id"));
			// 单据表头
			setBillValue(context, billObj, entry.getKey());
			// 单据分录
			setEntryValue(billObj, entry.getValue(), entryProperties, excludedFields);
			billObjs.add(billObj);
			rows.addAll(entry.getValue());
		}

		// 表单事务
		try (TXHandle txHandle = TX.required()) {
			try {
				PdsCommonUtils.saveDynamicObjects(billObjs);
				PdsCommonUtils.saveDynamicObjects(questionObj);
			} catch (Exception e) {
				context.setSucced(false);
				context.setMessage(
						ResManager.loadKDString("按供应商生成单据失败，请重新发布。",
								"SrcQuestionPriceClarifyHandler_1", "scm-src-common", new Object[0]));
				txHandle.markRollback();
				throw new KDBizException(ExceptionUtil.getStackTrace(e));
			}
		}
	}
	
	/**
	 * 复制附件
	 * @param attachments
	 * @param billId
	 */
	public void copyAttachment(List<Map<String, Object>> attachments, long billId) {
		if (null == attachments || attachments.size() == 0) {
			return;
		}
		// The panel's temporary attachments are converted and then uploaded under the new bill's
		// id into its attachmentpanel. An empty or null list uploads nothing.
		AttachmentUtils.convertTempAttachments(attachments);

		// 上传附件
		AttachmentServiceHelper.upload("src_question", billId, "attachmentpanel", attachments);
	}

	/**
	 * 设置单据分录
	 * @param billObj
	 * @param purlistObjs
	 * @param properties
	 * @param excludedFields
	 */
	public void setEntryValue(DynamicObject billObj, List<DynamicObject> purlistObjs,
			List<String> properties, Set<String> excludedFields) {
		DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
		// Header copies pass -1, while entry rows pass a running index starting at 1.
		int index = 1;
		for (DynamicObject purlistObj : purlistObjs) {
			DynamicObject row = rows.addNew();
			PdsCommonUtils.copyDynamicObjectValue(purlistObj, row, properties, excludedFields,
					index++);
		}
	}

	/**
	 * 设置单据表头
	 * @param context
	 * @param billObj
	 * @param supplierId
	 */
	public void setBillValue(PdsQuestionContext context, DynamicObject billObj, long supplierId) {
		PdsCommonUtils.setBillNo("src_question", billObj);
		billObj.set("suppliertype", "bd_supplier");
		billObj.set("supplier", supplierId);
		// supplieruser
		SupplierUtil.setSupplierUser(billObj,
				context.getView().getModel().getDataEntity().getLong("project.id"), supplierId);
		// 供应商主体范围
		MultiBasedataUtils.setMultiBasedataForBillObj(billObj, supplierId, "supplierscope");
		billObj.set("origin", "2");
		billObj.set("publishtype", "6");
	}

	/**
	 * 获取所选标的，按供应商分组
	 * @param context	
	 * @return
	 */
	public Map<Long, List<DynamicObject>> getPurlistMap(PdsQuestionContext context) {
		// 标的列表
		EntryGrid entryGrid = (EntryGrid) context.getView().getControl("entryentity");
		// 所选分录选择索引
		int[] selectIndexs = entryGrid.getSelectRows();
		if (selectIndexs.length == 0) {
			return null;
		}
		List<DynamicObject> rows = new ArrayList<>(selectIndexs.length);
		for (int index = 0; index < selectIndexs.length; index++) {
			rows.add(context.getView().getModel().getEntryRowEntity("entryentity",
					selectIndexs[index]));
		}
		// Rows are grouped by supplierpk.id. For example, selected rows for suppliers 11, 11 and
		// 12 form two groups, which later become two bills.
		return rows.stream().collect(
				Collectors.<DynamicObject, Long> groupingBy(e -> e.getLong("supplierpk.id")));
	}
	
	/**
	 * 需要排除掉的属性字段
	 * @return
	 */
	public Set<String> getExcludedFields() {
		// These fields are left out of both the header copy and the entry copy. supplier and
		// origin are then set explicitly in setBillValue.
		Set<String> excludedFields = new HashSet<>(4);
		excludedFields.add("supplier");
		excludedFields.add("isnew");
		excludedFields.add("origin");
		excludedFields.add("bizpartner");
		return excludedFields;
	}

}
