/*
 * Runs scoring on a bid-evaluation form by passing one shared SrcScoreContext through ordered
 * steps that SrcScoreFactory supplies, mostly as lists of ISrcScore. Each step reads and writes
 * the context: fields, filter, queried objects, flags and messages. So calls follow an order:
 * fields and filter before the query, the query before loading, prepareCalcData before
 * verifyScoreData. Submitting chains verify, prepare and commit, then reloads the data. Other
 * methods send return-for-rescoring through a new transaction, send messages by operation or bill
 * type, query analysis rows and save reasons back to scored records.
 */
package kd.scm.src.common.score;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.analyse.ISrcScoreReturnHandle;
import kd.scm.src.common.score.analyse.ISrcScoreReturnVerify;
import kd.scm.src.common.score.autoscore.ISrcAutoGetValue;
import kd.scm.src.common.score.prepare.SrcScoreGetFields;
import kd.scm.src.common.score.prepare.SrcScoreGetQFilterBizOpen;
import kd.scm.src.common.score.prepare.SrcScoreGetQFilterStatic;
import kd.scm.src.common.score.prepare.SrcScoreQueryData;
import kd.scm.src.common.score.result.SrcScoreHandleAnalysis;

/**
 * 评标模型对应的外观类
 *
 */
public class SrcScoreFacade {

	/**
	 * 构造 Context 上下文对象
	 *
	 * @param formView
	 * @return
	 */
	public static SrcScoreContext createScoreContext(IFormView formView) {
		// The factory's init instance builds the context from the view; every later pipeline
		// method works only on that context and returns nothing.
		return SrcScoreFactory.getInitContextInstance().createScoreContext(formView);
	}

	/**
	 * 根据 评分单据主页面 获取需要查询的字段信息
	 *
	 * @param context
	 */
	public static void getSelectFields(SrcScoreContext context) {

		// Steps run in the list's order against the same context, so their results can only be
		// seen through the context afterwards.
		List<ISrcScore> scoreInstances = SrcScoreFactory.getSelectFieldsInstances();
		for (ISrcScore scoreInstance : scoreInstances) {
			scoreInstance.process(context);
		}

	}

	/**
	 * 根据 评分单据主页面 获取过滤条件
	 *
	 * @param context
	 */
	public static void getQFilter(SrcScoreContext context) {

		// The filter built here is read back with getScoreQFilter, which
		// getCacheFilterOrBuildFilter then serializes into the page cache.
		List<ISrcScore> scoreInstances = SrcScoreFactory.getQFilterInstances();
		for (ISrcScore scoreInstance : scoreInstances) {
			scoreInstance.process(context);
		}

	}

	/**
	 * 根据查询字段信息、过滤条件 查询单据得到结果信息
	 * 
	 * @param context
	 */
	public static void queryScoreData(SrcScoreContext context) {

		SrcScoreFactory.getQueryDataInstance().process(context);
	}

	/**
	 * 根据查询到的单据信息 到 分录评分页签中进行加载
	 * 
	 * @param context
	 */
	public static void loadScoreData(SrcScoreContext context) {

		SrcScoreFactory.getLoadDataInstance().process(context);
	}

	/**
	 * 根据分录页签中的数据进行保存到数据库
	 * 
	 * @param context
	 */
	public static void saveScoreData(SrcScoreContext context) {

		SrcScoreFactory.getSaveDataInstance().process(context);
	}

	/**
	 * 参数信息输入时 对该行参数数据控制
	 * 
	 * @param formView
	 */
	public static void inputControl(IFormView formView, int rowIndex) {

		// A fresh context is built on each call, so no state from earlier rows carries over;
		// showMessage is forced on so a verify failure can reach the user.
		SrcScoreContext context = createScoreContext(formView);
		context.setShowMessage(true);
		context.setCurrentRowIndex(rowIndex);

		// The row comes from the score_entry entry at rowIndex, so rowIndex must be a valid index
		// in that entry.
		DynamicObject entryRows = context.getView().getModel().getEntryRowEntity("score_entry",
				rowIndex);
		context.setCurrentScoreRow(entryRows);

		/*
		 * 校验前需先调用prepareCalcData
		 */
		SrcScoreFacade.prepareCalcData(context);

		/*
		 * 业务校验
		 */
		SrcScoreFacade.verifyScoreData(context);
		// A message shows only when verification failed, its message is non-empty and showing is
		// on; a failure with an empty message stays silent.
		if (!context.isVerifySucced() && context.getVerifyMessage().length() > 0 && context.isShowMessage()) {
			context.getView().showMessage(context.getVerifyMessage());
		}

	}

