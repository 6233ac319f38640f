/*
 * Drives the form for a sourcing change bill, which is tied to a referenced project, application
 * or demand and to a change template. When the template or the referenced entity changes, the form
 * rebuilds two entries: validateentry gets condition rows and handleentry gets handler rows. Both
 * sets come from the business nodes that apply to the bill and from the template. Before save or
 * submit it runs checks in a fixed order, and the first check that cancels the event stops the
 * rest. Which supplier component is shown depends on the project's manage type.
 */
package kd.scm.src.common.comptpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.DataHandleFactory;
import kd.scm.pds.common.change.DataValidateFactory;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.change.SrcDataHandleFactory;
import kd.scm.src.common.change.SrcDataValidateFactory;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcProjectUtil;

/**
 * @description 寻源变更单组件模板服务
 */
public class SrcBidChangeCompTplServiceImpl extends PdsCompTplServiceImpl {

	// 根据页面标识判定组件是否显示
	@Override
	public boolean isShowComponent(String compKey) {
		
		// The manage type is read through the project reference. The two supplier components
		// depend on it in opposite ways: manage type "3" shows src_itemsupplier_chg, and any other
		// value, including null, shows src_invitesupplier_chg.
		String manageType = this.getModel().getDataEntity().getString("project.managetype");
		
		switch(compKey) {
			case "src_invitesupplier_chg":
				if(!"3".equals(manageType)) {
					return true;
				}else {
					return false;
				}
				
			case "src_itemsupplier_chg":
				if("3".equals(manageType)) {
					return true;
				}else {
					return false;
				}
				
			default :
				return super.isShowComponent(compKey);
		}
		
	}

	// 改变值时处理
	@Override
	public void propertyChanged(PdsCompTplContext context) {
		// The base handling runs first, before this class reloads any entries.
		super.propertyChanged(context);

		PropertyChangedArgs e = context.getPropertyChangeArgs();
		String proName = e.getProperty().getName();
		ChangeData[] changeSet = e.getChangeSet();
		// Only the first change record's new value is used.
		Object newVal = changeSet[0].getNewValue();

		switch (proName) {
		case "template": {
			// 重新加载模板相关的数据
			loadEntryData(SrcBidChangeUtil.getBidChangeObject(this.getModel()), (DynamicObject) newVal);
			break;
		}

		case "apply": 
		case "demand":
		case "project": {
			// For apply, demand or project, the new value is itself the referenced entity, so it
			// is paired with the template already on the model. The refreshcomp operation then
			// reloads the components for the new reference.
			loadEntryData((DynamicObject) newVal,this.getModel().getDataEntity().getDynamicObject("template"));
			this.getView().invokeOperation("refreshcomp");
			break;
		}

		}
	}

	// 加载分录数据
	public void loadEntryData(DynamicObject changeObj, DynamicObject chgeType) {
		// 清除数据重新加载
		// changeObj: 变更单中关联引用的实体
		// chgeType： 变更模板
		if (changeObj == null || chgeType == null || SrmCommonUtil.getPkValue(changeObj)==0 || SrmCommonUtil.getPkValue(chgeType)==0) {
			// If either object is missing or has a zero key, both entries are emptied so that rows
			// from an earlier selection do not stay behind.
			clearEntryData();
		} else {
			
			// 查询出相关的业务节点
			List<Long> nodeIds = new ArrayList<>();
			
			// 获取变更数据来源
			String changeSource = PdsCommonUtils.object2String(this.getModel().getValue("changesource"), "3");
			// The node list is chosen by precedence. Source "1" adds the source-application node
			// and "2" adds the demand node. Otherwise, the src_batchdecision form adds the
			// batch-decision node. In all other cases the list holds every handled node of the
			// reloaded project. For example, source "2" gives a one-element list holding the
			// DEMAND node id.
			if(changeSource.equals("1")) {
				nodeIds.add(PdsCommonUtils.getBasedataIdByNumber("pds_biznode", PdsBizNodeEnums.SRCAPPLY.getValue()));
			}else if(changeSource.equals("2")) {
				nodeIds.add(PdsCommonUtils.getBasedataIdByNumber("pds_biznode", PdsBizNodeEnums.DEMAND.getValue()));
			}else if("src_batchdecision".equals(this.getView().getEntityId())) {
				nodeIds.add(PdsCommonUtils.getBasedataIdByNumber("pds_biznode", PdsBizNodeEnums.BATCHDECISION.getValue()));
			}else {
				// In this branch changeObj is treated as a project and reloaded with the fields
				// that getHandledBizNodes reads.
				List<DynamicObject> childNodes = SrcProjectUtil.getHandledBizNodes(this.getProjectObj(changeObj));
				nodeIds = DynamicObjectUtil.array2ListId(childNodes.toArray(new DynamicObject[0]),"id");
			}
			
			// 拼接业务条件及处理逻辑分录数据
			// 创建变更条件分录数据
			DynamicObjectCollection conditionObjs = SrcBidChangeUtil.getCondtionObjs(nodeIds, chgeType);
			// The same node list and template drive both entries, so conditions and handlers
			// always come from the same nodes.
			createEntryData("validateentry", "condition", conditionObjs);
			// 创建变更处理逻辑分录数据
			DynamicObjectCollection handleObjs = SrcBidChangeUtil.getHandleObjs(nodeIds, chgeType);
			createEntryData("handleentry", "handler", handleObjs);
			
		}
	}
	
	

