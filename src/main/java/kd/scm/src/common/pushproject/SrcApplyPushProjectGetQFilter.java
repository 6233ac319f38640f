/*
 * Builds the entry-level filter for sourcing-application details to push and stores it in the
 * context. It starts from handleIds and then requires isproject on the parent bill (1 or 2 when
 * handleOk is false, only 2 otherwise), billstatus C and demandstatus A. It also requires
 * entrysrctype2 equal to 0 when verifyOk is false, or above 0 when verifyOk is true.
 */
package kd.scm.src.common.pushproject;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * <pre> 
 * 寻源申请下推项目启动 - 获取过滤条件
 * </pre>
 * 
 */

public class SrcApplyPushProjectGetQFilter implements IExtPluginHandler {

	/** 序列化*/
	private static final long serialVersionUID = 1L;
	
	@Override
	public void process(ExtPluginContext context) {
		// 获取过滤条件
		getQFilter(context);
	}
	
	public void getQFilter(ExtPluginContext context) {
		QFilter qfilter = new QFilter("id", "in", context.getHandleIds());

		if (!context.isHandleOk()) {
			QFilter typeFilter = new QFilter("billid.isproject", "=", "1");
			typeFilter.or("billid.isproject", "=", "2");
			qfilter.and(typeFilter);
		} else {
			qfilter.and("billid.isproject", "=", "2");
		}

		qfilter.and("billid.billstatus", "=", "C");

		if (!context.isVerifyOk()) {
			qfilter.and("entrysrctype2", "=", 0L);
		} else {
			qfilter.and("entrysrctype2", ">", 0L);
		}

		qfilter.and("demandstatus", "=", "A");

		// 保存过滤条件
		context.setQfilters(qfilter);
	}
}
