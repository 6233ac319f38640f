/*
 * Fills the shared SrcScoreTaskContext before score tasks are pushed. It first sets the entity
 * keys and the stage flags from the operation and the bill entity. It then records the project id,
 * the per-supplier opening flag, the selected package ids, and a QFilter over config rows. If no
 * config rows load, it sets a message, marks the run failed and stops. Otherwise it fills the
 * score type, manage type, index type map and purchase-list flags, then collects the keys of
 * existing score tasks.
 */
package kd.scm.src.common.score.push;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.score.SrcScoreTaskContext;
import kd.scm.src.common.util.SrcBidAssessUtils;

/**
 * 	1、生成评标针对标段的上下文信息，此方法全操作共用。
	2、加载打开映射信息，包括配置、结果两个单据的对应组件，以及评标类型字段
	3、构建评标结果的过滤规则，用于投标供应商的加载，包括标段的过滤以及供应商类型的过滤、针对具体配置的过滤
 */
public class SrcScoreTaskInitContext implements ISrcScoreTaskPush {
	
	private static final long serialVersionUID = 1L;
	
	public void process(SrcScoreTaskContext context) {
		
		// 初始化上下文
		this.initContext(context);
	}
	
	/**
	 * initConfigCompKey must run first, because the stage flags and entity keys it sets steer
	 * every later branch and the config load.
	 */
	protected void initContext(SrcScoreTaskContext context) {
		
		// 加载打开映射信息
		this.initConfigCompKey(context);
		
		DynamicObject billObj = context.getBillObj();
		long projectId = SrmCommonUtil.getPkValue(billObj);
		context.setProjectId(projectId);
		// The flow id from srctype and the bill pk key the flow-config parameter isopenbysupplier,
		// which defaults to false.
		long sourceFlowId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("srctype"));
		boolean isOpenBySupplier = ExtParameterUtils.convertToBoolen(
				ExtParameterUtils.getExtParameterValueById("pds_flowconfig",sourceFlowId,"isopenbysupplier",
						Boolean.FALSE,SrmCommonUtil.getPkValue(context.getBillObj())));
		context.setOpenBySupplier(isOpenBySupplier);


		// Expert evaluation is not split by package, so its selected package set is just {0}.
		if(context.isExpertEvaluate()){
			context.setSelectPackageIds(PdsCommonUtils.buildSet(new Long[]{0L}));
		}else{
			// 构建标段的过滤规则(结合打开标段启用状态和打开标段，历史数据结合已加密的标段)
			Set<Long> selectPackageIds = SrcBidOpenFacade.getSelectPackageIds(projectId, null==context.getView()?"src_bidassess":context.getView().getEntityId());
			// Other stages ask SrcBidOpenFacade for package ids, passing the view's entity id or
			// "src_bidassess" when there is no view.
			context.setSelectPackageIds(selectPackageIds);
		}
		
		// 构建标段的过滤规则
		QFilter qFilter = new QFilter("billid", "=", projectId);
		
		// Package open-state conditions are added only when opening is per package and the stage
		// is not expert evaluation.
		if (!context.isOpenBySupplier() && !context.isExpertEvaluate()) {
			
			if (context.isAptitudeAudit()) {
				
				// During publish, the first audit does not require package.isaptopen.
				if (!"publish".equals(context.getOperation())) {
					qFilter.and("package.isaptopen", "=", "1");
				}
			} else if (context.isAptitudeAudit2()) {

				qFilter.and("package.istecopen", "=", "1");
			} else {

				// With opentype "2", src_bidassess excludes index basetype "2", while src_compare
				// keeps only basetype "2".
				if ("2".equals(context.getBillObj().getString("opentype"))) {//兼容按标段启用标段打开的逻辑

					qFilter.and("package.istecopen", "=", "1");
					if("src_bidassess".equals(context.getBillObj().getDataEntityType().getName())) {
						qFilter.and("indextype.basetype", "!=", "2");//排除商务标指标
					}else if("src_compare".equals(context.getBillObj().getDataEntityType().getName())) {
						qFilter.and("indextype.basetype", "=", "2");//只要商务标指标
					}
				}else if(SrcBidAssessUtils.isParallelOpenTec(context.getBillObj())){//技术标/商务标平行评标

					qFilter.and("indextype.basetype", "!=", "2");//评标汇总排除商务标指标
				}else if(SrcBidAssessUtils.isParallelOpenBiz(context.getBillObj())){//技术标/商务标平行评标

					qFilter.and("indextype.basetype", "=", "2");//商务评标排除技术标指标
				}
			}
		}

