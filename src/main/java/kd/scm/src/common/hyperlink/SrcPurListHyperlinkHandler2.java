/*
 * Opens the price change list (src_decisionchgf7) for a purchase-list row when its price,
 * taxprice, amount or taxamount link is clicked. getParamMap reads the row's project and
 * purchase-list ids, and returns null when the parent bill is a tnd bill. hyperlinkHandle filters
 * the list by those two ids and opens it in a new tab.
 */
package kd.scm.src.common.hyperlink;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 采购清单标的单价信息超连接- 打开价格变更处理单
 */
public class SrcPurListHyperlinkHandler2 implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		String fieldName = context.getHyperLinkClickEvent().getFieldName();
		switch (fieldName) {
			case "price":
			case "taxprice":
			case "amount":
			case "taxamount":
				hyperlinkHandle(context.getView(), context.getHyperLinkClickEvent());
				break;
			default:
				break;
		}
	}

	/**
	 * 超连接事件定义 <br>
	 * decisionchgf7  价格变更单
	 * 
	 * @param view
	 * @param evt
	 */
	protected void hyperlinkHandle(IFormView view, HyperLinkClickEvent evt) {
		Map<String, Object> paramMap = this.getParamMap(view, evt);
		if (null == paramMap || paramMap.size() == 0) {
			return;
		}
		QFilter qfilters = new QFilter("project", "=",
				PdsCommonUtils.object2Long(paramMap.get("projectid")));
		qfilters.and("purlist", "=", PdsCommonUtils.object2Long(paramMap.get("purlistid")));
		// Only records flagged isnew appear, not older ones.
		qfilters.and("isnew" , "=" , true);
		OpenFormUtils.openListPage(view, "src_decisionchgf7", ShowType.MainNewTabPage, paramMap, qfilters, null);
	}

	/**
	 * 根据不同的视图对象，组织相应的参数
	 * 
	 * @param view
	 * @param evt
	 * @return
	 */
	protected Map<String, Object> getParamMap(IFormView view, HyperLinkClickEvent evt) {
		IFormView pView = view.getParentView();
		// As in the price analysis handler, a parent whose entity id starts with "tnd" gets no
		// list.
		if (pView.getEntityId().substring(0, 3).equals("tnd")) {
			return null;
		}
		Map<String, Object> paramMap = new HashMap<>();
		DynamicObject row = view.getModel().getEntryRowEntity("entryentity",
				evt.getRowIndex());
		long projectId = row.getLong("project.id");
		paramMap.put("projectid", projectId);
		long purlistId = row.getLong("purlist.id");
		paramMap.put("purlistid", purlistId);
		return paramMap;
	}

}
