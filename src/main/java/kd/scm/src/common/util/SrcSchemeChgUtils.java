/*
 * Applies a project's scheme changes to its configuration data. Two methods update config rows
 * with a new scheme or a new scorer group, one deletes review results and score tasks tied to old
 * schemes, and two reset a status field to "A" on bid-opening and enrollment supplier rows. Each
 * update method loads the matching rows, changes them in memory and saves them in one batch,
 * returning early when nothing matches. getTemplateNumber reads a template's number.
 */
package kd.scm.src.common.util;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcSchemeChgUtils {
/**
	 * 更新配置单据的方案数据
	 * @param configF7Name
	 * @param projectId
	 * @param newAptSchemeMap
	 */
	public static void updateConfigScheme(String configF7Name,
			Long projectId, Map<Long, DynamicObject> newAptSchemeMap) {
		// The map keys are config row ids, so only rows of this project that appear in the map are
		// loaded and updated.
		QFilter qfilter = new QFilter("billid", QCP.equals, projectId);
		qfilter.and("id", QCP.in, newAptSchemeMap.keySet());
		String selectFields = DynamicObjectUtil.getSelectfields(configF7Name, false);
		DynamicObject[] rows=(BusinessDataServiceHelper.load(configF7Name, selectFields,
				qfilter.toArray()));
		if(rows.length == 0) {
			return;
		}
		// Only the two aptitude config entities also take the new scheme's sumscore.
		boolean isAptitude ="src_aptitudeconfigf7".equals(configF7Name)|| "src_aptitudeconfig2f7".equals(configF7Name);
		for(DynamicObject row : rows) {
			DynamicObject obj = newAptSchemeMap.get(row.getLong("id"));
			if (Objects.nonNull(obj)) {
				// A row whose map entry has no newscheme is left unchanged but is still saved with
				// the rest.
				DynamicObject newSchemeObj = obj.getDynamicObject("newscheme");
				if (null != newSchemeObj) {
					row.set("scheme",newSchemeObj.getPkValue());
					row.set("entrystatus", "A");
					row.set("expertcount",newSchemeObj.getInt("expertcount"));
					//资质审查配置需同步新方案的总分值
					if(isAptitude) {
						row.set("sumscore", newSchemeObj.getBigDecimal("sumscore"));
					}
				}
			}
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}
	
	/**
	 * 删除旧方案的评审结果及评分任务数据
	 * @param resultF7Name
	 * @param projectId
	 * @param packageIds
	 * @param oldSchemeIds
	 */
	public static void deleteConfigSchemeData(String resultF7Name,long projectId,
			Set<Long> packageIds,
			Set<Long> oldSchemeIds) {
		//删除评审结果记录
		QFilter  resultFilter =new QFilter("billid", QCP.equals, projectId);
		// Review results are matched through their score task's package and scheme, limited to
		// this project.
		resultFilter.and("scoretask.package", QCP.in, packageIds);
		resultFilter.and("scoretask.scheme", QCP.in, oldSchemeIds);
		DeleteServiceHelper.delete(resultF7Name,resultFilter.toArray());
		
		//删除状态不为E的评分任务
		QFilter taskFilter =new QFilter("project", QCP.equals, projectId);
		taskFilter.and("package", QCP.in, packageIds);
		taskFilter.and("scheme", QCP.in, oldSchemeIds);
		// Score tasks with bizstatus "E" are kept; all other tasks for the old schemes and
		// packages are deleted.
		taskFilter.and("bizstatus", QCP.noequals, "E");
		DeleteServiceHelper.delete("src_scoretask",taskFilter.toArray());
	}
	
	/**
	 * 获取方案模板编码
	 * @param templateObj
	 * @return
	 */
	public static String getTemplateNumber(Object templateObj) {
		//方案模板
		DynamicObject templateDy = null;
		Object template =templateObj;
		// Returns the template's number only when the value is a DynamicObject; null or any other
		// type gives null.
		if(null != template && template instanceof DynamicObject) {
			templateDy =(DynamicObject)template;
			String templateNumber = templateDy.getString("number");
			return templateNumber;
		}
		return null;
	}
	
	/**
	 * 更新配置单据的专家所属组数据
	 * @param configF7Name
	 * @param projectId
	 * @param newAptSchemeMap
	 */
	public static void updateConfigScorer(String configF7Name,
			Long projectId, Map<Long, DynamicObject> newAptSchemeMap) {
		QFilter qfilter = new QFilter("billid", QCP.equals, projectId);
		qfilter.and("id", QCP.in, newAptSchemeMap.keySet());
		String selectFields = DynamicObjectUtil.getSelectfields(configF7Name, false);
		DynamicObject[] rows=(BusinessDataServiceHelper.load(configF7Name, selectFields,
				qfilter.toArray()));
		if(rows.length == 0) {
			return;
		}
		for(DynamicObject row : rows) {
			DynamicObject obj = newAptSchemeMap.get(row.getLong("id"));
			if (Objects.nonNull(obj)) {
				DynamicObjectCollection newscorer = (DynamicObjectCollection) obj.get("newscorer");
				// An entry with an empty newscorer collection leaves the row unchanged.
				if (newscorer.size() == 0) {
					continue;
				}
				//将配置方案绑定的专家所属组修改
				row.set("scorer", PdsCommonUtils.cloneCols(obj, "newscorer"));
				row.set("entrystatus", "A");
				// Expert count is overwritten only when already positive: an existing 3 with five
				// new scorers becomes 5, while an existing 0 stays 0.
				if(row.getInt("expertcount") > 0) {
				  //同步修改专家数量
				  row.set("expertcount",newscorer.size());
				}
			}
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}
	/**
	 * 将开标供应商的指定状态字段置为A
	 * @param fieldName
	 * @param projectId
	 * @param packageIds
	 */
	public static void updateTenderSupplier(String fieldName,
			Long projectId, Set<Long> packageIds) {
		// Bid-opening supplier rows are matched by the project id and package ids, and every match
		// gets the given field set to "A".
		QFilter qfilter = new QFilter("billid.id", QCP.equals, projectId);
		qfilter.and("package.id", QCP.in, packageIds);
		String selectFields = DynamicObjectUtil.getSelectfields("src_bidopensupplier", true);
		DynamicObject[] rows=(BusinessDataServiceHelper.load("src_bidopensupplier", selectFields,
				qfilter.toArray()));
		if(rows.length == 0) {
			return;
		}
		for(DynamicObject row : rows) {
			row.set(fieldName, "A");
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}
	/**
	 * 将报名供应商的指定状态字段置为A
	 * @param fieldName
	 * @param projectId
	 * @param packageIds
	 */
	public static void updateEnrollSupplier(String fieldName,
			Long projectId, Set<Long> packageIds) {
		// Same reset for enrollment supplier rows, filtered on billid directly rather than
		// billid.id.
		QFilter qfilter = new QFilter("billid", QCP.equals, projectId);
		qfilter.and("package.id", QCP.in, packageIds);
		String selectFields = DynamicObjectUtil.getSelectfields("src_enrollsupplier", true);
		DynamicObject[] rows=(BusinessDataServiceHelper.load("src_enrollsupplier", selectFields,
				qfilter.toArray()));
		if(rows.length == 0) {
			return;
		}
		for(DynamicObject row : rows) {
			row.set(fieldName, "A");
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}
}
