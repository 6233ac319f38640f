/*
 * Shared helpers for the scoring flow: check and normalize numeric score strings, load an index
 * record and its auto-value plugin into an SrcScoreContext, build QFilters over review base type
 * and score task status, and run assessment-status handler chains. Index records are cached in
 * PdsObjectPools under "src_index|<id>", so repeated lookups of one index reach the database once.
 * getIndexPlugin reads the object that getIndexObj stored, so it must run after it. The base type
 * comes from the context's param map, or from the view's custom params when that map is null.
 */
package kd.scm.src.common.score;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.assessstatus.ISrcAssessStatusHandler;
import kd.scm.src.common.score.assessstatus.SrcAssessStatusContext;
import kd.scm.src.common.score.assessstatus.SrcAssessStatusHandlerApt;
import kd.scm.src.common.score.assessstatus.SrcAssessStatusHandlerApt2;
import kd.scm.src.common.score.assessstatus.SrcAssessStatusHandlerBiz;
import kd.scm.src.common.score.assessstatus.SrcAssessStatusHandlerTec;
import kd.scm.src.common.score.assessstatus.SrcScoreAssessStatusHandler;
import kd.scm.src.common.score.assessstatus.SrcScorerTaskStatusHandler;
import kd.scm.src.common.score.autoscore.ISrcAutoGetValue;

public class SrcScoreHelper{
	
	/**
	 * Integer part is a single 0 or digits not starting with 0, with at most three decimals and no
	 * sign: "12.5" and "0.125" match, while "012", "1.2345", "-1" and ".5" do not.
	 */
	private static final String regEx = "^(([1-9]{1}\\d*)|(0{1}))(\\.\\d{1,3})?$";
	
	public static boolean isNumberValue(DynamicObject scoreObj,String propertyName) {
		String propertyValue=scoreObj.getString(propertyName);
		return propertyValue.matches(regEx);
	}
	
	public static boolean isNumberValue(String propertyValue) {
		return propertyValue.matches(regEx);
	}
	
	/**
	 * Null or blank gives "", a zero of any scale gives "0", and other values lose trailing zeros
	 * in plain notation, e.g. "12.500" becomes "12.5" and "1E+2" becomes "100"; text BigDecimal
	 * cannot parse throws NumberFormatException.
	 */
	public static String formatNumberValue(Object value) {
		String newValue="";
		if(value == null){
			newValue = "";
		}else {
			if(value.toString().trim().length() == 0){
				newValue = "";
			}else{
				if(new BigDecimal(value.toString()).compareTo(BigDecimal.ZERO) == 0){
					newValue = "0";
				}else{
					newValue = value.toString();
				}
			}
		}
		if(newValue.length() != 0 ) {
			newValue=new BigDecimal(newValue).stripTrailingZeros().toPlainString();
		}
		return newValue;
	}
	
	public static void getIndexObj(SrcScoreContext context) {
		// An index id of 0 means no index, so the context's index object is left as it was.
		if(context.getIndexId() == 0l)return;
		String key="src_index|"+String.valueOf(context.getIndexId());
		DynamicObject indexObj=(DynamicObject)PdsObjectPools.getInstance(key);
		// Only a cache miss reaches the database, and the existence check keeps loadSingle from
		// running for a missing id; then null is set on the context and nothing is cached.
		if(indexObj==null && QueryServiceHelper.exists("src_index", context.getIndexId())) {
			indexObj=BusinessDataServiceHelper.loadSingle(context.getIndexId(),"src_index");
			PdsObjectPools.putInstance(key, indexObj);
		}
		context.setIndexObj(indexObj);
	}
	
	public static void getIndexPlugin(SrcScoreContext context) {
		if(context.getIndexObj()==null)return;
		String pluginName=context.getIndexObj().getString("pluginname");
		// Without a plugin name the context's plugin stays unset, so only indexes that name a
		// plugin get automatic values.
		if(StringUtils.isBlank(pluginName))return;
		ISrcAutoGetValue indexPlugin=(ISrcAutoGetValue) ExtPluginFactory.getInstance()
				.getExtPluginInstanceSingle(pluginName);
		context.setIndexPlugin(indexPlugin);
	}
	
