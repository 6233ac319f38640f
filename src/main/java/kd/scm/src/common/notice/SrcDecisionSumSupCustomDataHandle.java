/*
 * Fills the decision notice table with decision-summary supplier rows. handleEntryData takes the
 * supplier from the template parameters, loads src_decisionsumsup records matching it and the
 * bill, and converts each through the inherited convertRowData, with no explicit sort order.
 */
package kd.scm.src.common.notice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.noticetpl.context.PdsNoticeCustomDataContext;

public class SrcDecisionSumSupCustomDataHandle extends SrcCustomDataHandle {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void handleEntryData(PdsNoticeCustomDataContext dataContext,
			List<Map<String, String>> customTableData) {
		super.handleEntryData(dataContext, customTableData);
		Map<String, Object> paramMap = dataContext.getNoticeTplContext().getParamMap();
		Object sup = paramMap.get("supplier");
		if(null != sup && sup instanceof DynamicObject) {
			DynamicObject supObj = (DynamicObject)sup;
			QFilter filter = this.getQfilter(dataContext, supObj);
			// Uses load rather than query, so each record arrives as a full business object;
			// skipped entirely when the supplier parameter is absent.
			DynamicObject[] cols = BusinessDataServiceHelper.load(getQueryDataEntityKey(),
					this.getSelectFields(dataContext), filter.toArray(), null);
			for (DynamicObject col : cols) {
				customTableData.add(convertRowData(col));
			}
		}
	}
	
	@Override
	public QFilter getQfilter(PdsNoticeCustomDataContext dataContext, DynamicObject supObj) {
		QFilter filter = new QFilter("supplier", "=", supObj.getPkValue());// 供应商
		filter.and("supplier", ">", Long.valueOf(0));// 供应商ID > 0
		Object pkVal = dataContext.getNoticeTplContext().getBillObj().getPkValue();
		// parentid is compared as text, so a bill key of 1001 is matched as "1001".
		filter.and("parentid", "=", String.valueOf(pkVal));
		return filter;
	}

	@Override
	public String getCustomEntityKey() {
		return "src_decisionsum_sup";
	}

	@Override
	public String getQueryDataEntityKey() {
		return "src_decisionsumsup";
	}
}
