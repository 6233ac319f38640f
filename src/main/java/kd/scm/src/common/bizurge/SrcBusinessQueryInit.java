/*
 * Init plugin for business queries that prepares the list entity and filter read by
 * SrcBizUrgeUtils.businessQuery. process runs three steps in order: remap the entity id, build the
 * filter, then set the no-filter entity set. The order matters because getQFilter switches on the
 * entity id that getSpecialEntityName may have replaced. Most entities get a single equality
 * filter on a key field, while task, evaluation, purchase-list and reference-query entities build
 * their own compound filters and return early.
 */
package kd.scm.src.common.bizurge;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @description 业务查询
 */
public class SrcBusinessQueryInit implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		getSpecialEntityName(context);
		getQFilter(context);
		getNoFilterEntitySet(context);
	}

	public void getQFilter(ExtPluginContext context) {
		String entityName = context.getEntityId();
		// The calling bill's primary key is used as the project id, and most cases filter on it.
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		
		String keyField = null;
		long billId = 0;
		switch (entityName) {
		case "src_bidassess_log":
			keyField = "projectf7";
			billId = projectId;
			break;
		case "src_project":
			keyField = "source";
			// A project list is filtered by the bill's source id instead of its own id.
			billId = context.getBillObj().getLong("source.id");
			break;
		case "sou_notice":
			keyField = "srcbillid";
			billId = projectId;
			break;
		case "src_scoretask":
		case "src_aptitudetask":
			QFilter scorefilter = new QFilter("project", "=", projectId);
			// 资格审查任务无需考虑单据状态
			if (!"src_aptitudetask".equals(entityName)) {
				scorefilter.and("bizstatus", "in", PdsCommonUtils.buildSet(new String[] { "D", "E" }));
			}
			
			// The basetype depends on the calling form: "src_aptitudeaudit" gives 4,
			// "src_aptitudeaudit2" gives 7, and any other form excludes both.
			switch (context.getBillObj().getDataEntityType().getName()) {
				case "src_aptitudeaudit":
					// 初审
					scorefilter.and("basetype", "=", "4");
					break;
				case "src_aptitudeaudit2":
					// 复审
					scorefilter.and("basetype", "=", "7");
					break;
				default:
					scorefilter.and("basetype", "!=", "4").and("basetype", "!=", "7");
					break;
			}
			
			context.setQfilters(scorefilter);
			// Returning here skips the generic keyField filter at the end of the method.
			return;
		case "src_evaluatetask":
			context.setQfilters(new QFilter("supplier", "=", projectId)
					.and("bizstatus", "in", PdsCommonUtils.buildSet(new String[] { "D", "E" })));
			return;
		case "src_supplierpurlist":
			context.setQfilters(new QFilter("project", "=", projectId).and("supplier", ">", 0));
			return;
		case "pds_referencequery":
			QFilter qfilter = new QFilter("status", "=", "C").and("enable", "=", "1");
			long currUserId = RequestContext.get().getCurrUserId();
			// The reference query keeps enabled records with status "C" whose biznode includes
			// this form's node and whose bizuser includes the current user.
			qfilter.and(ExtFilterUtils.getMultiBaseDataFilter("biznode",ExtFilterUtils.getBizNodeId(context.getBillObj().getDataEntityType().getName())));
			qfilter.and(ExtFilterUtils.getMultiBaseDataFilter("bizuser", currUserId));
			context.setQfilters(qfilter);
			return;
		case "src_expertleave":
		case "src_expertattend":
		case "src_expertaward":
		case "src_expertpunish":
		case "src_experttrain":
		case "src_expertwork":
		case "src_expertchgquery":
			keyField = "expert";
			billId = projectId;
			break;
		default:
			keyField = "project";
			billId = projectId;
			break;
		}
		
		// A zero id, such as a source.id of 0, yields a null filter, which businessQuery treats as
		// "no matching records".
		if (null == keyField || billId == 0) {
			context.setQfilters(null);
		} else {
			context.setQfilters(new QFilter(keyField, "=", billId));
		}
	}

	public void getSpecialEntityName(ExtPluginContext context) {
		String entityName = context.getEntityId();
		switch (entityName) {
		case "src_costdetailanaly":
			// Cost detail analysis queries its entry-level entity instead.
			context.setEntityId("src_costdetailentryanaly");
			break;
		default:
			break;
		}
	}

	public void getNoFilterEntitySet(ExtPluginContext context) {
		// The set stays empty here, so every entity needs a matching filter before its list opens.
		Set<String> entitySet = new HashSet<String>(1);
		context.setCompKeys(entitySet);
	}
}
