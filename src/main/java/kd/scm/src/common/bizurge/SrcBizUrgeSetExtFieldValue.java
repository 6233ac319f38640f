/*
 * Copies every entry of the fieldid map in paramMap2 onto the context's ts object at the context's
 * index. A missing or empty map leaves ts untouched.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

public class SrcBizUrgeSetExtFieldValue implements IExtPluginHandler{
	private static final long serialVersionUID = 1L;
	@Override
	public void process(ExtPluginContext context) {
		Map<String,Object> fieldMap = (Map<String,Object>)context.getParamMap2().get("fieldid");
		if(null == fieldMap || fieldMap.size() <=0) return;
		for(Map.Entry<String, Object> entry : fieldMap.entrySet()) {
			context.getTs().set(entry.getKey(), entry.getValue(), context.getIndex());
		}
	}
}
