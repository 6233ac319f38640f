/*
 * Static helpers for the sourcing "business urge" and "business query" features, shared by urge
 * handlers and form plugins through an ExtPluginContext. bizUrgeQueryAndSend builds a context and
 * runs a named ISrcBizUrgeHandler. Such handlers call getBizUrgeBillObjs to load bills, then
 * groupQueryResult or buildQueryResult to turn the rows into a comma-joined name message plus a
 * count in the "fieldid" map, and sendUrgeMessage to run an operation on those rows.
 * businessQuery, businessUrge and conformQuery parse an "opkey" of the form "action|entity" and
 * return unless the action part matches. businessQuery runs a registered extension plugin when one
 * exists, and otherwise falls back to initContext and SrcBusinessQueryInit.
 */
package kd.scm.src.common.bizurge;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @description 寻源业务督促组件工具
 */
public class SrcBizUrgeUtils {
	
	/*
	 * 获取业务督促单据（根据业务督促扩展过滤方案查询）
	 */
	public static void getBizUrgeBillObjs(ExtPluginContext context) {
		// The filter scheme key is entityId + subfix + "_bizurge"; for example, entity
		// "tnd_winnotice" with subfix "2" gives "tnd_winnotice2_bizurge".
		QFilter qfilter = SchemeFilterUtils.getQFilterByExtFilterScheme(context.getEntityId(),
				context.getEntityId() + context.getSubfix() + "_" + "bizurge", context.getProjectObj(),null);
		// With no scheme filter the context rows are left untouched, so callers must still test
		// rows for null or empty afterwards.
		if (null == qfilter) {
			return ;
		}
		
		DynamicObject[] rows = PdsCommonUtils.loadBillObjsByQFilter(context.getEntityId(),qfilter);
		
		context.setRows(rows);
	}
	
	/*
	 * 发送业务督促消息
	 * operationKey -- 操作编码
	 */
	public static void sendUrgeMessage(ExtPluginContext context) {
		// Returns when no rows were found, so the operation is never run on a null or empty bill
		// array.
		if(null == context.getRows() || context.getRows().length == 0){
			return;
		}
		// The option values are passed as strings to the operation named by
		// context.getOperationKey(), which handlers set beforehand, such as "urgemessage" in
		// SrcBizUrgeWinNoticeConfirm.
		OperateOption option = OperateOption.create();
		option.setVariableValue("isStrict", "false");
		option.setVariableValue("ishasright", String.valueOf(true));
		option.setVariableValue("entityId", context.getEntityId());
		
		OperationServiceHelper.executeOperate(context.getOperationKey(), context.getEntityId(), context.getRows(), option);
	}
	
	/*
	 * 获取扩展插件
	 */
	public static DynamicObjectCollection getExtPluginNames(String opKey) {
		
		// Matches plugin records by number equal to the operation key, but only audited and
		// enabled ones; results are sorted by "order" so callers see them in configured sequence.
		QFilter qfilter = new QFilter("number", "=", opKey);
		qfilter.and("status", "=", BillStatusEnum.AUDIT.getVal());
		qfilter.and("enable", "=", "1");
		
		String selectfields = "id,order,number,name,pluginname";
		
		return QueryServiceHelper.query("pds_extplugin", selectfields, new QFilter[] { qfilter }, "order");
	}
	
	/* 
	 * 执行扩展插件执行查询方法并发送消息
	 */
	public static ExtPluginContext bizUrgeQueryAndSend(DynamicObject projectObj,long extPluginId,String extPluginName,boolean isSendMessage) {
		ExtPluginContext context = new ExtPluginContext();
		// The "fieldid" map must exist before the handler runs, because groupQueryResult,
		// buildQueryResult and queryUrgePlanTime cast it and write "count", "begindate" and
		// "enddate" into it.
		Map<String, Object> fieldMap = new HashMap<>(8);
		context.getParamMap2().put("fieldid", fieldMap);
		context.setProjectObj(projectObj);
		context.setProjectId(SrmCommonUtil.getPkValue(projectObj));
		// The extension plugin id is carried in the context's bill id slot.
		context.setBillId(extPluginId);
		context.setSendMessage(isSendMessage);
		
		// The plugin instance must implement ISrcBizUrgeHandler, or the cast throws
		// ClassCastException before process runs.
		ISrcBizUrgeHandler hander = ((ISrcBizUrgeHandler) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(extPluginName));
		hander.process(context);

		return context;
	}
	
