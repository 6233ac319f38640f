/*
 * Customizes the component-template service for the purchase-list form: it guards save and submit,
 * then extends the template entry table. On submit, isCanDoOperation requires that package names
 * in the embedded purchase-list pages are either all blank or all filled. On both save and submit,
 * it also requires that a stored src_project row still matches the source type, organization and
 * management type, and any failed check cancels the operation. When the checks pass, the current
 * template's rows are copied under each template flagged isattachpurlist or isaddpurlist, skipping
 * rows whose group key already exists.
 */
package kd.scm.src.common.comptpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.util.TemplateUtil;

public class SrcPurListCompTplServiceImpl extends PdsCompTplServiceImpl {

	/**
	 * Filled during submit validation and reset at the start of each submit validation.
	 */
	private List<String> packages = new ArrayList<>(32);
	/**
	 * Total entry rows across every purchase-list page scanned in the current submit check; it is
	 * compared with packages.size().
	 */
	private int rowCount;

	@Override
	public void beforeDoOperation(PdsCompTplContext context) {
		initParam(context);
		BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
		String operateKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
		switch (operateKey) {
			case "save":
			case "submit":
				// A failed check cancels the event, so neither the row copying nor the base
				// handling runs.
				if (isCanDoOperation(operateKey)) {
					addPurListCompToTplentry();
					super.beforeDoOperation(context);
				} else {
					beforeDoOperation.setCancel(true);
				}
				break;
			case "unaudit_cfm":
				// unaudit_cfm skips both the checks and the base handling.
				break;
			default:
				super.beforeDoOperation(context);
				break;
		}
	}

	protected boolean isCanDoOperation(String opKey) {
		IFormView iFormView = getView();
		if ("submit".equals(opKey)) {
			packages.clear();
			rowCount = 0;
			List<String> compkeyList = TemplateUtil.getCompKeyListByTplEntry(getModel().getDataEntity());
			for (String compkey : compkeyList) {
				// The page cache maps each component key to the page id of its embedded view;
				// getPackages ignores keys with no cached id.
				String purlistCompId = getPageCache().get(compkey);
				getPackages(purlistCompId);
			}
			// For example, 3 rows with 3 package names passes and 3 rows with none passes, but 3
			// rows with 2 names shows the error and stops.
			if (packages.size() != 0) {
				if(!(packages.size() == rowCount)){
					iFormView.showErrorNotification(
							ResManager.loadKDString("标段必须全为空或必填。", "SrcPurListCompTplServiceImpl_0", "scm-src-common", new Object[0]));
					return false;
				}
			}
		}

		DynamicObject obj = getModel().getDataEntity();
		if (isSrcTypeChange(obj)) {
			// 项目启动的寻源流程已改变，请刷新当前界面后再操作。
			getView().showMessage(ResManager.loadKDString("项目启动的寻源流程已改变，请刷新当前界面后再操作。",
					"SrcPurListCompTplServiceImpl_1", "scm-src-common", new Object[0]));
			return false;
		}
		if (isOrgChanged(obj)) {
			// 项目启动的采购组织已改变，请刷新当前界面后再操作。
			getView().showMessage(ResManager.loadKDString("项目启动的采购组织已改变，请刷新当前界面后再操作。",
					"SrcPurListCompTplServiceImpl_2", "scm-src-common", new Object[0]));
			return false;
		}
		if (isManageTypeChange(obj)) {
			// 项目启动的管理方式已改变，请刷新当前界面后再操作。
			getView().showMessage(ResManager.loadKDString("项目启动的管理方式已改变，请刷新当前界面后再操作。",
					"SrcPurListCompTplServiceImpl_3", "scm-src-common", new Object[0]));
			return false;
		}
		return true;
	}
	/**
	 * Reports a change when no src_project row has this id and the same source type; with no
	 * source type set, it only checks that the id exists.
	 */
	private boolean isSrcTypeChange(DynamicObject obj) {
		QFilter filter = new QFilter("id", "=", obj.getPkValue());
		DynamicObject srcType = obj.getDynamicObject("srctype");
		if (null != srcType) {
			filter.and("srctype", "=", srcType.getPkValue());
		}
		boolean isExists = QueryServiceHelper.exists("src_project", new QFilter[] { filter });
		if (isExists) { // 未变更
			return false;
		}
		return true;
	}
	/**
	 * Works like isSrcTypeChange, comparing managetype when it is not empty.
	 */
	private boolean isManageTypeChange(DynamicObject obj) {
		QFilter filter = new QFilter("id", "=", obj.getPkValue());
		String manageType = obj.getString("managetype");
		if (StringUtils.isNotEmpty(manageType)) {
			filter.and("managetype", "=", manageType);
		}
		boolean isExists = QueryServiceHelper.exists("src_project", new QFilter[] { filter });
		if (isExists) { // 未变更
			return false;
		}
		return true;
	}
	/**
	 * Works like isSrcTypeChange, comparing the organization when one is set.
	 */
	private boolean isOrgChanged(DynamicObject obj) {
		QFilter filter = new QFilter("id", "=", obj.getPkValue());
		DynamicObject org = obj.getDynamicObject("org");
		if (null != org) {
			filter.and("org", "=", org.getPkValue());
		}
		boolean isExists = QueryServiceHelper.exists("src_project", new QFilter[] { filter });
		if (isExists) { // 未变更
			return false;
		}
		return true;
	}
	/**
	 * Adds each non-empty packagename from the page's entryentity to packages and adds all of its
	 * rows to rowCount, so blank names lower the package count but not the row count.
	 */
	private void getPackages(String pageId) {
		if (StringUtils.isNotEmpty(pageId)) {
			DynamicObjectCollection rows = getView().getView(pageId).getModel().getEntryEntity("entryentity");
			rows.forEach(e -> {
				String packageName = e.getString("packagename");
				if (StringUtils.isNotEmpty(packageName)) {
					packages.add(packageName);
				}
			});
			rowCount = rowCount + rows.getRowCount();
		}
	}