	/**
	 * 对选中的单据的分录行 的评分信息进行自动计算、保存、展示。
	 * 
	 * @param context
	 */
	public static void calculateScore(SrcScoreContext context) {

		// Every calculation step runs; unlike verifyScoreData, no flag stops the loop early.
		List<ISrcScore> scoreInstances = SrcScoreFactory.getCalcScoreInstances();
		for (ISrcScore scoreInstance : scoreInstances) {

			scoreInstance.process(context);
		}
	}

	/**
	 * 对复制出来的数据 初始化评分。
	 * 
	 * @param context
	 */
	public static void afterCopyScore(SrcScoreContext context) {

		// Only one step runs here, not a list.
		ISrcScore scoreInstance = SrcScoreFactory.getAfterCopyInstance();
		scoreInstance.process(context);
	}

	/**
	 * 对选中的评分行 进行计算 计算考虑 评分过滤规则 正序逆序 最高最低去除分 等
	 * 
	 * @param context
	 */
	public static void prepareCalcData(SrcScoreContext context) {

		List<ISrcScore> scoreInstances = SrcScoreFactory.getCalcPrepareInstances();
		for (ISrcScore scoreInstance : scoreInstances) {
			scoreInstance.process(context);
		}

	}

	/**
	 * 对现有的评分信息进行校验
	 * 
	 * @param context
	 */
	public static void verifyScoreData(SrcScoreContext context) {

		List<ISrcScore> scoreInstances = SrcScoreFactory.getVerifyDataInstances();
		// The flag is reset before the loop, so a failure left by an earlier call cannot stop the
		// first step.
		context.setVerifySucced(true);
		for (ISrcScore scoreInstance : scoreInstances) {

			scoreInstance.process(context);
			// 校验时 有一个校验不通过 直接跳出 其余的不进行校验
			if (!context.isVerifySucced()) {
				// With three steps where the second sets the flag false, the third never runs; the
				// after-verify step below still runs on both outcomes.
				break;
			}
		}

		// 校验后的处理
		SrcScoreFactory.getVerifyAfterInstance().process(context);

	}

	/**
	 * 对现有的评分单位 进行状态处理
	 * 
	 * @param context
	 */
	public static void handleScorerStatus(SrcScoreContext context) {

		// Like the other handle methods below, this delegates to a single factory step and reports
		// only through the context.
		SrcScoreFactory.getHandleScorerInstance().process(context);

	}

	/**
	 * 对现有的评分项(一级指标) 进行状态处理
	 * 
	 * @param context
	 */
	public static void handleSystemIndexStatus(SrcScoreContext context) {

		SrcScoreFactory.getHandleSysIndexInstance().process(context);

	}

	/**
	 * 对现有的评分项(二级指标) 进行状态处理
	 * 
	 * @param context
	 */
	public static void handleManualIndexStatus(SrcScoreContext context) {

		SrcScoreFactory.getHandleManIndexInstance().process(context);

	}

	/**
	 * 对现有的评分信息 进行状态处理
	 * 
	 * @param context
	 */
	public static void handleScoreStatus(SrcScoreContext context) {

		SrcScoreFactory.getHandleScoreStatusInstance().process(context);

	}

	/**
	 * 对现有的评分项 进行否决处理
	 * 
	 * @param context
	 */
	public static void handleVeto(SrcScoreContext context) {

		SrcScoreFactory.getHandleVetoInstance().process(context);

	}