	public static QFilter getBaseTypeFilter(SrcScoreContext context,String keyField) {
		// By default both qualification review types are excluded; a non-blank "basetype"
		// parameter replaces this filter entirely, so asking for "4" or "7" explicitly does
		// include them.
		QFilter qfilters = new QFilter(keyField, "!=", "4");// 无需处理资格预选评审
		qfilters.and(keyField, "!=", "7");// 无需处理资格后评审
		
		Map<String, Object> paramMap = context.getParamMap();
		if (null == paramMap && context.getView() != null)
			paramMap = context.getView().getFormShowParameter().getCustomParams();
		if (null != paramMap && paramMap.size() > 0 && !StringUtils.isBlank(paramMap.get("basetype"))) {
			Object bastTypeObj = paramMap.get("basetype");
			// A Set or List becomes an "in" condition, e.g. ["1","2"]; any other value is matched
			// with "=".
			if (bastTypeObj instanceof Set || bastTypeObj instanceof List) {
				qfilters = new QFilter(keyField, "in", bastTypeObj);
			} else {
				qfilters = new QFilter(keyField, "=", bastTypeObj);
			}
		} 
		return qfilters; 
	}

	// 获取评标类型
	private static String getScoreBaseType(SrcScoreContext context) {
		Map<String, Object> paramMap = context.getParamMap();
		if (null == paramMap && context.getView() != null)
			paramMap = context.getView().getFormShowParameter().getCustomParams();
		if (null == paramMap)
			return "";
		Object bastTypeObj = paramMap.get("basetype");
		String baseType;
		if (bastTypeObj instanceof List) {
			List<String> bastTypeList = (List<String>) bastTypeObj;
			// More than one base type collapses to "1", a one-element list yields that element,
			// and the list needs at least one entry for get(0); a missing map gives "".
			if (bastTypeList.size() > 1) {
				baseType = "1";
			} else {
				baseType = bastTypeList.get(0);
			}
		} else {
			baseType = PdsCommonUtils.object2String(paramMap.get("basetype"), "");
		}
		
		return baseType;
	}

	public static boolean isAptitudeScore1(SrcScoreContext context) {
		String baseType=getScoreBaseType(context);
		if(baseType.equals("4"))
			return true;
		return false;
	}
	
	public static boolean isAptitudeScore2(SrcScoreContext context) {
		String baseType=getScoreBaseType(context);
		if(baseType.equals("7"))
			return true;
		return false;
	}
	
	private static QFilter getProjectFilter(long projectId,long packageId){
		QFilter qFilter= new QFilter("project.id", "=", projectId);
		// A packageId of 0 or below keeps the filter at project level, covering every package of
		// the project.
		if(packageId>0)
			qFilter.and("package.id", "=", packageId);
		return qFilter;
	}

	//根据项目ID获取未评分信息
	public static QFilter getUnScoreFilter(long projectId,long packageId) {
		QFilter qFilter=getProjectFilter(projectId,packageId);
		// Unscored means any status other than SCORED and other than "E", so tasks in status "E"
		// count as neither scored nor unscored in isAllScored.
		qFilter.and("bizstatus", "!=", SrmScoreStatusEnum.SCORED.getValue());
		qFilter.and("bizstatus", "!=", "E");
		return qFilter;
	}
	
	//根据项目ID获取已评分信息
	public static QFilter getHasScoreFilter(long projectId,long packageId) {
		QFilter qFilter=getProjectFilter(projectId,packageId);
		qFilter.and("bizstatus", "=", SrmScoreStatusEnum.SCORED.getValue());
		return qFilter;
	}
	
	public static QFilter getUnScoreIndexFilter(long projectId,long packageId,QFilter indexFilter) {
		return getUnScoreFilter( projectId, packageId).and(indexFilter);
	}
	
	public static QFilter getHasScoreIndexFilter(long projectId,long packageId,QFilter indexFilter) {
		return getHasScoreFilter( projectId, packageId).and(indexFilter);
	}
	
	public static boolean isAllScored(QFilter hasScoreFilter,QFilter unScoreFilter) {
		// True only when at least one scored task matches and no unscored one does; with no
		// matching tasks at all it returns false.
		if(QueryServiceHelper.exists("src_scoretask", hasScoreFilter.toArray())
				&& ! QueryServiceHelper.exists("src_scoretask", unScoreFilter.toArray()))
			return true;
		else
			return false;
	}
	
	
	public static void assessStatusCommHandle(SrcAssessStatusContext context,String number,String defaultPlugin) {
		// Handlers run in the order returned, all on the same context, so a later handler sees
		// what earlier ones set.
		List<ISrcAssessStatusHandler> handlers=ExtPluginFactory.getInstance().getExtPluginInstancesSingle(number,defaultPlugin);
		for(ISrcAssessStatusHandler handler:handlers) {
			handler.process(context);
		}
	}
	
