/*
 * Fills the decision notice table with purchase-list rows for one supplier. handleEntryData reads
 * the supplier from the template parameters, filters src_purlistf7 by that supplier and the
 * template bill's project, and queries the getSelectFields columns in the orderby001 sort order.
 * Each row is then turned into a map through convertRowData.
 */
package kd.scm.src.common.notice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.noticetpl.context.PdsNoticeCustomDataContext;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.src.common.enums.SrcPurListResultEnum;

public class SrcDecisionPurListCustomDataHandle extends SrcCustomDataHandle{

	private static final long serialVersionUID = 1L;
	
	@Override
	public void handleEntryData(PdsNoticeCustomDataContext dataContext,
			List<Map<String, String>> customTableData) {
		super.handleEntryData(dataContext, customTableData);
		Map<String, Object> paramMap = dataContext.getNoticeTplContext().getParamMap();
		Object sup = paramMap.get("supplier");
		// Without a supplier DynamicObject in the parameters no query runs and the table stays
		// empty.
		if(null != sup && sup instanceof DynamicObject) {
			DynamicObject supObj = (DynamicObject)sup;
			QFilter filter = this.getQfilter(dataContext, supObj);
			
			String orderBy = PdsOrderByUtils.getOrderByString("orderby001");
			DynamicObjectCollection cols = QueryServiceHelper.query(getQueryDataEntityKey(),
					this.getSelectFields(dataContext), filter.toArray(), orderBy);
			for (DynamicObject col : cols) {
				customTableData.add(this.convertRowData(col));
			}
		}
	}
	
	@Override
	public QFilter getQfilter(PdsNoticeCustomDataContext dataContext, DynamicObject supObj) {
		QFilter filter = new QFilter("supplier", "=", supObj.getPkValue());// 供应商
		filter.and("supplier", ">", Long.valueOf(0));// 供应商ID > 0
		// Only rows with entry status C are kept, and the project must equal the bill's primary
		// key.
		filter.and("entrystatus", "=", "C");
		filter.and("project", "=", dataContext.getNoticeTplContext().getBillObj().getPkValue());
		return filter;
	}
	
	@Override
	public String getCustomEntityKey() {
		return "src_purlist_stand";
	}

	@Override
	public String getQueryDataEntityKey() {
		return "src_purlistf7";
	}
	
	@Override
	public Object getVal(DynamicObject obj, Object attribute, String pro, String fieldFormat) {
		// The result field is shown as its enum name rather than its stored value; a null value
		// reaches the lookup as the text "null".
		if("result".equals(pro)) {
			return SrcPurListResultEnum.getNameByValue(String.valueOf(attribute));
		}
		return super.getVal(obj, attribute, pro, fieldFormat);
	}
}