	/**
	 * 对现有的单据的分录行信息进行提交
	 * 
	 * @param context 按分录、单据（投标单、专家、项目）进行处理 主要要注意提交后的状态处理
	 */
	public static void submitScoreData(SrcScoreContext context) {
		// 提交验证无异常
		context.setCommitSucced(true);
		// The commit flag starts true, so a stage that never sets it false counts as passed;
		// clearing the prepare message keeps text from an earlier submit out of this one.
		context.setPrepareMessage("");
		verifyCommitData(context);
		// The verify stage already showed its own message, so this only stops the submit.
		if (!context.isCommitSucced()) {
			return;
		}

		prepareCommitData(context);
		// Prepare failures end the submit the same way, before anything is committed.
		if (!context.isCommitSucced()) {
			return;
		}

		// The commit message is cleared just before committing, so text left by the earlier stages
		// is not shown again below.
		context.setCommitMessage("");
		commitScoreData(context);
		// This shows any non-empty commit message, including one written on success.
		if (context.getCommitMessage().length() > 0 && context.isShowMessage()) {
			context.getView().showMessage(context.getCommitMessage());

		}

		// The reload runs only on success and repeats the full pipeline: fields, filter, query,
		// load.
		if (context.isCommitSucced()) {

			// 提交成功后重新查询并加载评分数据
			getSelectFields(context);
			// 优先使用页面缓存中的过滤条件
			getCacheFilterOrBuildFilter(context);
			queryScoreData(context);
			loadScoreData(context);
		}

	}

	/**
	 * When the page cache holds a serialized filter under "qfilter", it is reused; otherwise the
	 * filter is built and its serialized form is cached, so later calls on the same page skip
	 * rebuilding.
	 */
	public static void getCacheFilterOrBuildFilter(SrcScoreContext context) {
		Object qfilterObj = context.getView().getPageCache().get("qfilter");
		if (null != qfilterObj) {
			QFilter qfilter = QFilter.fromSerializedString(context.getView().getPageCache().get("qfilter"));

			context.setScoreQFilter(qfilter);
		} else {
			getQFilter(context);
			// After getQFilter runs, getScoreQFilter must be non-null, or serializing it fails.
			context.getView().getPageCache().put("qfilter", context.getScoreQFilter().toSerializedString());
		}
	}

	/**
	 * 对提交的校验
	 * 
	 * @param context
	 */
	private static void verifyCommitData(SrcScoreContext context) {
		// Every submit-verify step runs with no early break; any step may set the commit flag
		// false and write a commit message.
		List<ISrcScore> scoreInstances = SrcScoreFactory.getHandleVerifyInstances();
		for (ISrcScore scoreInstance : scoreInstances) {
			scoreInstance.process(context);
		}

		if (!context.isCommitSucced() && context.getCommitMessage().length() > 0 && context.isShowMessage()) {
			context.getView().showMessage(context.getCommitMessage());
		}

	}

	/**
	 * 对提交处理前的处理 校验完成后、处理前
	 * 
	 * @param context
	 */
	private static void prepareCommitData(SrcScoreContext context) {
		// This has the same pattern as verification; a failure set here stops submitScoreData
		// before commitScoreData.
		List<ISrcScore> scoreInstances = SrcScoreFactory.getHandlePrepareInstances();
		for (ISrcScore scoreInstance : scoreInstances) {
			scoreInstance.process(context);
		}

		if (!context.isCommitSucced() && context.getCommitMessage().length() > 0 && context.isShowMessage()) {
			context.getView().showMessage(context.getCommitMessage());
		}

	}

	/**
	 * 对提交处理 处理
	 * 
	 * @param context
	 */
	private static void commitScoreData(SrcScoreContext context) {
		// Commit steps all run even if one sets the flag false; the message rule below matches the
		// other stages.
		List<ISrcScore> scoreInstances = SrcScoreFactory.getCommitScoreInstances();
		for (ISrcScore scoreInstance : scoreInstances) {
			scoreInstance.process(context);
		}

		if (!context.isCommitSucced() && context.getCommitMessage().length() > 0 && context.isShowMessage()) {
			context.getView().showMessage(context.getCommitMessage());
		}

	}