	/**
	 * initParam runs first so that the checks below work on this context. Only save and submit are
	 * checked, and only when continueDoOpByLoadedComp allows it. A cancelled event returns before
	 * the base beforeDoOperation runs.
	 */
	@Override
	public void beforeDoOperation(PdsCompTplContext context) {
		this.initParam(context);
		BeforeDoOperationEventArgs evt = context.getBeforeDoOperationEventArgs();
		String operateKey = ((AbstractOperate)evt.getSource()).getOperateKey();
		switch(operateKey) {
			case "save":
				if (continueDoOpByLoadedComp(evt)) {
					this.verifyBeforeSave(evt);
				}	
				break;
			case "submit":
				if (continueDoOpByLoadedComp(evt)) {
					this.verifyBeforeSubmit(evt);
				}
	
				break;
			default:
				break;
		}
		if(evt.isCancel()) {
			return;
		}
		super.beforeDoOperation(context);
	}
	
	
	
	/**
	 * Save only needs a referenced entity. Without one, a required-fields message is shown and the
	 * save is cancelled.
	 */
	public void verifyBeforeSave(BeforeDoOperationEventArgs evt) {
		Object bidChangeObj = SrcBidChangeUtil.getBidChangeObject(this.getModel());
		if(null == bidChangeObj) {
			this.getView().showMessage(ResManager.loadKDString("请按要求填写必录项。", "SrcBidChangeCompTplServiceImpl_5", "scm-src-common", new Object[0]));
			evt.setCancel(true);
			return;
		}
	}
	
	/**
	 * Submit runs its checks in order: referenced entity, no other open change bill, registered
	 * conditions, registered handlers, then data validation. Each step returns as soon as the
	 * event is cancelled. A missing referenced entity cancels without a message.
	 */
	public void verifyBeforeSubmit(BeforeDoOperationEventArgs evt) {
		Object bidChangeObj = SrcBidChangeUtil.getBidChangeObject(this.getModel());
		if(null == bidChangeObj) {
			evt.setCancel(true);
			return;
		}

		//校验是否存在未处理完成的变更单
		this.verifyExistOtherUnAudit(evt);
		if(evt.isCancel()) {
			return;
		}
			
		//验证变更条件
		this.verifyChangeCondition(evt);
		if(evt.isCancel()) {
			return;
		}
		// 验证变更逻辑		
		this.verifyChangeHandle(evt);
		if(evt.isCancel()) {
			return;
		}
		
		// 校验变更数据
		this.doValidate(evt);
		if(evt.isCancel()) {
			return;
		}
	}
	
