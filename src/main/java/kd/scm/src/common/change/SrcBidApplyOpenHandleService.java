/*
 * Change handler that writes new winner and bidder counts from a change bill into the project's
 * rule component. It requeries the project by bill number to read its source type. The VIE type
 * targets "src_vie_rule" and its "bidnumber" field, and every other type targets
 * "src_project_rule" and "biderqty". It copies the values from the "src_winnumchg" component,
 * saves, and logs the success message.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 开标阶段
 * 				修改赢标供应商数</br>
 * 				修改参与报价的最低供应商数
 *
 */
public class SrcBidApplyOpenHandleService implements IDataHandleService {

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();
		DynamicObject bidChangeObj = handleEvent.getObj();
		// The project reference is used only for its bill number, which keys the lookup below.
		String billno = bidChangeObj.getDynamicObject("project").getString("billno");
		//变更组件对象 src_winnumchg
		DynamicObject purlistObjects = TemplateUtil.getCompData(bidChangeObj, "src_winnumchg");
		String entityName = "src_project_rule"; 
		String fieldName = "biderqty";
		DynamicObject srcProject = QueryServiceHelper.queryOne("src_project", 
				"id,billno,sourcetype.number,managetype", new QFilter[]{new QFilter("billno", "=", billno)});
		String sourcetypeNumber = srcProject.getString("sourcetype.number");
		// Example: a VIE project gets the new bidder count in "bidnumber", and any other type gets
		// it in "biderqty"; the winner count always goes to "winerqty".
		if(sourcetypeNumber.equals(SourceTypeEnums.VIE.getValue())){
			entityName = "src_vie_rule"; 
			fieldName = "bidnumber";
		}
		DynamicObject supObject = TemplateUtil.getComponentData(srcProject.getString("id"), entityName);
		supObject.set("winerqty",purlistObjects.get("newwinerqty"));
		supObject.set(fieldName, purlistObjects.get("newbiderqty"));
		// Both counts are saved in one call, and the log is written only after the save returns.
		SaveServiceHelper.save(new DynamicObject[]{supObject});
		String message = ResManager.loadKDString("变更成功", "SrcBidApplyOpenHandleService_0", "scm-src-common", new Object[0]);
		result.setSuccess(true);
		result.setMessage(message);
		handleLog(handleEvent, message);
		return result;
	}

	/**
	 * Every handled change is recorded on the change bill through SrcBidChangeUtil.log.
	 */
	@Override
	public void handleLog(HandleEvent handleEvent, String message) {
		DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange,message);
	}

}