	/**
	 * 根据选中行的评分项的值，进行自动评分
	 * 
	 * @param context
	 */
	public static void autoScoreForIndex(SrcScoreContext context) {
		// All auto-score steps for the selected indexes run in order, with no flag check.
		List<ISrcScore> scoreInstances = SrcScoreFactory.getAutoScoreIndexInstances();
		for (ISrcScore scoreInstance : scoreInstances) {
			scoreInstance.process(context);

		}
	}

	/**
	 * 根据选中行的项目，进行全员评分自动评分
	 * 
	 * @param context
	 */
	public static void autoScoreForProject(SrcScoreContext context) {
		ISrcScore scoreInstance = SrcScoreFactory.getAutoScoreProjectInstance();
		scoreInstance.process(context);
		// This shows any non-empty auto-score message, whatever the outcome, so
		// getAutoScoreMessage must not return null.
		if (context.getAutoScoreMessage().length() > 0 && context.isShowMessage()) {
			context.getView().showMessage(context.getAutoScoreMessage());
		}
	}
	
	/**
	 * 调用消息发送服务
	 * @param billObj
	 * @param billType
	 * @param operation
	 */
	public static void sendScoreTaskMessage(DynamicObject billObj, String billType,String operation) {
		// The primary key becomes a long and is passed as a one-element array to whichever
		// operation runs.
		long billId = PdsCommonUtils.object2Long(billObj.getPkValue());
		OperateOption option = OperateOption.create();
		// Both option variables are passed as the strings "false" and "true".
		option.setVariableValue("isStrict", String.valueOf(false));
		option.setVariableValue("ishasright", String.valueOf(true));
		// The operation is checked first: for any of these five names the billType is ignored, so
		// bizopen on src_aptitudeaudit still runs scoretasksendmsg on pds_sendmessage.
		if (Objects.equals(operation, "allopen") || Objects.equals(operation, "tecopen")
				|| Objects.equals(operation, "bizopen") || Objects.equals(operation, "aptopen")|| Objects.equals(operation, "pushscore")) {// 全员/技术/商务/资审开标及推送评分
			OperationServiceHelper.executeOperate("scoretasksendmsg", "pds_sendmessage", new Long[] { billId }, option);
		}else if(Objects.equals(billType, "src_aptitudeaudit")){// 资格审核
			OperationServiceHelper.executeOperate("aptitudeauditsendmsg", "pds_sendmessage", new Long[] { billId }, option);
		}else if(Objects.equals(billType, "src_aptitudeaudit2")){// 资格审核2
			OperationServiceHelper.executeOperate("aptitudeaudit2sendmsg", "pds_sendmessage", new Long[] { billId }, option);
		}else if(Objects.equals(billType, "src_expertevaluate")){// 专家评标
			// The expert-evaluation case runs on its own entity rather than pds_sendmessage; a
			// billType matching no branch sends nothing.
			OperationServiceHelper.executeOperate("scoretasksendmsg", "src_expertevaluate", new Long[] { billId }, option);
		}
	}	
	
