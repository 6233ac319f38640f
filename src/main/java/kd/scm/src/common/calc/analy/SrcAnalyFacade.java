/*
 * Builds the comparison-analysis context from rows of the analysis-tool entity. initAnalyContext
 * queries rows only when the context has none. It reads them by project (billId) or by a caller
 * filter, or otherwise by a filter scoped to the current user. It then collects the distinct
 * values of each column into the context's sets. getFormShowPara runs this for one project and
 * turns the context into JSON for a form parameter.
 */
package kd.scm.src.common.calc.analy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.calc.ISrcCalcFacade;
import kd.scm.src.common.calc.SrcGlobalCalcContext;
import kd.scm.src.common.calc.rank.SrcRankFacade;
import kd.scm.src.common.util.SrcProjectMemberUtil;

public class SrcAnalyFacade implements ISrcCalcFacade {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column aliases such as project, packagename and compkey are the names that the flat-row
	 * branch of initAnalyContext reads.
	 */
	private static final String SELECTFIELDS = "project.id project,package.id package,package.packagename packagename,category.id category,purlist.id purlist,material.id material,bidmaterial.id bidmaterial,suppliertype,supplier.id supplier,compkey.number compkey";
	

	@Override
	public void calculate(String entityName, long billId,
			SrcGlobalCalcContext globalContext, boolean isResetPurlist) {
		
	}
	
	/**
	 * 初始化对比分析上下文
	 * 
	 */
	
	public static void initAnalyContext(SrcAnalyContext analyContext) {
		if(analyContext == null){
			analyContext = new SrcAnalyContext();
		}
		// Rows already on the context are kept as given, so a caller can supply its own rows and
		// skip the query.
		if(analyContext.getRows() == null){
			// A positive billId or any filter goes to the project path, which chooses between the
			// two itself. Only when both are absent are the rows scoped to the current user.
			if((analyContext.getBillId() > 0)||(null != analyContext.getQfilter())){
				getCompareToolRowsByProjectId(analyContext);
			}else{
				getCompareToolRowsByUserId(analyContext);
			}
		}

		Set<Long> projectSet = new HashSet<Long>(16);
		Set<Long> packageSet = new HashSet<Long>(16);
		Set<Long> categorySet = new HashSet<Long>(16);
		Set<Long> purlistSet = new HashSet<Long>(16);
		Set<Long> bidmaterialSet = new HashSet<Long>(16);
		Set<Long> supplierSet = new HashSet<Long>(16);
		Set<String> compkeySet = new HashSet<String>(16);
		if((analyContext.getRows() != null)&&(analyContext.getRows().size() != 0)){
			for(DynamicObject row:analyContext.getRows()){
				// Rows come in two shapes. Query results carry the flat aliases from SELECTFIELDS,
				// while rows whose project is a reference object are read through dotted paths.
				if(row.get("project") instanceof DynamicObject){
					projectSet.add(row.getLong("project.id"));
					// A row whose package name is "ByItem" still adds its other ids but adds no
					// package id.
					if(!"ByItem".equals(row.getString("package.name"))){
						packageSet.add(row.getLong("package.id"));
					}
					categorySet.add(row.getLong("category.id"));
					bidmaterialSet.add(row.getLong("bidmaterial.id"));
					purlistSet.add(row.getLong("purlist.id"));
					supplierSet.add(row.getLong("supplier.id"));
					compkeySet.add(row.getString("compkey.number"));
				}else{
					projectSet.add(row.getLong("project"));
					if(!"ByItem".equals(row.getString("packagename"))){
						packageSet.add(row.getLong("package"));
					}
					categorySet.add(row.getLong("category"));
					bidmaterialSet.add(row.getLong("bidmaterial"));
					purlistSet.add(row.getLong("purlist"));
					supplierSet.add(row.getLong("supplier"));
					compkeySet.add(row.getString("compkey"));
				}
			}
		}else{
			// With no rows, each set still gets one placeholder entry so that none is empty. The
			// id sets hold 0.
			projectSet.add(0L);
			packageSet.add(0L);
			categorySet.add(0L);
			bidmaterialSet.add(0L);
			purlistSet.add(0L);
			supplierSet.add(0L);
			compkeySet.add("");
		}
		analyContext.setProjectSet(projectSet);
		analyContext.setPackageSet(packageSet);
		analyContext.setCategorySet(categorySet);
		// materialSet receives the bid-material set, the same instance that is passed to
		// setBidmaterialSet. The material column is not collected.
		analyContext.setMaterialSet(bidmaterialSet);
		analyContext.setBidmaterialSet(bidmaterialSet);
		analyContext.setPurlistSet(purlistSet);
		analyContext.setSupplierSet(supplierSet);
		analyContext.setCompkeySet(compkeySet);
	}
	
	


