/*
 * Links purchase-request demand scenes to the sourcing projects they are pushed into, and
 * aggregates values over scene rows. afterPushOperation reads the push result parameters and shows
 * the message on failure. Otherwise it parses the sceneIds JSON and calls updateSceneStatus for
 * each scene. That call links the scene, its src_detail rows and its src_demandf7two rows to the
 * project found by bill number, and collects the project ids used to choose which page opens. The
 * array overload of updateSceneStatus unlinks scenes instead, setting project to 0. The remaining
 * methods sum amounts, collect category ids and run the reference-price extension plugin.
 */
package kd.scm.src.common.util;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.JSONUtils;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SourceTypeUtils;
import kd.scm.src.common.bizquery.ISrcReferPriceHandler;

/**
 * 采购申请单 工具类
 */
public class SrcDemandUtils {

	/**
	 * 采购申请，创建合并单后操作
	 * 
	 * @param args
	 * @param view
	 */
	public static void afterPushOperation(AfterDoOperationEventArgs args, IFormView view) {
		// The operation key is later compared with the source-type keys to decide whether a
		// project page opens.
		FormOperate formOperate = (FormOperate) args.getSource();
		String opKey = formOperate.getOperateKey();
		InteractionContext interactionContext = args.getOperationResult().getInteractionContext();
		// Without an interaction context or any custom parameters there is nothing to report, and
		// nothing is done.
		if (interactionContext == null) {
			return;
		}
		Map<String, String> resutlMap = interactionContext.getCustShowParameter();
		if (resutlMap == null || resutlMap.size() == 0) {
			return;
		}

		String title = resutlMap.get("title");
		String message = resutlMap.get("message");

		// 动态下推失败时提示
		if (!Boolean.parseBoolean(resutlMap.get("succed"))) {
			view.showMessage(title, message, MessageTypes.Default);
			return;
		}
		Set<Long> projectIdSet = new HashSet<>();
		
		// sceneIds holds a JSON map from scene id to the bill number of the created project.
		Object sceneObj = resutlMap.get("sceneIds");
		if (Objects.nonNull(sceneObj)) {
			Map<String, String> sceneMap = new HashMap<>(8);
			try {
				// A parse failure leaves the map empty, so no scene is updated and projectIdSet
				// stays empty.
				sceneMap = (Map<String, String>) JSONUtils.cast(String.valueOf(sceneObj), Map.class);
			} catch (IOException e) {
			}
			if (!CollectionUtils.isEmpty(sceneMap)) {
				// Each scene is set to status B, and its project id is collected into
				// projectIdSet.
				sceneMap.forEach((key, value) -> updateSceneStatus(key, value, "B",projectIdSet));
			}
		}
		
		Map<String, Object> paramMap = new HashMap<>(1);
		// The combined title and message are passed to the opened page.
		paramMap.put("message", title + "：" + message);
		Set<String> sourceTypeSet = SourceTypeUtils.getAllSourceTypeKey();
		// Only source-type operations open a page. Exactly one distinct project opens that bill in
		// edit mode. Zero or several projects open the project list, filtered by the source type
		// that SourceTypeEnums gives for the upper-cased key.
		if (sourceTypeSet.contains(opKey)) {
			if (projectIdSet.size() == 1) {
				OpenFormUtils.openBillPage(view, "src_project", projectIdSet.iterator().next(),
						BillOperationStatus.EDIT, ShowType.MainNewTabPage, paramMap, null);
			} else {// 批量
				OpenFormUtils.openListPage(view, "src_project", ShowType.MainNewTabPage, paramMap,
						setProjectListFilter(SourceTypeEnums.getValue(opKey.toUpperCase())), null);
			}
		}
	}

	private static QFilter setProjectListFilter(String sourceType) {
		return new QFilter("sourcetype.number", "=", sourceType);
	}

	/**
	 * 反写采购场景状态
	 * 
	 * @param sceneIds
	 */
	public static void updateSceneStatus(Object[] sceneIds, String status) {
		// Loads all scenes at once, clears each one's project link, writes 0 into its detail and
		// demand rows, and saves the scenes together.
		DynamicObject[] sceneObjs = BusinessDataServiceHelper.load(sceneIds,
				EntityMetadataCache.getDataEntityType("src_demandscene"));
		for (DynamicObject sceneObj : sceneObjs) {
			sceneObj.set("scenestatus", status);
			sceneObj.set("projectno", null);
			sceneObj.set("project", 0);
			updateApplyItemStatus(sceneObj, 0);
			updateDemandItemStatus(sceneObj, 0L);
		}
		SaveServiceHelper.save(sceneObjs);
	}