	private void addPurListCompToTplentry() {
		// Both flags are handled with isAttach true, so the source template id always takes part
		// in the duplicate check.
		createPurListTplEntryData("isattachpurlist", true);
		createPurListTplEntryData("isaddpurlist", true);
	}

	private void createPurListTplEntryData(String pro, boolean isAttach) {
		List<DynamicObject> currCompEntryList = getCurrTplCompEntry();
		if (currCompEntryList.size() == 0) {
			return;
		}
		Map<String, DynamicObject> purListTplMap = getPurListTplByPro(pro);
		if (purListTplMap.size() == 0) {
			return;
		}
		Map<String, Object> entryGroupKeyMap = getTplEntryGroupKey(pro,isAttach);
		AbstractFormDataModel model = (AbstractFormDataModel) getModel();
		int i = 0;
		TableValueSetter ts = new TableValueSetter();
		for (Map.Entry<String, DynamicObject> tplEntry : purListTplMap.entrySet()) {
			for (DynamicObject compObjEntry : currCompEntryList) {
				// The group key is the target template id, then "_" plus the component id, then
				// "_" plus the source template id when attached, for example 101_55_200. It is
				// built the same way as the keys from getTplEntryGroupKey, so it can detect rows
				// that already exist.
				StringBuilder groupKeySb = new StringBuilder();
				groupKeySb.append(tplEntry.getKey());
				DynamicObject component = compObjEntry.getDynamicObject("tmp_component");
				if (null != component) {
					groupKeySb.append('_').append(component.getPkValue());
				}
				DynamicObject entryTpl = compObjEntry.getDynamicObject("tmp_template");
				if (isAttach && null != entryTpl) {
					groupKeySb.append('_').append(entryTpl.getPkValue());
				}
				if (null != entryGroupKeyMap.get(groupKeySb.toString())) {
					continue;
				}
				// i counts only new rows, and TableValueSetter collects them for a single batch
				// insert.
				ts.set("tmp_template", tplEntry.getKey(), i);
				String bizObj = compObjEntry.getString("tmp_bizobject");
				if (null != bizObj) {
					ts.set("tmp_bizobject", bizObj, i);
				}
				if (null != component) {
					ts.set("tmp_component", component.getPkValue(), i);
				}
				if (isAttach && null != entryTpl) {
					ts.set("srctplid", entryTpl.getPkValue(), i);
				}
				i++;
			}
		}
		if (i > 0) {
			model.batchCreateNewEntryRow("tplentry", ts);
		}
	}

	/**
	 * Returns the tplentry rows whose template matches the form's template field by primary key
	 * string; the list is empty when no template is set.
	 */
	private List<DynamicObject> getCurrTplCompEntry() {
		List<DynamicObject> currCompList = new ArrayList<>();
		Object template = getModel().getValue("template");
		if (null == template) {
			return currCompList;
		}
		DynamicObject templateDy = ((DynamicObject) template);
		DynamicObjectCollection compEntryCols = getModel().getEntryEntity("tplentry");
		for (DynamicObject entryCol : compEntryCols) {
			DynamicObject tplEntryTemplate = entryCol.getDynamicObject("tmp_template");
			if (null != tplEntryTemplate && tplEntryTemplate.getPkValue().toString().equals(templateDy.getPkValue().toString())) {
				currCompList.add(entryCol);
			}
		}
		return currCompList;
	}

	/**
	 * Collects the distinct row templates that have the given boolean flag set, keyed by primary
	 * key string.
	 */
	private Map<String, DynamicObject> getPurListTplByPro(String pro) {
		// K-采购清单模板ID,V-采购清单模板
		Map<String, DynamicObject> isAttachPurListTplMap = new HashMap<>(8);
		DynamicObjectCollection compEntryCols = getModel().getEntryEntity("tplentry");
		for (DynamicObject entryCol : compEntryCols) {
			DynamicObject tplEntryTemplate = entryCol.getDynamicObject("tmp_template");
			if (null != isAttachPurListTplMap.get(tplEntryTemplate.getPkValue().toString())) {
				continue;
			}
			if (tplEntryTemplate.getBoolean(pro)) {
				isAttachPurListTplMap.put(tplEntryTemplate.getPkValue().toString(), tplEntryTemplate);
			}
		}
		return isAttachPurListTplMap;
	}

	/**
	 * Builds group keys for existing rows under flagged templates. Keys are stored only when
	 * isAttach is true, so with false the map stays empty and nothing is skipped.
	 */
	private Map<String, Object> getTplEntryGroupKey(String pro, boolean isAttach) {
		Map<String, Object> entryGroupKeyMap = new HashMap<>();
		DynamicObjectCollection compEntryCols = getModel().getEntryEntity("tplentry");
		for (DynamicObject entryCol : compEntryCols) {
			StringBuilder groupKeySb = new StringBuilder();
			DynamicObject tplEntryTemplate = entryCol.getDynamicObject("tmp_template");
			if (!tplEntryTemplate.getBoolean(pro)) {
				continue;
			}
			groupKeySb.append(tplEntryTemplate.getPkValue());
			DynamicObject component = entryCol.getDynamicObject("tmp_component");
			if (null != component) {
				groupKeySb.append('_').append(component.getPkValue());
			}
			if (isAttach) { // 区分引用来源模板
				groupKeySb.append('_').append(entryCol.getString("srctplid"));
				entryGroupKeyMap.putIfAbsent(groupKeySb.toString(), groupKeySb.toString());
			}
		}
		return entryGroupKeyMap;
	}
}
