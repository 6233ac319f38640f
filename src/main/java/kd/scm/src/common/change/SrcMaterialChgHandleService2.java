/*
 * Creates original-material purchase-list rows for change rows that are marked changed but have no
 * source entry. handle filters those rows and hands them to createOriginalPurlist. That method
 * loads the project's existing original-material rows and uses the first one as a template,
 * overlaid with each change row's values. It then sets the self-referencing purlist link and the
 * type, numbers the rows after the highest existing purlistseq, and saves them in one call. A row
 * whose material is already on the project, or repeats an earlier new row's material, is skipped.
 */
package kd.scm.src.common.change;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
*
* <p>Title:新标的指定后处理</p>
*
*/
public class SrcMaterialChgHandleService2 implements IDataHandleService{
	
	private static final long serialVersionUID = 1L;

	/**
	 * 新增原物料--生成原需求单
	 */
	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		// 处理结果
		HandleResult result = new HandleResult();
		// 标的指定变更单
		DynamicObject bidChangeObj = handleEvent.getObj();
		// 项目id
		long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
		// 标的指定新增单
		DynamicObject newMaterialObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"),"src_materialchg");
		if (null == newMaterialObj) {
			return result;
		}
		// 新单据分录
		DynamicObjectCollection newMaterialRows = newMaterialObj.getDynamicObjectCollection("entryentity");
		List<DynamicObject> newMaterialList = newMaterialRows.stream().filter(e -> {
			// Rows carrying a source entry id are left to the handler that updates existing rows.
			// Only rows with id 0 are handled here.
			return e.getBoolean("ischanged") && e.getLong("srcentryid.id") == 0 ;// 已设置需要变更
		}).collect(Collectors.toList());
		if (newMaterialList == null || newMaterialList.size() == 0) {
			return result;
		}
		// 需求单与项目采购清单更新
		createOriginalPurlist(newMaterialList, projectId);
		
		String message = ResManager.loadKDString("变更成功", "SrcMaterialChgHandleService2_0", "scm-src-common");
		
