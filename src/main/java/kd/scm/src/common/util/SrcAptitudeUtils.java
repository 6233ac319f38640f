/*
 * Helper routines for the qualification review forms src_aptitudeaudit and src_aptitudeaudit2,
 * told apart by entity id in the get*Key methods and in the push filters. The existence checks
 * query unissued config rows, unissued suppliers, unopened envelopes and results, each filtered by
 * the bill id of the form's data entity. pushScoreTask hands issuing to SrcBidOpenFacade, reads
 * the returned map and picks a message. rePushScoreTask deletes earlier tasks before pushing again
 * with no selected rows. Other methods save the main bill together with child tab views whose page
 * ids were stored through SrcAppCache, and show or fill the supplier reply fields.
 */
package kd.scm.src.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsAptitudeUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.bidopen.bidopencomm.SrcBidOpenAptOldDataDelete;

/**
 * Description 资审工具类<br>
 */
public class SrcAptitudeUtils {
    /**
     * 是否有未下达的资审方案.
     * 
     * @param view
     * @return
     */
    public static boolean isExistsUnPushConfig(IFormView view) {
        // Only saved bills of the two review entities are checked; any other form reports no
        // unissued config.
        if (!isAptitudeAndSaveStatus(view)) {
            return false;
        }

        QFilter qfilters = new QFilter("billid", "=", SrmCommonUtil.getPkValue(view.getModel().getDataEntity()));
        // Rows with entry status A are what this method counts as unissued; one such row makes the
        // answer true.
        qfilters.and("entrystatus", "=", "A");

        return QueryServiceHelper.exists(getAptitudeConfigF7Key(view), qfilters.toArray());
    }