	/**
	 * 评标退回重评
	 * @param objects
	 * @param context
	 */
	public static void scoreReturn(Object[] objects, SrcScoreContext context) {
		// 校验
		List<ISrcScoreReturnVerify> verifies = SrcScoreFactory.getScoreReturnVerifyInstances();
		// Once a verifier sets the flag false, the later verifiers are skipped rather than
		// breaking the loop.
		context.setVerifySucced(true);
		for (ISrcScoreReturnVerify itf : verifies) {
			if (context.isVerifySucced()) {
				itf.process(context);
			}
		}
		if (!context.isVerifySucced()) {
			// When verification fails, the method returns before any transaction opens, so nothing
			// is written.
			return;
		}

		// 处理
		TXHandle tx = TX.requiresNew();
		try {
			List<ISrcScoreReturnHandle> handles = SrcScoreFactory.getScoreReturnHandleInstances();
			for (ISrcScoreReturnHandle itf : handles) {
				if (context.isVerifySucced()) {
					itf.process(context);
				}
			}
		} catch (Exception e) {
			// Any exception marks the transaction for rollback and records the failure in the
			// context instead of rethrowing, so callers must check isVerifySucced.
			tx.markRollback();
			context.setVerifySucced(false);
			// The resource text holds a %1$s placeholder; String.format below fills it with the
			// exception message.
			String verifyMsg = ResManager.loadKDString("退回重评失败，原因：%1$s。", "SrcScoreFacade_5", "scm-src-common",
					new Object[0]);
			context.setVerifyMessage(String.format(verifyMsg, e.getMessage()));
			return;
		} finally {
			// Closing happens on success and on the failure return alike.
			tx.close();
		}
	}

	/**
	 * 根据评标对应的项目计算对应的详细分析的信息
	 * 
	 * @param projectSet
	 */
	public static void computeDetailAVG(Set<Long> projectSet) {
		// The context carries only the project set, with no view, so the analysis step has only
		// those project ids to work from.
		SrcScoreHandleAnalysis itf = new SrcScoreHandleAnalysis();
		SrcScoreContext context = new SrcScoreContext();
		context.setProjectSet(projectSet);
		itf.process(context);
	}

	/**
	 * 获取评标详细分析相关的查询数据
	 * 
	 * @param context
	 * @return
	 */
	public static DynamicObject[] getScoreDetailRows(SrcScoreContext context) {

		// Rows must belong to the context's project, have a bill status other than "E", and have
		// an index library id above zero.
		QFilter qFilters = new QFilter("project", "=", context.getProjectId());
		qFilters.and("billid.bizstatus", "!=", "E");
		qFilters.and("entryid.indexlib.id", ">", Long.valueOf(0L));
		// With no view, the bill counts as not evaluate-type, so src_scoreanalyse is queried.
		boolean isEvaluate = null == context.getView() ? false
				: isEvaluateScore(context.getView().getEntityId());
		String analyseEntityName = isEvaluate ? "src_evaluateanalyse" : "src_scoreanalyse";
		// All fields of the chosen entity are selected before the load.
		String selectfields = DynamicObjectUtil.getSelectfields(analyseEntityName, false);
		return BusinessDataServiceHelper.load(analyseEntityName, selectfields, qFilters.toArray());
	}

	/**
	 * 获取指定单据的详细分析相关的查询数据
	 * 
	 * @param analyDetailId
	 * @param analyDetailEntity
	 * @return
	 */
	public static DynamicObject[] getSupAnalyDetailRows(long analyDetailId, String analyDetailEntity) {

		// Rows are limited to the given bill and to indexes that have a positive index library id.
		QFilter qFilters = new QFilter("billid", "=", analyDetailId);
		qFilters.and("index.indexlib.id", ">", Long.valueOf(0L));
		String selectfields = DynamicObjectUtil.getSelectfields(analyDetailEntity, false);
		return BusinessDataServiceHelper.load(analyDetailEntity, selectfields, qFilters.toArray());
	}

	/**
	 * 自动取值评分的处理方式 通过扩展插件实现
	 * 
	 * @param scoreRows
	 */
	public static void autoGetIndexValue(DynamicObject[] scoreRows) {

		// The context holds only the rows; each extension plugin registered under the interface's
		// simple name runs in the returned order, and none registered means nothing happens.
		SrcScoreContext context = new SrcScoreContext();
		context.setAutoGetValueRows(scoreRows);
		// 可扩展的取值函数
		List<ISrcAutoGetValue> autoGetValuePlugins = ExtPluginFactory.getInstance()
				.getExtPluginInstances(ISrcAutoGetValue.class.getSimpleName(), null);
		for (ISrcAutoGetValue scoreInstance : autoGetValuePlugins) {
			scoreInstance.process(context);
		}
	}