	//技术评估状态处理
	public static void handleTecStatus(SrcAssessStatusContext context) {
		assessStatusCommHandle(context,SrcAssessStatusHandlerTec.class.getSimpleName(),SrcAssessStatusHandlerTec.class.getName());
	}
	
	//商务评估状态处理
	public static void handleBizStatus(SrcAssessStatusContext context) {
		assessStatusCommHandle(context,SrcAssessStatusHandlerBiz.class.getSimpleName(),SrcAssessStatusHandlerBiz.class.getName());
	}
	
	//资格预评审评估状态处理
	public static void handleAptStatus(SrcAssessStatusContext context) {
		assessStatusCommHandle(context,SrcAssessStatusHandlerApt.class.getSimpleName(),SrcAssessStatusHandlerApt.class.getName());
	}
	
	//资格后评审评估状态处理
	public static void handleAptStatus2(SrcAssessStatusContext context) {
		assessStatusCommHandle(context,SrcAssessStatusHandlerApt2.class.getSimpleName(),SrcAssessStatusHandlerApt2.class.getName());
	}
	
	//评审任务处理
	public static void handleScorerTaskStatus(SrcAssessStatusContext context) {
		assessStatusCommHandle(context,SrcScorerTaskStatusHandler.class.getSimpleName(),SrcScorerTaskStatusHandler.class.getName());
	}
	
	//评估状态处理
	private static void handleAssessStatus(SrcAssessStatusContext context) {
		assessStatusCommHandle(context,SrcScoreAssessStatusHandler.class.getSimpleName(),SrcScoreAssessStatusHandler.class.getName());
	}
	
	/**
	 * Wraps the arguments and the operation key in a new SrcAssessStatusContext, runs the
	 * SrcScoreAssessStatusHandler chain, then copies its finish flag back so the caller reads the
	 * outcome from scoreContext.
	 */
	public static void handleAssessStatus(SrcScoreContext scoreContext,DynamicObject scorertaskObj,
			List<DynamicObject> scorertaskList,List<DynamicObject> packageList,boolean isAuditScore) {
		SrcAssessStatusContext context=new SrcAssessStatusContext();
		context.setScorertaskObj(scorertaskObj);
		context.setScorertaskList(scorertaskList);
		context.setPackageList(packageList);
		context.setAuditScore(isAuditScore);
		context.setScoreContext(scoreContext);
		context.setOpKey(scoreContext.getOpKey());
		handleAssessStatus(context);
		scoreContext.setFinishScore(context.isFinishScore());
	}
	
	public static boolean isNeedSuggestion(IFormView view,long projectId) {
		Map<String, Object> paramMap = view.getFormShowParameter().getCustomParams();
		if (null == paramMap)
			return false;
		QFilter qfilters = new QFilter("id", "=", projectId);
		DynamicObject projectObj = QueryServiceHelper.queryOne("src_project", "srctype.id,id",
				qfilters.toArray());
		if (null == projectObj)
			return false;
		
		String isneedsuggestion=null;
		String baseType = PdsCommonUtils.object2String(paramMap.get("basetype"), "");
		// Each base type reads its own flow setting: "4" reads isneedsuggestion, "7" reads
		// isneedsuggestion2 and any other reads isneedsuggestion3, looked up in pds_flowconfig by
		// the project's source type and project id with false as default.
		if(baseType.equals("4"))
			isneedsuggestion="isneedsuggestion";
		else if(baseType.equals("7"))
			isneedsuggestion="isneedsuggestion2";
		else
			isneedsuggestion="isneedsuggestion3";

		return ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", projectObj.getLong("srctype.id"),
				isneedsuggestion, false,projectObj.getLong("id")));
	}
	
	public static String getBillId(IFormView view) {
		long billId = PdsCommonUtils.object2Long(view.getModel().getValue("project_id"));// 项目
		// A zero project id from the model falls back to the "billid" show parameter; the key
		// joins id and base type, e.g. project 123 with base type "1" gives "123_1".
		if (billId == 0) {
			Map<String, Object> params = view.getFormShowParameter().getCustomParams();
			billId = PdsCommonUtils.object2Long(params.get("billid"));
		}
		String basetype = view.getModel().getDataEntity().getString("basetype");// 评标类型
		return String.valueOf(billId) + '_' + basetype;
	}
}