    /**
     * 是否有未下达的资审供应商.
     * 
     * @param view
     * @return
     */
    public static boolean isExistsUnPushSupplier(IFormView view) {
        if (!isAptitudeAndSaveStatus(view)) {
            return false;
        }

        DynamicObject billObj = view.getModel().getDataEntity();
        long billId = SrmCommonUtil.getPkValue(billObj);
        // A missing supplier type defaults to 3, which takes the bid-open supplier branch below.
        String supplierType = PdsCommonUtils.object2String(billObj.get("suppliertype"), "3");

        QFilter qfilters = new QFilter("billid", "=", billId);
        qfilters.and("isdiscard", "=", "0");
        // Discarded suppliers and rows with isaptitude 2 are excluded in every branch.
        qfilters.and("isaptitude", "!=", "2");

        boolean isOpenBySupplier = false;
        // Type 3 also requires istender 1 and reads the flow's isopenbysupplier extension
        // parameter, which defaults to false.
        if ("3".equals(supplierType)) {
            qfilters.and("istender", "=", "1");

            // 业务流程的单据，判断是否启用供应商参与开标。
            long sourceFlowId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("srctype"));
            isOpenBySupplier = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById(
                    "pds_flowconfig", sourceFlowId, "isopenbysupplier", Boolean.FALSE, billId));
        }

        // The first review form tracks issuing in isaptpush and opening in isaptopen, and the
        // second uses isaptpush2 and istecopen; the open flag is required only for type 3 when
        // suppliers open their own bids.
        if ("src_aptitudeaudit".equals(view.getEntityId())) {
            qfilters.and("isaptpush", "=", "0");

            if ("3".equals(supplierType) && isOpenBySupplier) {
                qfilters.and("isaptopen", "=", "1");
            }
        } else {
            qfilters.and("isaptpush2", "=", "0");

            if ("3".equals(supplierType) && isOpenBySupplier) {
                qfilters.and("istecopen", "=", "1");
            }
        }

        // Type 1 queries enrolled suppliers, type 2 invited suppliers, and any other value
        // bid-open suppliers.
        if ("1".equals(supplierType)) {
            return QueryServiceHelper.exists("src_enrollsupplier", qfilters.toArray());

        } else if ("2".equals(supplierType)) {
            return QueryServiceHelper.exists("src_supplierinvite", qfilters.toArray());

        } else {
            return QueryServiceHelper.exists("src_bidopensupplier", qfilters.toArray());

        }

    }

    /**
     * 是否为资格审查、技术资格审查且保存状态的单据.
     * 
     * @param view
     * @return
     */
    public static boolean isAptitudeAndSaveStatus(IFormView view) {
        if (!"src_aptitudeaudit".equals(view.getEntityId()) && !"src_aptitudeaudit2".equals(view.getEntityId())) {
            return false;
        }

        // The entity id test above runs first, so other forms never reach this status lookup.
        if (PdsCommonUtils.isSaveStatus(view.getModel().getDataEntity())) {
            return true;
        }

        return false;
    }

    /**
     * 是否启用资格审查、技术资格审查提标开标.
     * 
     * @param view 视图
     * @param openType 开标类型
     * @return
     */
    public static boolean isOpenApt(IFormView view, String openType) {
        // Delegates to PdsAptitudeUtils with the form's data entity; openType is a field name such
        // as isaptopen.
        return PdsAptitudeUtils.isOpenApt(view.getModel().getDataEntity(), openType);
    }

    /**
     * 是否存在未开标的资格审查、技术资格审查信封包
     * 
     * @param view 视图
     * @param openType 开标类型
     * @return
     */
    public static boolean isExistsUnOpenApt(IFormView view, String openType) {
        DynamicObject billObj = view.getModel().getDataEntity();
        long pkValue = PdsCommonUtils.object2Long(billObj.getPkValue());

        QFilter aptFilter = new QFilter("billid", "=", pkValue);
        // openType names a boolean field on the envelope rows, and the filter keeps rows where it
        // is still false.
        aptFilter.and(openType, "=", false);

        if (PdsCommonUtils.isOpenBySupplier(view.getModel().getDataEntity())) {
            // When suppliers open bids themselves, the per-supplier open table is searched instead
            // of packages; the facade filter gets false for isaptopen and true for any other open
            // type.
            SrcBidOpenFacade.addSupplierOpenFilter(aptFilter, !("isaptopen".equals(openType)));
            return QueryServiceHelper.exists("src_supplieropen", aptFilter.toArray());
        }

        return QueryServiceHelper.exists("src_bidopenpackage", aptFilter.toArray());
    }

    /**
     * 是否有资审结果.
     * 
     * @param view
     * @return
     */
    public static boolean isExistsAptitudeResult(IFormView view) {
        QFilter resultFilter = new QFilter("billid", "=", SrmCommonUtil.getPkValue(view.getModel().getDataEntity()));

        // Queries the result F7 entity that matches the form variant.
        if (QueryServiceHelper.exists(getAptitudeResultF7Key(view), resultFilter.toArray())) {
            return true;
        }
        return false;
    }

    /**
     * 保存模型关联所有视图的数据包.
     * 
     * @param view
     */
    public static void saveModelData(IFormView view) {
        // A missing status is treated as saved, so a bill without billstatus is still written.
        String billstatus = PdsCommonUtils.object2String(view.getModel().getDataEntity().get("billstatus"),
                BillStatusEnum.SAVE.getVal());
        // Bills in any other status are left untouched.
        if (BillStatusEnum.SAVE.getVal().equals(billstatus)) {
            // 主单
            PdsCommonUtils.saveDynamicObjects(view.getModel().getDataEntity(true));

            // 资格审查配置/技术资格审查配置
            String compPageId = (String) SrcAppCache.get(getAptitudeConfigKey(view), String.class, view);
            IFormView compView = view.getView(compPageId);
            if (compView != null) {
                PdsCommonUtils.saveDynamicObjects(compView.getModel().getDataEntity(true));
            }

            // 资格审查结果/技术资格审查结果
            compPageId = (String) SrcAppCache.get(getAptitudeResultKey(view), String.class, view);
            compView = view.getView(compPageId);
            if (compView != null) {
                PdsCommonUtils.saveDynamicObjects(compView.getModel().getDataEntity(true));
            }

            // 开标一览表
            compPageId = (String) SrcAppCache.get("src_bidopen_open", String.class, view);
            compView = view.getView(compPageId);
            if (compView != null) {
                PdsCommonUtils.saveDynamicObjects(compView.getModel().getDataEntity(true));
            }
        }
    }

    /**
     * 下达资审/技术资审评审任务
     * 
     * @param view
     * @param selectedRowDatas
     */
    public static void pushScoreTask(IFormView view, List<DynamicObject> selectedRowDatas) {
        // Defaults the operation key to pushaptitude.
        pushScoreTask(view, "pushaptitude", selectedRowDatas);
    }

    /**
     * 下达资审/技术资审评审任务
     * 
     * @param view
     * @param operationKey 操作key
     * @param selectedRowDatas
     */
    public static void pushScoreTask(IFormView view, String operationKey, List<DynamicObject> selectedRowDatas) {
        // The facade returns a map whose succed and message entries drive the feedback below.
        Map<String, Object> resultMap =
                SrcBidOpenFacade.pushScoreTask(view, view.getModel().getDataEntity(), operationKey, selectedRowDatas);
        Object succed = resultMap.get("succed");
        Object message = resultMap.get("message");
        DynamicObject billObj = view.getModel().getDataEntity();

        // 消息处理
        String msg = "null".equals(String.valueOf(message)) ? "" : String.valueOf(message);

        if (null != succed && (boolean) succed) {
            // Success from the facade is not enough: the result table is queried afterwards, and
            // an empty one reports that suppliers, config or bid opening were invalid.
            if (isExistsAptitudeResult(view)) {
                // 下达成功后要查看是否配置供应商回复要发放短信或邮件,邮件和短信通知供应商可以去回复
                if (isSupplierReplyAptitude(billObj) && "src_aptitudeaudit".equals(billObj.getDataEntityType().getName())) {
                    sendSupplierAptitudeMessage(billObj, "sendmsg");
                    view.showMessage(ResManager.loadKDString("发送资审协同任务成功，供应商可以进行资审回复了。",
                            "SrcAptitudeUtils_5", "scm-src-common"));
                } else {
                    view.showMessage(ResManager.loadKDString("下达资审任务成功。", "SrcAptitudeUtils_0", "scm-src-common"));
                }
                // Refreshes the form after either success message.
                view.invokeOperation("refresh");

            } else {
                view.showMessage(
                        ResManager.loadKDString("下达资审任务失败，可能是供应商来源无效，或资审方案无效，或未开标。",
                                "SrcAptitudeUtils_4", "scm-src-common"),
                        msg, MessageTypes.Default);
            }
        } else {
            view.showMessage(ResManager.loadKDString("下达资审任务失败。", "SrcAptitudeUtils_2", "scm-src-common"), msg,
                    MessageTypes.Default);
        }
    }

    /**
     * 重新下达题目(清除包数据，重新下达任务).
     * 
     * @param view
     */
    public static void rePushScoreTask(IFormView view) {
        // 清除
        deleteScoreTask(view);

        // 重新下达
        pushScoreTask(view, Collections.emptyList());
    }

    /**
     * 删除资格审查评审任务.
     * 
     * @param view
     */
    public static void deleteScoreTask(IFormView view) {
        // Runs the old-data delete handler through the bid open facade, passing both the simple
        // and the full class name.
        SrcBidOpenFacade.bidOpenCommHandle(view, SrcBidOpenAptOldDataDelete.class.getSimpleName(),
                SrcBidOpenAptOldDataDelete.class.getName());
    }

    /**
     * 获取资审配置缓存key.
     * 
     * @param view
     * @return
     */
    public static String getAptitudeConfigKey(IFormView view) {
        // Any entity other than src_aptitudeaudit gets the second-variant key, not only
        // src_aptitudeaudit2; the three key methods below follow the same rule.
        if (view.getEntityId().equals("src_aptitudeaudit")) {
            return "src_aptitudeconfig";
        }
        return "src_aptitudeconfig2";
    }

    /**
     * 获取资审配置的ENTRYF7缓存key.
     * 
     * @param view
     * @return
     */
    public static String getAptitudeConfigF7Key(IFormView view) {
        if (view.getEntityId().equals("src_aptitudeaudit")) {
            return "src_aptitudeconfigf7";
        }
        return "src_aptitudeconfig2f7";
    }

    /**
     * 获取资审结果配置缓存key.
     * 
     * @param view
     * @return
     */
    public static String getAptitudeResultKey(IFormView view) {
        if (view.getEntityId().equals("src_aptitudeaudit")) {
            return "src_aptituderesult";
        }
        return "src_aptituderesult2";
    }

    /**
     * 获取资审结果配置的ENTRYF7缓存key.
     * 
     * @param view
     * @return
     */
    public static String getAptitudeResultF7Key(IFormView view) {
        if (view.getEntityId().equals("src_aptitudeaudit")) {
            return "src_aptituderesultf7";
        }
        return "src_aptituderesult2f7";
    }

    /**
     * 资审/技术资审是否需要校验邀请供应商/报名供应商数量.
     * 
     * @param billObj
     * @return
     */
    public static boolean isNeedTenderSupNumVerify(DynamicObject billObj) {
        // Entities outside the two review forms need the check; the review forms skip it for
        // enrolled (1) and invited (2) suppliers.
        if ("src_aptitudeaudit".equals(billObj.getDataEntityType().getName())
                || "src_aptitudeaudit2".equals(billObj.getDataEntityType().getName())) {
            String suppliertype = billObj.getString("suppliertype");
            // 报名供应商和邀请供应商不校验
            if ("1".equals(suppliertype) || "2".equals(suppliertype)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 业务流程配置资格审查、技术资格审查中打开了供应商回复资格审查.
     * 
     * @param projectObj 项目对象
     * @return true:启用,false:不启用
     */
    public static boolean isSupplierReplyAptitude(DynamicObject projectObj) {
        if (null == projectObj) {
            // A null project counts as replies disabled.
            return false;
        }
        
        // 业务流程对象
        long sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctype"));
        // Reads the isSupplierReplyAptitude extension parameter of the flow config for this flow
        // and project, defaulting to false.
        return PdsCommonUtils.object2Boolean(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isSupplierReplyAptitude", false, SrmCommonUtil.getPkValue(projectObj)));
    }

    /**
     * 询报价取消发布按钮/回复控件的显示或隐藏.
     * 
     * @param view 视图
     * @param projectObj 项目对象
     */
    public static void showOrHideSupplierReply(IFormView view, DynamicObject projectObj) {

        // When replies are off, every reply control is hidden together.
        if ((null == projectObj || !isSupplierReplyAptitude(projectObj))) {
            view.setVisible(false, "publish", "aptitudereply", "aptitudereply_fj", "aptitudedate",
                    "isaptitudereply", "puraptattach");
            return;
        }
        view.setVisible(true, "publish", "aptitudereply", "aptitudereply_fj", "aptitudedate",
                "isaptitudereply", "puraptattach");
        // On the first review form, publish is hidden again once aptitude envelopes are open, and
        // repushaptitude is hidden whenever replies are enabled.
        if ("src_aptitudeaudit".equals(view.getEntityId())) {
            if (isOpenApt(view, "isaptopen")) {
                view.setVisible(false, "publish");
            }
            view.setVisible(false, "repushaptitude");
        }
    }

    /**
     * 设置资审配置的供应商回复等信息.
     * 
     * @param view 视图
     * @param entryName 实体名称
     * @param entryidName 分录id
     */
    public static void loadAptitudeReplyAttach(IFormView view, String entryName, String entryidName) {
        DynamicObjectCollection sourceRows = view.getModel().getDataEntity().getDynamicObjectCollection(entryName);
        if (null == sourceRows || sourceRows.size() == 0) {
            return;
        }
        // 资审id
        Set<Long> entryIdSet = sourceRows.stream().map(e -> e.getLong(entryidName)).collect(Collectors.toSet());
        QFilter qfilter = new QFilter("id", "in", entryIdSet);
        // A reply row qualifies if its bill's cfmstatus is C or its entry status is B or later.
        qfilter.and(new QFilter("billid.cfmstatus", "=", "C").or("entrystatus", ">=", "B"));
        // 获取用户评审结果视图数据
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_scoretask_indexf7",
                "aptitudereply,aptitudereply_fj", qfilter.toArray());
        if (null == rows || rows.length == 0) {
            return;
        }
        // Groups by id and keeps the first row per id, so each entry maps to at most one reply.
        Map<Long, DynamicObject> replyMap = Arrays.asList(rows).stream()
                .collect(Collectors.groupingBy(e -> e.getLong("id"),
                        Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        // 更新资审的供应商回复附件
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        // beginInit must be paired with endInit after the loop; rows without a matching reply keep
        // their current values.
        model.beginInit();
        for (int rowIndex = 0; rowIndex < model.getEntryRowCount(entryName); rowIndex++) {
            DynamicObject row = model.getEntryEntity(entryName, rowIndex);
            // Rows are matched by the entry id field: a row holding 1001 takes the reply row whose
            // id is 1001.
            DynamicObject replyObj = replyMap.get(row.getLong(entryidName));
            if (null == replyObj) {
                continue;
            }
            model.setValue("aptitudereply", replyObj.get("aptitudereply"), rowIndex);
            // The multi-select attachment field is copied through MultiBasedataUtils rather than
            // with setValue.
            MultiBasedataUtils.setMultiBasedataForModel(model, replyObj, "aptitudereply_fj", rowIndex);
        }
        model.endInit();
        //刷新分录
        view.updateView(entryName);
    }
    
	/**
	 * 对未确认的供应商资审单执行协同操作
	 * @param billObj
	 * @param operation 操作key
	 */
	public static void sendSupplierAptitudeMessage(DynamicObject billObj, String operation) {
		long billId = PdsCommonUtils.object2Long(billObj.getPkValue());
		QFilter qfilter = new QFilter("project", "=", billId);
		// Only this project's supplier aptitude bills with cfmstatus A are acted on; if none are
		// found, no operation runs.
		qfilter.and("cfmstatus", "=", "A");
		DynamicObjectCollection rows = QueryServiceHelper.query("tnd_aptitude", "id", qfilter.toArray());
		if (rows == null || rows.size() == 0) {
			return;
		}
		// The ids go to doOperation as a Long array for the tnd_aptitude entity, with no option
		// object.
		Long[] billIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toList()).toArray(new Long[]{});
		PdsCommonUtils.doOperation("tnd_aptitude", billIds, operation, null);
	}

}