	/**
	 * 获取指标值对应字段
	 * 
	 * @param context
	 */
	public static String getIndexKey(SrcScoreContext context) {
		// 来源字段 对应到平台取值
		return context.getIndexObj().getString("valuefield");
	}
	
	/**
	 * 获取指标聚合值对应字段
	 * 
	 * @param context
	 */
	public static String getIndexCombKey(SrcScoreContext context) {
		return "";
	}

	/**
	 * 根据form是评标还是专家评标的不同，调用不同的业务处理
	 * @param view 评标单据
	 * @param args beforeDoOperation事件参数
	 * @param objects 选中的记录的id
	 */
	public static void scoreReturn(IFormView view, BeforeDoOperationEventArgs args, Object[] objects) {
		// 是否选中
		if (null == objects || objects.length == 0) {
			// With no selection, the user gets a tip and the operation is cancelled before any
			// context is built.
			view.showTipNotification(ResManager.loadKDString("请选择需要退回重评的记录。", "SrcScoreFacade_4", "scm-src-common", new Object[0]));
			args.setCancel(true);
			return;
		}

		SrcScoreContext context = new SrcScoreContext();
		context.setObjects(objects);
		// The scorer map starts empty with room for one entry.
		context.setScorerMap(new HashMap<>(1));
		Map<String, Object> paramMap = view.getFormShowParameter().getCustomParams();
		context.setParamMap(paramMap);
		context.setView(view);
		// Whether the bill is evaluate-type comes from the entity id rule in isEvaluateScore.
		context.setEvaluate(isEvaluateScore(view.getEntityId()));

		SrcScoreFacade.scoreReturn(objects, context);
		// On failure the verify message is shown as detail under a fixed title, and the operation
		// is cancelled.
		if (!context.isVerifySucced()) {
			view.showMessage(
					ResManager.loadKDString("您所选记录不符合退回重评的条件。", "SrcScoreFacade_6", "scm-src-common", new Object[0]),
					context.getVerifyMessage(), null);
			args.setCancel(true);
			return;
		} else {
			// Success is announced on the parent view, so without a parent there is no
			// notification or refresh; the operation is not cancelled.
			if (null != view && null != view.getParentView()) {
				view.getParentView().showSuccessNotification(
						ResManager.loadKDString("退回重评成功。", "SrcScoreFacade_7", "scm-src-common", new Object[0]));
				// 刷新父页面
				PdsCommonUtils.refreshParentView(view);
			}
		}

	}

	/**
	 * 获取对应的detailid
	 * @param view
	 * @return
	 */
	public static Object[] getSelectDetailids(IFormView view) {
		// The selected indexes of entryentity map, in selection order, to the primary keys of each
		// row's detailid; an empty selection yields an empty array.
		EntryGrid entryGrid = (EntryGrid) view.getControl("entryentity");
		int[] indexs = entryGrid.getSelectRows();
		Object[] objects = new Object[indexs.length];
		for (int i = 0; i < indexs.length; i++) {
			DynamicObject row = view.getModel().getEntryRowEntity("entryentity", indexs[i]);
			objects[i] = SrmCommonUtil.getPkValue(row.getDynamicObject("detailid"));
		}
		return objects;
	}