	/**
	 * Reads billId as the project id and keeps only open, non-discarded entries of that project. A
	 * query that matches nothing stores an empty collection here, not null.
	 */
	public static void getCompareToolRowsByProjectId(SrcAnalyContext analyContext) {
		long projectId = analyContext.getBillId();
		if(projectId > 0){
			QFilter qfilters = new QFilter("project", "=", projectId)
					.and(new QFilter("isdiscarded", "=", "0"))
					.and("entrystatus", "=",ProjectStatusEnums.OPENED.getValue());
			DynamicObjectCollection rows = QueryServiceHelper.query("src_analysetool", SELECTFIELDS, qfilters.toArray());
			analyContext.setRows(rows);
		}else if((null != analyContext.getQfilter())){
			QFilter qfilters = analyContext.getQfilter();
			DynamicObjectCollection rows = QueryServiceHelper.query("src_analysetool", SELECTFIELDS, qfilters.toArray());
			if(rows.size() > 0){
				analyContext.setRows(rows);
			}else{
				analyContext.setRows(null);
			}
		}else{
			analyContext.setRows(null);
		}
	}
	
	/**
	 * Example: projectId 1001 gives a context with billId 1001 and filled rows and sets, stored as
	 * a JSON string under the key "analyse".
	 */
	public static Map<String, Object> getFormShowPara(long projectId){
		SrcAnalyContext analyContext = new SrcAnalyContext();
		analyContext.setBillId(projectId);
		SrcAnalyFacade.initAnalyContext(analyContext);
		Map<String, Object> paraMap = new HashMap<String, Object>(16);
		paraMap.put("analyse", SerializationUtils.toJsonString(analyContext));
		return paraMap;
	}
	
	public static QFilter getCompareToolFilterByUserId(){
		List<String> bizStatus = new ArrayList<String>(Arrays.asList(new String[]{"C", "D", "E", "F", "H", "I", "J"}));
		QFilter qfilter = new QFilter("entrystatus", "in", bizStatus);
		Object isbidderAuth = ParamUtil.getParamObj("0DUM2+6E41IA", "isbidderauth");
		// A missing parameter counts as enabled. A non-Boolean value fails the cast with
		// ClassCastException.
		if(null==isbidderAuth || (Boolean)isbidderAuth){
			QFilter userFilter = new QFilter("project.creator", "=", RequestContext.get().getCurrUserId());
			List<Long> projectIds = SrcProjectMemberUtil.getProjMemberIDListByBizObj("src_compare");
			// Member project ids of both business objects are merged into one list, so a project
			// may appear twice in the "in" filter.
			projectIds.addAll(SrcProjectMemberUtil.getProjMemberIDListByBizObj("src_decision"));
			QFilter projectFilter = new QFilter("project", "in", projectIds);
			qfilter.and(userFilter.or(projectFilter));
		}
		return qfilter;
	}
	
	/**
	 * Unlike the filter path, an empty result is stored here as an empty collection, not null.
	 */
	public static void getCompareToolRowsByUserId(SrcAnalyContext analyContext) {
		
		QFilter qfilters = getCompareToolFilterByUserId();
		DynamicObjectCollection rows = QueryServiceHelper.query("src_analysetool",
				SELECTFIELDS, qfilters.toArray());
		analyContext.setRows(rows);
	
	}

	/**
	 * Returns the SrcRankFacade registered as the single extension instance, cast to that type. It
	 * does not return an SrcAnalyFacade.
	 */
	public static SrcRankFacade getInstance() {
		return (SrcRankFacade) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(SrcRankFacade.class.getName());
	}

}
