/*
 * Builds a fixed set of header, system, status, audit and tracking field names that change
 * comparison should skip. The set is stored through setCompKeys for the comparison step to read.
 */
package kd.scm.src.common.expertchange;

import java.util.HashSet;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 变更比较时需排除的字段
 *
 */
public class SrcExpertChangeExcludedFields implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;


	@Override
	public void process(ExtPluginContext context) {
		// 获取所有不需要比较的字段
		getExcludedFields(context);
	}

	/**
	 * 获取所有不需要比较的字段
	 *
	 * @param context
	 */
	public void getExcludedFields(ExtPluginContext context) {
		 // 系统字段、特殊关联字段等不做比较
		 Set<String> excludedFields = new HashSet<String>(32);
		 // Both "id"/"fid" and "seq"/"fseq" are listed, so the set matches whichever form a
		 // property name takes.
		 excludedFields.add("id");
		 excludedFields.add("fid");
		 excludedFields.add("fseq");
		 excludedFields.add("seq");
		 excludedFields.add("billno");
		 excludedFields.add("description");
		 // The "expert" link is in the set because it always points at the same expert on both
		 // objects.
		 excludedFields.add("expert");
		 excludedFields.add("status");
		 excludedFields.add("enable");
		 excludedFields.add("creator");
		 excludedFields.add("createtime");
		 excludedFields.add("modifier");
		 excludedFields.add("modifytime");
		 excludedFields.add("auditor");
		 excludedFields.add("auditdate");
		 excludedFields.add("lastupdateuser");
		 excludedFields.add("lastupdatetime");
		 // 存储中
		 context.setCompKeys(excludedFields);
	}

}