		if (null != context.getSelectedRowDatas() && context.getSelectedRowDatas().size() == 0) {

		}

		context.setqFilter(qFilter);
		
		// 获取所有转入的评标供应商
		String selectFields = DynamicObjectUtil.getSelectfields(context.getConfigCompKeyF7(), false);
		// Loads config rows through the F7 key using the filter just stored.
		DynamicObject[] configObjs = BusinessDataServiceHelper.load(context.getConfigCompKeyF7(), selectFields, context.getqFilter().toArray());
		// 判断，是否可以下查找到对应项目标段的评标供应商。
		if(null != configObjs && configObjs.length != 0) {
			context.setConfigObjs(configObjs);

			if (context.isExpertEvaluate()) {
				context.setScoreType(context.getBillObj().getString("scoretype"));
			} else if (context.isAptitudeAudit() || context.isAptitudeAudit2()) {
				context.setScoreType(context.getBillObj().getString("aptitudetype"));
			} else {
					// Score type, the biz-score flag and the by-project flag come from the config
					// header found via the first config row's billid. If no header is found, the
					// context keeps its previous values.
					DynamicObject configObj = QueryServiceHelper.queryOne(context.getConfigCompKey(), "scoretype,isbizscore,isbyproject", new QFilter[]{
							new QFilter("id", "=", configObjs[0].getLong("billid"))});
					if (null != configObj) {
						context.setScoreType(configObj.getString("scoretype"));
						context.setBizScore(configObj.getBoolean("isbizscore"));
						context.setByProject(configObj.getBoolean("isbyproject"));
					}
			}

			String manageType = context.getBillObj().getString("managetype");
			context.setManageType(manageType);

			// 评标指标类型映射
			SrcScoreTaskFacade.getBaseTypeMap(context);

			// This parameter and the next two are keyed by the project id.
			boolean isPushTecByPurlist = ExtParameterUtils.convertToBoolen(
					ExtParameterUtils.getExtParameterValueById("pds_flowconfig",sourceFlowId,"isPushTecScoreTaskByPurlist",
							false,context.getProjectId()));
			context.setPushTecByPurlist(isPushTecByPurlist);
			boolean isPushBizByPurlist = false;
			// The biz purchase-list flag is read only when biz scoring is on; otherwise it stays
			// false.
			if (context.isBizScore()) {
				isPushBizByPurlist= ExtParameterUtils.convertToBoolen(
						ExtParameterUtils.getExtParameterValueById("pds_flowconfig",sourceFlowId,"isPushBizScoreTaskByPurlist",
								false,context.getProjectId()));
			}
			context.setPushBizByPurlist(isPushBizByPurlist);

			//下达采购清单标记行，启用商务指标行
			if(isPushBizByPurlist || isPushTecByPurlist) {
				// If either purchase-list flag is set, the purchase-list ids are gathered and
				// isCreateBizIndexByQuoteBill is never read.
				this.getPurlistIdSet(context);
			}else {
				//是否启用报价单标记行，启用商务指标行
				boolean isCreateBizIndex = ExtParameterUtils.convertToBoolen(
						ExtParameterUtils.getExtParameterValueById("pds_flowconfig",sourceFlowId,"isCreateBizIndexByQuoteBill", false,
								context.getProjectId()));
				context.setCreateBizIndex(isCreateBizIndex);
			}

			
		} else {
			
			context.setMessage(ResManager.loadKDString("\u8bc4\u6807\u8bbe\u7f6e\u4e2d\u6ca1\u6709\u672a\u4e0b\u8fbe\u7684\u8bb0\u5f55,\u4e0d\u5141\u8bb8\u4e0b\u8fbe\u3002", "SrcScoreTaskInitContext_0", "scm-src-common", new Object[0]));
			// This fails the whole run, unlike setPackageSucced. The return skips the
			// existing-task lookups.
			context.setSucced(false);
			return;
		}
		
		SrcScoreTaskFacade.getHasPushScoreTaskSet(context);
		
