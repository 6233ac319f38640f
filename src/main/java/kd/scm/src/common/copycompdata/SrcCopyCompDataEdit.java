/*
 * Form plugin for a component-copy dialog opened from a bill. Choosing a project fills the entry
 * grid through one extension plugin. The copy operation is refused unless a grid row is selected,
 * and after it runs a second plugin starts the copy. Both plugins get a fresh context holding only
 * this view, so they read the project and rows from it.
 */
package kd.scm.src.common.copycompdata;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.copycompdata.comm.SrcCopyCompBeginCopyData;
import kd.scm.src.common.copycompdata.comm.SrcCopyCompCreateCompEntry;

/**
 * <p>
 * 复制组件数据操作插件编辑页面
 * </p>
 * 
 */
public class SrcCopyCompDataEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

	/**
	 * Fills projectid from the custom parameter given when the view was opened, before any user
	 * edit.
	 */
	@Override
	public void afterCreateNewData(EventObject evt) {
		super.afterCreateNewData(evt);

		// 获取参数，主要包括项目标识的获取。
		this.getModel().setValue("projectid", PdsCommonUtils.getCustomParamValue(this.getView(), "projectid"));
	}

	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);

		String key = evt.getProperty().getName();
		// Only a change of the project field triggers work; every other property falls through.
		switch (key) {
			case "project":
				// 创建复制组件分录
				this.createCompEntry();
				break;
		}
	}

	/**
	 * 在关联项目后，生成相应的复制组件分录信息。
	 */
	private void createCompEntry() {
		ExtPluginContext context = new ExtPluginContext();
		context.setView(this.getView());
		// The component entries are built from the view held in the context, so the new project
		// value is read from the model at this point.
		ExtPluginFactory.executeExtplugin(SrcCopyCompCreateCompEntry.class.getSimpleName(), context, true);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
		if ("copy".equals(opKey)) {
			// 校验是否选中记录
			EntryGrid grid = this.getView().getControl("entryentity");
			int[] selectedIds = grid.getSelectRows();
			// A null or an empty selection both count as nothing chosen, and the operation is
			// cancelled after the message is shown.
			if (selectedIds == null || selectedIds.length == 0) {
				this.getView().showMessage(ResManager.loadKDString("请至少选择一个组件进行复制。", "SrcCopyCompDataEdit_0", "scm-src-common", new Object[0]));
				args.setCancel(true);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);

		// 操作后的复制
		if ("copy".equals(args.getOperateKey())) {
			this.copyCompData();
		}
	}

	/**
	 * 开始进行组件数据的复制。
	 */
	private void copyCompData() {
		ExtPluginContext context = new ExtPluginContext();
		context.setView(this.getView());
		ExtPluginFactory.executeExtplugin(SrcCopyCompBeginCopyData.class.getSimpleName(), context, true);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String key = evt.getProperty().getName();
		switch (key) {
			case "project":
				// 项目过滤
				DynamicObject billObj = this.getView().getParentView().getModel().getDataEntity();
				Map<String, Object> paramMap = new HashMap<String, Object>(1);
				paramMap.put("ismustinput", true);
				// The ismustinput flag is passed to the scheme filter along with the parent bill
				// and this view's entity id.
				SchemeFilterUtils.setSchemeF7Filter(evt, billObj, getView().getEntityId(), paramMap);
				break;
		}
	}

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);

		BasedataEdit projectEdit = this.getView().getControl("project");
		// The null check lets the form load when it has no project control.
		if (projectEdit != null) {
			projectEdit.addBeforeF7SelectListener(this);
		}
	}

}