		result.setSuccess(true);
		result.setMessage(message);
		
		
		return result;
	}
	
	/**
	 * 补充数据时：
	 * 1.特殊字段值：billtype=>原物料，isnew、supplier1 => 不赋值
	 * 2.未明确需要补充的字段值，取项目原有清单第一行的值
	 * @param newMaterialList 新增的标的行
	 * @param projectId 项目id
	 */
	public void createOriginalPurlist(List<DynamicObject> newMaterialList,long projectId) {
		// The project must already have at least one original-material row: the first one is the
		// copy template, and the highest purlistseq among them seeds the numbering.
		DynamicObject[] purlistObjs = getPurlistObjs(projectId);
		// 原物料对应标的物集合
		Set<Long> materialIdSet = getMaterialIdSet(purlistObjs);
		// 排除字段
		Set<String> excludedFields = getExcludedFields();
		// 统一管理字段
		List<String> properties = DynamicObjectUtil.getDynamicAllProperties(purlistObjs[0]);
		// purlistseq设值
		int index = PdsCommonUtils.object2Integer(Arrays.asList(purlistObjs).stream().max((e1,e2) -> {return e1.getInt("purlistseq") - e2.getInt("purlistseq");}).get().get("purlistseq"))+1;
		// 跳过标的物已存在的行，生成新的需求单
		List<DynamicObject> newPurlisObjs = new ArrayList<>(newMaterialList.size());
		for (DynamicObject row : newMaterialList) {
			long materialId = row.getLong("material.id");
			// Set.add returns false for a material already present. This skips materials already
			// on the project and any second new row for the same material. A material id of 0 is
			// never skipped.
			if(materialId != 0 && !materialIdSet.add(materialId) ) {
				continue;
			}
			DynamicObject newPurlistObj = BusinessDataServiceHelper.newDynamicObject("src_purlistf7_save");
			// The key is set first because setSpecialValue links purlist to this row's own primary
			// key. The template row is copied before the change row, so the change row's values
			// win for shared fields, and the template fills in the rest.
			PdsCommonUtils.setPrimaryKey(newPurlistObj);
			//基础赋值
			PdsCommonUtils.copyDynamicObjectValue(purlistObjs[0], newPurlistObj, properties,excludedFields,-1);
			//复制明细数据
			PdsCommonUtils.copyDynamicObjectValue(row, newPurlistObj, properties,excludedFields,-1);
			//赋值特殊字段
			setSpecialValue(newPurlistObj,row.getDynamicObject("material"));
			// Post-increment numbers rows in list order. For example, existing values 1, 2 and 5
			// start index at 6, so two new rows get 6 and 7.
			newPurlistObj.set("purlistseq", index++);
			newPurlisObjs.add(newPurlistObj);
		}
		// 保存入库
		if(newPurlisObjs.size() > 0) {
			// Nothing is saved when every change row was skipped.
			PdsCommonUtils.saveDynamicObjects(newPurlisObjs);
		}
	}

	/**
	 * 原需求单---显示在供应商报价明细，作为针对原清单的拉单过滤项/前端报价明细节点显示的数据源
	 * @param newPurlistObj src_purlistf7
	 * @param materailObj fbd_material
	 */
	public void setSpecialValue(DynamicObject newPurlistObj, DynamicObject materailObj) {
		// 无需补充默认值的字段
		newPurlistObj.set("purlist", newPurlistObj.getPkValue());
		// The purlist link is the row's own primary key. The type is the same original-material
		// value that getPurlistObjs filters on, so later runs find these rows.
		newPurlistObj.set("billtype", "1");// 原物料
	}
	
	/**
	 * 排除字段
	 * 部分字段可直接忽略，不显示在前端，不需要拼数据(暗字段)
	 * @return 不复制的字段集合
	 */
	public Set<String> getExcludedFields() {
		// Passed as the exclusion set to both copies in createOriginalPurlist. purlist, billtype
		// and purlistseq are then set explicitly after copying.
		Set<String> excludedFields = new HashSet<>(8);
		// 处理内置字段
		excludedFields.add("fseq");
		excludedFields.add("seq");
		excludedFields.add("purlistseq");
		excludedFields.add("entryid");
		// 处理其他字段
		excludedFields.add("purlist");
		excludedFields.add("srcentryid");
		excludedFields.add("isnew");
		excludedFields.add("supplier1");// 本轮供应商
		excludedFields.add("billtype");// 单据类型
		excludedFields.add("ischanged");// 是否需要变更
		excludedFields.add("sourcebillid");// 源单行
		excludedFields.add("srcbillno");// 源单单据编号
		excludedFields.add("reqsource");// 调整采购渠道的暗字段
		excludedFields.add("sourceentryid");// 调整采购渠道的暗字段
		excludedFields.add("srcentryid");// 调整采购渠道的暗字段
		
		return excludedFields;
	}
	/**
	 * 获取原物料集合
	 * @param projectId 项目id
	 * @return 项目的原物料需求单
	 */
	public DynamicObject[] getPurlistObjs(long projectId) {
		QFilter qfilter = new QFilter("project","=",projectId);
		// Same type value that setSpecialValue assigns, so rows created by this class are included
		// on later runs.
		qfilter.and("billtype", "=", "1");// 原物料
		String selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", false);
		return BusinessDataServiceHelper.load("src_purlistf7", selectFields, qfilter.toArray());
	}
	/**
	 * 原物料对应的标的物集合
	 * @param rows 原物料需求单
	 * @return 标的物id集合
	 */
	public Set<Long> getMaterialIdSet(DynamicObject[] rows) {
		// createOriginalPurlist adds each new material to this set while it loops, so the set also
		// guards against repeats within one change.
		return Arrays.asList(rows).stream().map(e -> e.getLong("material.id")).collect(Collectors.toSet());
	}
	
}