		this.getScoreTaskSet(context);
	}
	
	/**
	 * 
	 * @Description 获取配置信息实体
	 * @param context
	 */
	public void initConfigCompKey(SrcScoreTaskContext context) {
		
		// Defaults for bid evaluation. The default sets the result F7 key only, not resultCompKey.
		context.setConfigCompKey("src_bidopen_config");
		context.setConfigCompKeyF7("src_bidopenconfig");
		context.setResultCompKeyF7("src_bidassess_tec");
		String entityName  = context.getBillObj().getDataEntityType().getName();

		// The audit keys apply only for pushaptitude or publish on the two audit entities. Any
		// other entity keeps the defaults.
		if("pushaptitude".equals(context.getOperation())|| "publish".equals(context.getOperation())) {
			
			if ("src_aptitudeaudit".equals(entityName)) {
				context.setAptitudeAudit(true);
				context.setConfigCompKey("src_aptitudeconfig");
				context.setConfigCompKeyF7("src_aptitudeconfigf7");
				context.setResultCompKey("src_aptituderesult");
				context.setResultCompKeyF7("src_aptituderesultf7");
			} else if ("src_aptitudeaudit2".equals(entityName)) {
				context.setAptitudeAudit2(true);
				context.setConfigCompKey("src_aptitudeconfig2");
				context.setConfigCompKeyF7("src_aptitudeconfig2f7");
				context.setResultCompKey("src_aptituderesult2");
				context.setResultCompKeyF7("src_aptituderesult2f7");
			}
		} else if("pushevaluate".equals(context.getOperation())){
			
			// pushevaluate switches every key to the expert-evaluation entities.
			context.setExpertEvaluate(true);
			context.setConfigCompKey("src_evaluateconfig");
			context.setConfigCompKeyF7("src_evaluateconfigf7");
			context.setResultCompKey("src_evaluateresult");
			context.setResultCompKeyF7("src_evaluateresultf7");
		}
	}

	public void getPurlistIdSet(SrcScoreTaskContext context) {
		QFilter qFilter = new QFilter("project.id", "=", context.getProjectId());
		if (context.getPackageId() > 0) {
			qFilter.and("package.id", "=", context.getPackageId());
		}
		// Only rows with a supplier set, in the quoted or opened status, not discarded, not biz
		// items, and not terminated or invalid in entrystatus2 are kept.
		qFilter.and("supplier",">", 0);
		qFilter.and(new QFilter("entrystatus", "=", ProjectStatusEnums.QUOTED.getValue()).or("entrystatus", "=",
				ProjectStatusEnums.OPENED.getValue()));//仅查询已报价和已加密的供应商
		qFilter.and("isdiscarded", "=", "0");
		qFilter.and("isbizitem", "=", "0");
		qFilter.and("entrystatus2", "!=", ProjectStatusEnums.TERMINATED.getValue());
		qFilter.and("entrystatus2", "!=", ProjectStatusEnums.INVALID.getValue());
		// Only billtype "2" or "4" rows are kept.
		qFilter.and("billtype", "in", PdsCommonUtils.buildSet("2","4"));
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "supplier.id,package.id,id",  qFilter.toArray());
		// Keys take the form supplier_package_id, for example supplier 101, package 202 and row
		// 303 give "101_202_303". When nothing matches, the context's set is not touched.
		if (rows.size() > 0) {
			Set<String> purlistIdSet = rows.stream()
					.map(e -> {
						return e.getString("supplier.id") + '_' + e.getString("package.id") + '_' + e.getString("id");
					}).collect(Collectors.toSet());
			context.setPurlistIdSet(purlistIdSet);
		}
	}
	
	//获取已存在的评分任务
	public void getScoreTaskSet(SrcScoreTaskContext context) {
		// 加入评标对应关系
		QFilter qFilter = new QFilter("project", "=",  context.getProjectId());
		// Existing tasks with bizstatus "E" are ignored.
		qFilter.and("bizstatus", "!=",  "E");
		String selectFields = "project.id,package.id,purlist.id,supplier.id,indextype.id,srcentryid";
		DynamicObjectCollection rows = QueryServiceHelper.query("src_scoretask", selectFields, qFilter.toArray());
		if(rows.size()>0){
			Set<String> scoreTaskSet = rows.stream()
					.map(e -> {
						// The six ids are joined with underscores, so project 1, package 2,
						// purchase list 3, supplier 4, index type 5 and entry 6 give
						// "1_2_3_4_5_6".
						return e.getString("project.id") + '_' + e.getString("package.id") + '_' + e.getString("purlist.id") + '_' + e.getString("supplier.id") + '_'+ e.getString("indextype.id") + '_'+ e.getString("srcentryid");
			            }).collect(Collectors.toSet());
			// Set only when at least one task exists; otherwise the context's set is left as it
			// was.
			context.setScoreTaskSet(scoreTaskSet);
		}
	}
}