	/**
	 * The factory is built on the full data entity. When no condition plugin is found, only a tip
	 * is shown and the event is not cancelled, so submit goes on to the next checks.
	 */
	public void verifyChangeCondition(BeforeDoOperationEventArgs evt) {
		DataValidateFactory validateFactory = new SrcDataValidateFactory(this.getModel().getDataEntity(true));
		if(validateFactory.getPluginList().size() == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("未找到变更判断条件，请先到寻源变更条件中注册变更条件。", "SrcBidChangeCompTplServiceImpl_0", "scm-src-common", new Object[0]));
		}
	}
	
	/**
	 * Unlike the condition check, a missing handler plugin blocks submit with a message.
	 */
	public void verifyChangeHandle(BeforeDoOperationEventArgs evt) {
		DataHandleFactory handleFactory = new SrcDataHandleFactory(this.getModel().getDataEntity(true));
		if(handleFactory.getPluginList().size() == 0) {
			this.getView().showMessage(ResManager.loadKDString("未找到变更处理逻辑，请先到寻源变更逻辑中注册变更逻辑。", "SrcBidChangeCompTplServiceImpl_1", "scm-src-common", new Object[0]));
			evt.setCancel(true);
		}
	}
	
	
	/**
	 * Before validating, the component models are passed to the factory as parameters, keyed by
	 * component. On failure, a fixed summary is shown with the result message as the detail.
	 */
	public void doValidate(BeforeDoOperationEventArgs evt) {
		DynamicObject bidChangeObj = this.getModel().getDataEntity(true);
		DataValidateFactory validateFactory = new SrcDataValidateFactory(bidChangeObj);
		Map<String,Object> compKey_objMap = this.getCompKeyDataMap(bidChangeObj);
		validateFactory.getValidateEvent().setParams(compKey_objMap);  // 设置组件模型数据
		ValidateResult validateResult = validateFactory.doValidate();
		if(!validateResult.isSuccess()) {
			this.getView().showMessage(ResManager.loadKDString("变更条件校验未通过,不允许提交。", "SrcBidChangeCompTplServiceImpl_2", "scm-src-common", new Object[0]),
					validateResult.getMessage(), MessageTypes.Default);
			evt.setCancel(true);
		}		
	}
	
	/**
	 * The query looks for another src_bidchange bill with the same reference key value and the
	 * same supplier. The bill must also differ from this one, must not be audited, and must not
	 * use a template on the batch-decision node. For example, an unaudited bill for the same
	 * project and supplier blocks this submit, but an audited one does not.
	 */
	public void verifyExistOtherUnAudit(BeforeDoOperationEventArgs evt) {
		//不能存在除审核通过之外的其他状态的变更单，防止业务冲突
		String key = SrcBidChangeUtil.getBidChangeObjectKey(this.getModel());
		DynamicObject bidChangeObj = SrcBidChangeUtil.getBidChangeObject(this.getModel());
		long keyValue = SrmCommonUtil.getPkValue(bidChangeObj);
		// 变更单去重，项目或采购申请
		QFilter qfilter = new QFilter(key, "=", keyValue);
		qfilter.and("id", "!=", SrmCommonUtil.getPkValue(this.getModel().getDataEntity()));
		qfilter.and("billstatus", "!=", BillStatusEnum.AUDIT.getVal());
		// 根据供应商过滤
		qfilter.and("supplier","=", SrmCommonUtil.getPkValue(this.getModel().getDataEntity().getDynamicObject("supplier")));
		qfilter.and("template.biznode.number", "!=", PdsBizNodeEnums.BATCHDECISION.getValue());
		if(QueryServiceHelper.exists("src_bidchange", qfilter.toArray())) {
			this.getView().showMessage(ResManager.loadKDString("该项目已存在未处理的变更单据,不允许再提交新的变更单。", "SrcBidChangeCompTplServiceImpl_6", "scm-src-common", new Object[0]));
			evt.setCancel(true);
		}
	}
	
	/**
	 * Component keys come from the bill's template, minus any that removeUnShowCompKey drops. Each
	 * key is mapped to a page id through the page cache, and its full data entity is taken from
	 * that view. A key whose view or model is missing is skipped, so the map can hold fewer
	 * entries than there are keys.
	 */
	public Map<String,Object> getCompKeyDataMap(DynamicObject bidChangeObj){
		Map<String,Object> compKey_objMap = new HashMap<String,Object>(8);
		List<String> compKeyList = TemplateUtil.getCompKeyList(bidChangeObj);
		Set<String> compKeySet = this.removeUnShowCompKey(compKeyList);
		Iterator<String> it = compKeySet.iterator();
		// 加载组件模型数据
		while(it.hasNext()) {
			String compKey = it.next();
			String pageId = this.getPageCache().get(compKey);
			IFormView compView = SessionManager.getCurrent().getView(pageId);
			if(null != compView && null != compView.getModel()) {
				DynamicObject compObj = compView.getModel().getDataEntity(true);
				compKey_objMap.put(compKey, compObj);
			}
		}
		return compKey_objMap;
	}
	// 清空分录数据
	public void clearEntryData() {
		// Only these two entries are cleared; other fields on the bill stay as they are.
		this.getModel().deleteEntryData("validateentry");
		this.getModel().deleteEntryData("handleentry");
	}

	/**
	 * 创建分录数据
	 * @param entryKey
	 * @param pro
	 * @param objs
	 */
	public void createEntryData(String entryKey, String pro, DynamicObjectCollection objs) {
		// The model is cast to AbstractFormDataModel to use batch row creation. Old rows are
		// deleted first, so the entry ends up matching objs exactly.
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		model.deleteEntryData(entryKey);
		// 更新数据需要的setter
		int i = 0;
		TableValueSetter ts = new TableValueSetter();
		for (DynamicObject obj : objs) {
			// Row i gets the id of the i-th object in field pro. For example, three handler
			// objects fill handleentry rows 0, 1 and 2.
			ts.set(pro, obj.get("id"), i);
			i++;
		}
		model.batchCreateNewEntryRow(entryKey, ts);
	}
	
	/**
	 * 获取项目单
	 * @param project 项目单
	 */
	public DynamicObject getProjectObj(DynamicObject project) {
		// The project is loaded by the key of the given object, with only the listed fields, which
		// include the main and sub flow entries.
		QFilter filter = new QFilter("id", "=", SrmCommonUtil.getPkValue(project));
		String selectFields = "id,billno,template,entrymainflow.biznode,entrymainflow.flowbizstatus,entrysubflow.subbiznode,"
				+ "entrysubflow.subflowbizstatus,purdecision";
		DynamicObject projectObj = BusinessDataServiceHelper.loadSingle("src_project", selectFields, new QFilter[] { filter });
		return projectObj;
	}
	
}
