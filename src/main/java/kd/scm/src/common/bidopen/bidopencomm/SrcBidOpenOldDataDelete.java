/*
 * Clears evaluation data from an earlier opening of a project so it can be opened again. It marks
 * score tasks "E", except base types 4 and 7. It deletes the evaluation summary, suggestions and
 * their attachments (again sparing 4 and 7), and results. It resets open-config entries to "A" and
 * clears the supplier rows' push flag. Each step filters only by project ID and does not depend on
 * the others.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;

//21. 开标时数据处理。
public class SrcBidOpenOldDataDelete implements ISrcBidOpenHandler {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
	
	public SrcBidOpenOldDataDelete() {
	}

	@Override
	public void process(SrcBidOpenContext context) {
		deleteOldData(context);
	}

	/**
	 * 删除原有数据
	 * 
	 * @param context
	 */
	protected void deleteOldData(SrcBidOpenContext context) {
		IFormView view = context.getView();
		// Uses the context's project ID when positive, and otherwise the primary key of the view's
		// bill.
		long projectId = context.getProjectId() > 0 ? context.getProjectId()
				: SrmCommonUtil.getPkValue(view.getModel().getDataEntity());
		invalidScoreTask(view, projectId);
		deleteScoreSummary(view, projectId);
		deleteSuggestion(view, projectId);
		deleteScoreResult(view, projectId);
		updateAptitudeConfig(view, projectId);
		updateTenderSupplier(view,projectId);
	}

	/**
	 * 废弃原有评标任务
	 * 
	 * @param view
	 * @param projectId
	 */
	protected void invalidScoreTask(IFormView view, long projectId) {
		QFilter taskFilter = new QFilter("project", "=", projectId);
		taskFilter.and("indextype.basetype", "!=", "4");
		taskFilter.and("indextype.basetype", "!=", "7");// 不对资质性评标任务进行处理
		// Tasks already "E" are left out, so they are not saved again.
		taskFilter.and("bizstatus", "!=", "E");
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_scoretask", "bizstatus", taskFilter.toArray());
		if (rows.length == 0) {
			return;
		}
		for (DynamicObject row : rows) {
			row.set("bizstatus", "E");
		}
		// 2.保存
		PdsCommonUtils.saveDynamicObjects(rows);
	}

	/**
	 * 删除评标汇总
	 * 
	 * @param view
	 * @param projectId
	 */
	protected void deleteScoreSummary(IFormView view, long projectId) {
		QFilter tecFilter = new QFilter("billid", "=", projectId);
		DeleteServiceHelper.delete("src_bidassess_tec", tecFilter.toArray());
	}

	/**
	 * 删除评标建议数据
	 * 
	 * @param view
	 * @param projectId
	 */
	protected void deleteSuggestion(IFormView view, long projectId) {
		QFilter sugFilter = new QFilter("billid.project", "=", projectId);
		sugFilter.and("billid.basetype", "!=", "4");// 不对资质性评标任务进行删除
		sugFilter.and("billid.basetype", "!=", "7");// 不对资质性评标任务进行删除
		DeleteServiceHelper.delete("src_scoresuggestionf7", sugFilter.toArray());
		// Attachments are keyed by project ID plus "_1". Example: project 1001 gives "1001_1".
		String billId = String.valueOf(projectId) + '_' + "1";
		QFilter qfilters = new QFilter("finterid", "=", billId);
		qfilters.and("fattachmentpanel", "=", "attachmentpanel");
		qfilters.and("fbilltype", "=", "src_scoresuggestion");
		DeleteServiceHelper.delete("bos_attachment", qfilters.toArray());
	}

	/**
	 * 删除评标结果
	 * 
	 * @param view
	 * @param projectId
	 */
	protected void deleteScoreResult(IFormView view, long projectId) {
		QFilter bizFilter = new QFilter("billid", "=", projectId);
		DeleteServiceHelper.delete("src_bidassess_biz", bizFilter.toArray());
	}
	
	/**
	 * 更新资质主动登陆配置表
	 * 
	 * @param view
	 * @param projectId
	 */
	protected void updateAptitudeConfig(IFormView view, long projectId) {
		//1.查询数据
		QFilter configFilter = new QFilter("billid","=",projectId);
		// Only entries not already "A" are loaded and reset.
		configFilter.and("entrystatus","!=","A");
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_bidopenconfig", "entrystatus", configFilter.toArray());
		for (DynamicObject row : rows) {
			row.set("entrystatus","A");
		}
		//2.保存
		PdsCommonUtils.saveDynamicObjects(rows);
	}

	/**
	 * 更新供应商报价状态
	 * @param view
	 * @param projectId
	 */
	protected void updateTenderSupplier(IFormView view, long projectId) {
		//1.查询
		QFilter qFilter = new QFilter("billid","=",projectId);
		// Only rows whose flag is "1" are loaded, and each is set back to "0".
		qFilter.and("isbidpush","=","1");// 是否已下达评标任务
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_bidopensupplier", "isbidpush", qFilter.toArray());
		for (DynamicObject row : rows) {
			row.set("isbidpush", "0");
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}
}