	/*
	 * 获取到的数据根据特定单据id进行分组
	 */
	@SuppressWarnings("unchecked")
	public static void groupQueryResult(ExtPluginContext context, String idField, String nameField){
		// Groups rows by the long id field and keeps only the first row of each group. For
		// example, rows with supplier ids 5, 5 and 9 reduce to two rows. The order of groupRows
		// follows map iteration, not input order.
		Map<Long,DynamicObject> groupMap =  Arrays.asList(context.getRows()).stream()
				.collect(Collectors.groupingBy(e -> e.getLong(idField),
						Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
	
		int index = 0;
		DynamicObject[] groupRows = new DynamicObject[groupMap.size()];
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<Long, DynamicObject> entry : groupMap.entrySet()){
			groupRows[index++] = entry.getValue();
			sb.append(entry.getValue().getString(nameField)).append(',');
		}
		// Drops the trailing comma, so "A,B," becomes "A,B".
		context.setMessage(sb.toString().substring(0, sb.length()-1));  // 设置催办实体名字
		// Rows are replaced before the count is written, so "count" is the number of distinct ids,
		// not the number of loaded rows.
		context.setRows(groupRows);
		((Map<String, Object>)context.getParamMap2().get("fieldid")).put("count", context.getRows().length);
	}
	
	/*
	 * 根据单据信息实体名字构造催办消息
	 */
	@SuppressWarnings("unchecked")
	public static void buildQueryResult(ExtPluginContext context, String idField, String nameField){
		// Unlike groupQueryResult, this keeps every row, so a repeated name appears twice and
		// "count" equals the full row count.
		StringBuilder sb = new StringBuilder();
		for(DynamicObject row : context.getRows()){
			sb.append(row.getString(nameField)).append(',');
		}
		context.setMessage(sb.toString().substring(0, sb.length()-1));  // 设置催办实体名字
		
		((Map<String, Object>)context.getParamMap2().get("fieldid")).put("count", context.getRows().length);
	}
	
	/*
	 * 根据单据信息实体名字构造催办消息
	 */
	@SuppressWarnings("unchecked")
	public static void buildQueryResult(ExtPluginContext context,String multiField){
		// This overload takes names from each row's multi-select entries via "fbasedataid.name"
		// instead of from a field on the row itself.
		StringBuilder sb = new StringBuilder();
		for(DynamicObject row : context.getRows()){
			DynamicObjectCollection subRows = row.getDynamicObjectCollection(multiField);
			for(DynamicObject subRow : subRows){
				sb.append(subRow.getString("fbasedataid.name")).append(',');
			}
		}
		// Here "count" still counts parent rows: two rows holding three entries each give six
		// names but a count of 2.
		context.setMessage(sb.length() > 0 ? sb.substring(0, sb.length()-1) : "");  // 设置催办实体名字
		
		((Map<String, Object>)context.getParamMap2().get("fieldid")).put("count", context.getRows().length);
	}
	
	/*
	 * 获得寻源公告中的供应商分录
	 */
	public static DynamicObjectCollection getNoticeSuppliers(long projectId) {
		// Looks for an audited sourcing notice of this project with biztype "2" or "C" and
		// supscope "2".
		QFilter qfilter = new QFilter("srcbillid", "=", projectId);
		qfilter.and("entitykey", "=", "src_sourcenotice");
		qfilter.and("biztype", "in", PdsCommonUtils.buildSet(new String[] { "2", "C" }));
		qfilter.and("supscope", "=", "2");
		qfilter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
		
		DynamicObject[] compObjs = PdsCommonUtils.loadBillObjsByQFilter("src_sourcenotice", qfilter);
		// Returns null rather than an empty collection when no notice matches, so callers must
		// check for null.
		if (null == compObjs || compObjs.length == 0) {
			return null;
		}
		
		// Only the first matching notice's supplier entries are used.
		return compObjs[0].getDynamicObjectCollection("entryentity");
	}
	
	/*
	 * 获得报名的供应商
	 */
	public static Set<Long> getEnrollSupplierIds(long projectId) {
		QFilter qfilters = new QFilter("billid", "=", projectId);
		// Supplier ids come from enrollment records of the project; collecting them into a set
		// removes duplicates.
		DynamicObjectCollection enrollRows = QueryServiceHelper.query("src_enrollsupplier", "supplier.id", qfilters.toArray());
		
		return enrollRows.stream().map(e -> e.getLong("supplier.id")).collect(Collectors.toSet());
	}
	
	/*
	 * 寻源业务查询统一实现类
	 */
	public static void businessQuery(IFormView view, Map<String, Object> paramMap, DynamicObject billObj) {
		String operateKey = PdsCommonUtils.object2String(paramMap.get("opkey"), "");
		// The pipe is escaped because split takes a regex; "businessquery|src_project" gives
		// ["businessquery", "src_project"], while an empty opkey gives [""] and fails the check.
		String[] operateKeys = operateKey.split("\\|");
		if(!"businessquery".equals(operateKeys[0])){
			return ;
		}

		// The plugin registry is searched with the whole opkey, including its entity part.
		QFilter qfilters = new QFilter("number", "=", operateKey);
		if(QueryServiceHelper.exists("pds_extplugin", qfilters.toArray())){
			//通过扩展插件实现业务方法查询
			ExtPluginContext context = new ExtPluginContext();
			context.setView(view);
			context.setBillObj(billObj);
			context.setProjectObj(billObj);
			// Bill and project both point to billObj, while the project id is read separately from
			// the "projectid" parameter.
			context.setProjectId(PdsCommonUtils.object2Long(paramMap.get("projectid")));
			context.setOperationKey(operateKey);
			if(operateKeys.length > 1){
				context.setEntityId(operateKeys[1]);
			}
			
			ExtPluginFactory.executeExtplugin(operateKey, context, true);
			
			// A result dialog is shown only when the plugin left a non-empty message.
			if(null != context.getMessage() && context.getMessage().length() > 0){
				view.showMessage(ResManager.loadKDString("业务查询结果", "SrcBizUrgeUtils_0", "scm-src-common", new Object[0]), context.getMessage().toString(), MessageTypes.Default);
			}
			
			// The plugin path ends here, so the list-page fallback below is skipped.
			return ;
		}
		
		// The fallback needs an entity part; a key without "|" does nothing.
		if(operateKeys.length > 1){
			try {
				ExtPluginContext context = initContext(view, paramMap, billObj);
				String entityName = context.getEntityId();
				qfilters = context.getQfilters();
				//存在过滤字段且存在符合条件数据
				Set<String> noFilterEntitySet = context.getCompKeys();
				// The list opens filtered when the filter matches at least one record. Entities in
				// compKeys open even without a match, and their filter may be null.
				// SrcBusinessQueryInit leaves that set empty.
				if(null != qfilters && QueryServiceHelper.exists(entityName, qfilters.toArray())){
					OpenFormUtils.openListPage(view, entityName, ShowType.MainNewTabPage, paramMap, qfilters, null);
				}else if(noFilterEntitySet.contains(entityName)){
					OpenFormUtils.openListPage(view, entityName, ShowType.MainNewTabPage, paramMap, qfilters, null);
				}else{
					view.showTipNotification(ResManager.loadKDString("无符合条件的记录。", "SrcBizUrgeUtils_1", "scm-src-common", new Object[0]));
				}
			} catch (Exception e) {
				// Any failure while building the context or querying produces the same "no
				// records" tip.
				view.showTipNotification(ResManager.loadKDString("无符合条件的记录。", "SrcBizUrgeUtils_1", "scm-src-common", new Object[0]));
			}
		}
	}
	
	/**
	 * Builds a query context whose entity id is the second opkey part and runs the
	 * SrcBusinessQueryInit plugin, identified by its simple and full class names. That plugin
	 * fills in the entity, filter and no-filter set. The opkey must contain "|", which
	 * businessQuery checks before calling.
	 */
	public static ExtPluginContext initContext(IFormView view, Map<String, Object> paramMap, DynamicObject billObj){
		String operateKey = PdsCommonUtils.object2String(paramMap.get("opkey"), "");
		String[] operateKeys = operateKey.split("\\|");

		ExtPluginContext context = new ExtPluginContext();
		context.setBillObj(billObj);
		context.setEntityId(operateKeys[1]);
		
		ExtPluginFactory.executeExtplugin(SrcBusinessQueryInit.class.getSimpleName(), context, true, SrcBusinessQueryInit.class.getName());
		
		return context;
	}

	/*
	 * 业务督促
	 */
	public static void businessUrge(IFormView view, Map<String, Object> paramMap, DynamicObject billObj) {
		String operateKey = PdsCommonUtils.object2String(paramMap.get("opkey"), "");
		String[] operateKeys = operateKey.split("\\|");
		if(!"businessurge".equals(operateKeys[0])){
			return ;
		}
		
		// Opens the form whose key is the second opkey part in a new main tab, passing paramMap
		// through.
		OpenFormUtils.openDynamicPage(view, operateKeys[1], ShowType.MainNewTabPage, paramMap,null,null);
	}
	
	/*
	 * 一致性查询
	 */
	public static void conformQuery(IFormView view, Map<String, Object> paramMap, DynamicObject billObj) {
		String operateKey = PdsCommonUtils.object2String(paramMap.get("opkey"), "");
		String[] operateKeys = operateKey.split("\\|");
		if(!"conformquery".equals(operateKeys[0])){
			return ;
		}
		
		// Same as businessUrge, but gated on the "conformquery" action.
		OpenFormUtils.openDynamicPage(view, operateKeys[1], ShowType.MainNewTabPage, paramMap,null,null);
	}
}