	/**
	 * 反写采购场景状态
	 * 
	 * @param sceneId
	 *            场景id
	 * @param billNo
	 *            项目单据编号
	 */
	public static void updateSceneStatus(String sceneId, String billNo, String status) {
		updateSceneStatus(sceneId, billNo, status,new HashSet<>());
	}

	/**
	 * 反写采购场景状态 并加入新建项目id集合
	 *
	 * @param sceneId
	 *            场景id
	 * @param billNo
	 *            项目单据编号
	 */
	public static void updateSceneStatus(String sceneId, String billNo, String status, Set<Long> projectIdSet) {
		// The scene id must be numeric, since Long.parseLong throws on anything else.
		DynamicObject sceneObj = BusinessDataServiceHelper.loadSingle(Long.parseLong(sceneId), "src_demandscene");
		sceneObj.set("scenestatus", status);
		sceneObj.set("projectno", billNo);
		// The project is found by its bill number. The set removes duplicates, so two scenes
		// pushed into the same project count as one project.
		long projectId = PdsCommonUtils.getProjectIdByProjectNo(billNo);
		sceneObj.set("project", projectId);
		projectIdSet.add(projectId);
		// 反写采购场景明细表  (寻源明细)
		updateApplyItemStatus(sceneObj,projectId);
        updateDemandItemStatus(sceneObj,projectId);

		SaveServiceHelper.save(new DynamicObject[] { sceneObj });

	}

	public static void updateApplyItemStatus(DynamicObject sceneObj,long projectId) {
		// 寻源创建寻源明细中标志位
        //1、对应需求场景中采购申请明细
        DynamicObjectCollection rows = sceneObj.getDynamicObjectCollection("decisionitem");
        if (rows.size() == 0) {
            return;
        }
        Set<Long> srcentryIds = new HashSet<>();
        for (DynamicObject row : rows) {
            // srcentryid is read as a string; missing or non-numeric values are logged and skipped
            // rather than stopping the update.
            String srcEntryIdStr = row.getString("fbasedataid.srcentryid");
            try {
                Long srcEntryId  = Long.valueOf(srcEntryIdStr);
                srcentryIds.add(srcEntryId);
            } catch (Exception e) {
                BizLog.log("updateApplyItemStatus tranferexception:"+ e.getMessage());
            }
        }
        QFilter qfilter = new QFilter("id", "in", srcentryIds);
        // Loads only the project field of the matching src_detail records, sets it to the given id
        // and saves them.
        DynamicObject[] objs = BusinessDataServiceHelper.load("src_detail", "project", qfilter.toArray());
        if(objs.length == 0){
            return;
        }
        for (DynamicObject obj : objs) {
        	obj.set("project", projectId);
        }
        PdsCommonUtils.saveDynamicObjects(objs);
	}
	
	public static void updateDemandItemStatus(DynamicObject sceneObj,long projectId) {
		// 反写需求明细所属项目
        DynamicObjectCollection rows = sceneObj.getDynamicObjectCollection("decisionitem");
        if (rows.size() == 0) {
            return;
        }
        // Collects distinct base data ids, so a demand record referenced by several rows is
        // updated once.
        Set<Long> ids = rows.stream().map(e -> e.getLong("fbasedataid.id")).collect(Collectors.toSet());
        QFilter qfilter = new QFilter("id", "in", ids);
        DynamicObject[] objs = BusinessDataServiceHelper.load("src_demandf7two", "project", qfilter.toArray());
        if(objs.length == 0){
            return;
        }
        for (DynamicObject obj : objs) {
        	obj.set("project", projectId);
        }
        PdsCommonUtils.saveDynamicObjects(objs);
	}

