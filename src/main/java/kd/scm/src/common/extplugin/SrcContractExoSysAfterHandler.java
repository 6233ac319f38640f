/*
 * Runs after a contract has been synced to the external system. It marks the matching src_decision
 * record as processed and writes user and date fields from the bill onto the stored src_contract
 * record. process runs the decision update first and the base-info update second. Each step
 * reloads its own target by the context bill's primary key and saves it separately.
 */
package kd.scm.src.common.extplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 
* @Description:合同同步外系统之后运行的方法
 */
public class SrcContractExoSysAfterHandler implements IExtPluginHandler{

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		updateDecisionInfo(context);
		updateBaseInfo(context);
	}
	/**
	*
	* @Description:更新决策的业务状态和单据状态
	* @param context
	 */
	public void updateDecisionInfo(ExtPluginContext context) {
		DynamicObject billObj = context.getBillObj();
		// Filters src_decision by the contract bill's own primary key, so only a decision with
		// that same id is touched; with no match an empty array is saved.
		QFilter filter = new QFilter("id", "=", billObj.getPkValue());
		DynamicObject[] objs = BusinessDataServiceHelper.load("src_decision", "id,billstatus,bizstatus", filter.toArray());
		for (DynamicObject obj : objs) {
			obj.set("bizstatus", ProcessStatusEnums.PROCESSED.getValue());
			obj.set("billstatus", "C");
		}
		SaveServiceHelper.save(objs);
	}

	public void updateBaseInfo(ExtPluginContext context) {
		//更新申请人、申请时间、审核人、审核时间、修改人、修改时间信息
		DynamicObject billObj = context.getBillObj();
		QFilter filter = new QFilter("id", "=", billObj.getPkValue());
		DynamicObject obj = BusinessDataServiceHelper.loadSingle("src_contract","id,creator,createtime,auditor,auditdate,lastupdatetime,lastupdateuser",filter.toArray());
		long userId = RequestContext.get().getCurrUserId();
		Date now = TimeServiceHelper.now();
		List<String> userArra = new ArrayList<String>();
		userArra.add("creator");
		userArra.add("auditor");
		userArra.add("lastupdateuser");
		for(String userPro : userArra) {
			StringBuilder userKey = new StringBuilder(userPro);
			userKey.append(".id");
			// Compares the stored user id with the one on the in-memory bill. A nonzero bill value
			// that differs overwrites the stored one, and a zero bill value is replaced by the
			// current request user. An equal nonzero value is left as it is. For example,
			// creator.id 0 on the bill becomes the current user's id.
			long realUser = obj.getLong(userKey.toString());
			long user = billObj.getLong(userKey.toString());
			if(user!=0 && user!=realUser) {
				obj.set(userPro, user);
				continue;
			}else if(user ==0) {
				obj.set(userPro, userId);
			}
		}
		List<String> dateArra = new ArrayList<String>();
		dateArra.add("createtime");
		dateArra.add("auditdate");
		dateArra.add("lastupdatetime");
		for(String dateKey : dateArra) {
			// A null date on the bill becomes the current server time; any other value is copied
			// onto the stored record.
			Object date = billObj.get(dateKey);
			if(null == date) {
				obj.set(dateKey, now);
				continue;
			}else {
				obj.set(dateKey, date);
			}
		}
		SaveServiceHelper.save(new DynamicObject[] {obj});
	}
}
