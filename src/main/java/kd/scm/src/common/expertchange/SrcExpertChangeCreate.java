/*
 * Creates an expert change bill as a full copy of an existing expert. The expert is loaded by the
 * context's bill id, and its header properties are copied onto a new "src_myexpertchg" object.
 * setSpecialValue then fills audit type, expert link, creator, time, status and bill number. Each
 * entry table listed for "src_myexpert" is copied over, and the saved bill becomes the context's
 * bill object.
 */
package kd.scm.src.common.expertchange;

import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;

/**
 * 创建专家变更单
 *
 */
public class SrcExpertChangeCreate implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 *
	 * @see kd.scm.pds.common.extplugin.IExtPluginHandler#process(kd.scm. pds.common.extplugin.ExtPluginContext)
	 */
	@Override
	public void process(ExtPluginContext context) {
		// 创建专家变更单对象
		createChangeBill(context);
	}

	/**
	 * 创建变更单对象
	 *
	 * @param context
	 */
	public void createChangeBill(ExtPluginContext context) {
		// 加载专家信息
		DynamicObject expertObj = BusinessDataServiceHelper.loadSingle(context.getBillId(), "src_expert");
		// 创建变更单对象信息
		DynamicObject expertChgObj = BusinessDataServiceHelper.newDynamicObject("src_myexpertchg");
		// 1.获取单据头基础所有字段
		List<String> properties = SrcExpertChangeUtils.getObjectProperties(expertObj);
		// 执行拷贝
		PdsCommonUtils.copyDynamicObjectValue(expertObj, expertChgObj, properties, Collections.emptySet(), -1);
		// 保存时的特殊处理
		setSpecialValue(expertObj, expertChgObj);
		// 单据分录获取
		List<String> entityKeyList = PdsMetadataUtil.getEntityKey_namesByControlType("src_myexpert", "entryap");
		// 执行拷贝
		for (String entityKey : entityKeyList) {
			// Only the key part of "key|name" is used, and it is both the source and the target
			// key, so the entry tables must have the same key on both entities.
			String[] entitykeys = entityKey.split("\\|");
			PdsCommonUtils.copyDynamicObjectEntryValue(null, expertObj, entitykeys[0], expertChgObj, entitykeys[0], null, true, true);
		}
		// 保存数据
		PdsCommonUtils.saveDynamicObjects(expertChgObj);
		// Later handlers, such as the difference check that reads "expert.id" from the bill, get
		// the new change bill from the context.
		context.setBillObj(expertChgObj);
	}

	/**
	 * 保存时需要特殊处理的字段
	 *
	 * @param expertObj
	 * @param expertChgObj
	 */
	public void setSpecialValue(DynamicObject expertObj, DynamicObject expertChgObj) {
		// 设置审核类型，默认：由采购审核
		String isPurAudit = PdsCommonUtils.object2String(ParamUtil.getParamObj("0DUM2+6E41IA", "src_myexpertchg"), "1");
		// object2String falls back to "1" when the parameter has no value, which per the comment
		// above means the purchase side audits.
		expertChgObj.set("isconfirm", isPurAudit);
		// 设置关联专家
		expertChgObj.set("expert", expertObj.getPkValue());
		// 设置其他
		expertChgObj.set("creator", RequestContext.get().getCurrUserId());
		// Creator and create time are set here, after the header copy, so they belong to the
		// current user and moment and not to the expert.
		expertChgObj.set("createtime", TimeServiceHelper.now());
		// The bill starts in the saved state whatever status the copied header carried.
		expertChgObj.set("status", BillStatusEnum.SAVE.getVal());
		// 设置单据编号
		PdsCommonUtils.setBillNo(expertChgObj.getDataEntityType().getName(), expertChgObj);
	}
}