	/**
	 * 根据属性名称计算，需求单行项目总金额
	 * 
	 * @param items
	 * @return
	 */
	public static BigDecimal sumSceneAmount(DynamicObjectCollection items, String properties) {
		// Each row must reference a base data object with a non-null value for the property,
		// because the sum does no null check.
		return items.stream().map(col -> col.getDynamicObject("fbasedataid")).map(dataObj -> dataObj.getBigDecimal(properties))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	/**
	 * @param sceneObj 
	 * 根据属性名称计算，需求单行项目总金额
	 * @param properties  公式中设置的字段
	 * @param materialMap  从数据库中拉取的源单数据
	 * @return
	 */
	public static BigDecimal sumSceneAmountByDb(DynamicObject sceneObj,String properties, Map<Long, DynamicObject> materialMap) {
		DynamicObjectCollection items = sceneObj.getDynamicObjectCollection("decisionitem");
		BigDecimal sumAmount = BigDecimal.ZERO;
		for (DynamicObject item : items) {
			// Rows whose base data id is missing from materialMap add nothing. With rows 1, 2 and
			// 3 and a map holding only 1 and 3, only those two amounts are summed.
			DynamicObject obj = materialMap.get(item.getLong("fbasedataid.id"));
			if (Objects.nonNull(obj)) {
				sumAmount = sumAmount.add(obj.getBigDecimal(properties));
			}
		}
		return sumAmount;
	}

	/**
	 * 获取  寻源单中的 寻源品类
	 * @param items
	 * @return
	 */
	public static Object[] getCategoryIds(DynamicObjectCollection items) {
		// Rows without base data or without category2 are skipped; distinct keeps each category id
		// once, in first-seen order.
		return items
				.stream().map(col -> Optional.ofNullable(col.getDynamicObject("fbasedataid"))
						.map(dataObj -> dataObj.getDynamicObject("category2")).map(DataEntityBase::getPkValue).orElse(null))
				.filter(Objects::nonNull).distinct().toArray();
	}

	/**
	 * 在单据删除时。如果删除的品类网与已有品类网一致，则删除一次品类网，若有与之品类网一致的存在，则留一个不删除
	 * @param rows
	 * @param indexes
	 * @return
	 */
	public static Set<Object> getDeleteCategoryIdSet(DynamicObjectCollection rows, int[] indexes) {
		Set<Object> ids = new HashSet<>(16);
		// Lists the category id of every row, counting repeats, so the number of times each
		// category occurs can be checked.
		List<Object> categoryIds = rows.stream().map(row -> Optional.ofNullable(row.getDynamicObject("category2"))
				.map(DataEntityBase::getPkValue).orElse(null)).filter(Objects::nonNull).collect(Collectors.toList());
		for (int index : indexes) {
			DynamicObject category = rows.get(index).getDynamicObject("category2");
			if (!Objects.isNull(category)) {
				// A deleted row's category is kept only if it occurs in exactly one row: a first
				// match adds it and any later match removes it. With row categories A, B, A,
				// deleting index 0 gives an empty set and deleting index 1 gives {B}.
				int i = 0;
				for (Object categoryId : categoryIds) {
					if (Objects.equals(categoryId, category.getPkValue())) {
						ids.add(categoryId);
						if (i > 0) {
							ids.remove(categoryId);
						}
						i++;
					}
				}
			}
		}
		return ids;
	}
	
	public static QFilter getCategoryFilter(DynamicObjectCollection rows) {
		// Builds an id "in" filter over the distinct non-null category2 ids of the rows.
		Object[] ids = rows.stream().map(row -> Optional.ofNullable(row.getDynamicObject("category2"))
				.map(DataEntityBase::getPkValue).orElse(null)).filter(Objects::nonNull).distinct().toArray();
		return new QFilter("id", "in", ids);
	}
	
	public static void updateReferPrice(DynamicObject obj) {
		ExtPluginContext context = new ExtPluginContext();
	    // The plugin gets the entry rows, the bill currency id and the field paths for currency,
	    // material and unit. It is looked up by the handler's simple class name with "_demand"
	    // appended.
	    context.setRows(obj.getDynamicObjectCollection("entryentity").toArray(new DynamicObject[0]));
	    context.getParamMap().put("currency",obj.getLong("currency.id"));
	    context.getParamMap().put("fieldnamecurrency","currency.id");
	    context.getParamMap().put("fieldnamematerial","material1.id");
	    context.getParamMap().put("fieldnameunit","unit2.id");
	    ExtPluginFactory.executeExtplugin(ISrcReferPriceHandler.class.getSimpleName()+"_demand", context, false);
	}
}