	/**
	 * 选中行保存
	 * 根据选中的id加载已评分的记录，按detailid回填对应行的reason后保存
	 * @param rows
	 * @param objects
	 * @param entityName
	 */
	public static void saveData(DynamicObjectCollection rows, Object[] objects, String entityName) {

		// map获取key值
		Map<Long, DynamicObject> scoreMap = rows.stream().collect(Collectors.groupingBy(e -> e.getLong("detailid.id"),
				Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

		//筛选出符合的reason
		if (scoreMap.size() == 0) {
			// Rows are grouped by detailid.id, keeping the first row per key so later duplicates
			// are ignored; with no rows the method returns before querying.
			return;
		}
		
		QFilter qFilters = new QFilter("id", "in", objects);
		// Only records whose id is among the given objects and whose scored field equals "1" are
		// loaded.
		qFilters.and("scored", "=", "1");
		String selectfields = DynamicObjectUtil.getSelectfields(entityName, false);
		DynamicObject[] scorerObjs = BusinessDataServiceHelper.load(entityName, selectfields, qFilters.toArray());
		if (scorerObjs.length == 0) {
			// If no record matches, nothing is saved.
			return;
		}
		
		List<DynamicObject> scoreList = new ArrayList<>(scorerObjs.length);
		for (DynamicObject scorerObj : scorerObjs) {
			// Records are matched by their own id against a row's detailid.id, so a row with
			// detailid.id 100 and reason "x" sets reason "x" on record 100; records with no row
			// are skipped.
			DynamicObject obj = scoreMap.get(scorerObj.getLong("id"));
			if (null != obj) {
				scorerObj.set("reason", obj.getString("reason"));
				scoreList.add(scorerObj);
			}
		}
		// Only records whose reason was set are saved.
		PdsCommonUtils.saveDynamicObjects(scoreList);
	}

	/**
	 * 公共方法 获取当前评分单层级状态 所处的项目
	 * @param view
	 * @return
	 */
	public static Set<Long> getScorerProjectIds(IFormView view) {
		// 获取评标单
		DynamicObjectCollection rows = getScorerScoreObjs(view);

		// The result holds distinct project ids; null or empty rows give a new empty set.
		if (null != rows && rows.size() > 0) {
			Set<Long> projectIds = rows.stream().map(e -> e.getLong("project")).collect(Collectors.toSet());
			return projectIds;
		}

		return new HashSet<>();
	}

	/**
	 * 公共方法 获取当前评分单层级状态 所处的采购组织
	 * @param view
	 * @return
	 */
	public static Set<Long> getScorerPurOrgIds(IFormView view) {

		DynamicObjectCollection rows = getScorerScoreObjs(view);
		if (null != rows && rows.size() > 0) {
			// The same logic collects distinct org ids, despite the variable name.
			Set<Long> projectIds = rows.stream().map(e -> e.getLong("org")).collect(Collectors.toSet());
			return projectIds;
		}

		return new HashSet<>();
	}

	/**
	 * 根据评分单 子单据 获取其物理单据的信息
	 * @param view
	 * @return
	 */
	public static DynamicObjectCollection getScorerScoreObjs(IFormView view) {

		// 打开父入口父单据数据。子单据无法进行选择查找
		Map<String, Object> paramMap = view.getFormShowParameter().getCustomParams();
		// The context is built from the parent view but takes the child view's parameters, so a
		// parent view must exist.
		SrcScoreContext context = SrcScoreFacade.createScoreContext(view.getParentView());

		context.setParamMap(paramMap);

		// Static filter, biz-open filter, fields and query run in a fixed order, created directly
		// rather than taken from the factory lists.
		ISrcScore iTF = new SrcScoreGetQFilterStatic();
		iTF.process(context);

		iTF = new SrcScoreGetQFilterBizOpen();
		iTF.process(context);

		// 获取父单据字段
		iTF = new SrcScoreGetFields();
		iTF.process(context);

		// 数据加载查询
		iTF = new SrcScoreQueryData();
		iTF.process(context);

		return context.getScoreObjs();
	}

	/**
	 * 判断当前单据是否为评价类评标单据
	 * @param entityId
	 * @return
	 */
	public static boolean isEvaluateScore(String entityId) {
		// Null, blank, or fewer than 12 characters means the bill is not evaluate-type.
		if (null == entityId || StringUtils.isBlank(entityId) || entityId.length() < 12) {
			return false;
		}
		// 普通评标单则查分析表 评价单则查评估表
		if (!("src_evaluate".equals(entityId.substring(0, 12)))
				&& !("src_submitopinion".equals(entityId)) && !("src_expertevaluate".equals(entityId))) {
			// True when the first 12 characters are src_evaluate, so src_evaluateanalyse also
			// matches, or when the id is exactly src_submitopinion or src_expertevaluate.
			return false;
		}
		return true;
	}
}
