/*
 * Confirms a bid opening for the project in the view and then follows up on evaluation tasks.
 * Inside a new transaction it calls the facade to open bid documents, and for every key but
 * "aptopen" price lists too, then marks the matching package/supplier rows as opened.
 * updateBidOpenStatus fills packageIds and pkg_supMap, and the steps after the transaction read
 * them, so it must run first. After commit it sets per-package open flags, may push or release
 * score tasks, recomputes project open status and totals, shows the result and refreshes. Filters,
 * the operation key and the selected rows all come from the page cache.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;
import kd.scm.src.common.score.SrcScoreFacade;
import kd.scm.src.common.util.SrcAptitudeUtils;
import kd.scm.src.common.util.SrcComponentUtil;

// 2. 完成开标处理。
public class SrcBidOpenConfirmHandle implements ISrcBidOpenHandler {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    public SrcBidOpenConfirmHandle() {
    }

    @Override
    public void process(SrcBidOpenContext context) {
        bidOpenHadle(context);
    }

    /**
     * 开标确认处理
     *
     * @param context
     */
    protected void bidOpenHadle(SrcBidOpenContext context) {
        IFormView view = context.getView();
        // Set to true only once openBidDoc has succeeded inside the transaction. Every failure
        // path returns early, so the task push below runs only after a committed open.
        boolean isNeedPushScoreTask = false;//是否需要新建评标任务
        long projectId = PdsCommonUtils.object2Long(view.getModel().getDataEntity().getPkValue());
        Map<String, String> bidOpenNameMap = SrcBidOpenFacade.getBidOpenNameMap(view.getModel().getDataEntity());
        String bidopen_open = bidOpenNameMap.get("src_bidopen_open");
        String bidopenpackage = bidOpenNameMap.get("src_bidopenpackage");
        boolean isOpenBySupplier = false;// 是否指定投标供应商，true代表指定投标供应商开标
        // In supplier mode, getSupplierId returns real supplier IDs and isOpenUnTenderSupplier can
        // match rows. Otherwise both supplier IDs are 0, so rows match on package alone.
        if (bidopen_open.equals("src_supplier_open")) {
            // 仅指定投标供应商
            isOpenBySupplier = true;
        }
        Set<Long> packageIds = new HashSet<>(16);
        Map<Long, Long> pkg_supMap = new HashMap<>(16);
        long sourceFlowId = SrmCommonUtil.getPkValue(view.getModel().getDataEntity().getDynamicObject("srctype"));
        // Read from the flow config's extension parameters for this source flow and project,
        // defaulting to false. When true, tasks are pushed only for offline-scored projects.
        boolean isManualScoreTask = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                "ismanualscoretask", false, SrmCommonUtil.getPkValue(view.getModel().getDataEntity())));

        //资格过滤器
        QFilter tecFilter = QFilter.fromSerializedString(view.getPageCache().get("tecfilter"));
        //商务过滤器
        QFilter bizFilter = QFilter.fromSerializedString(view.getPageCache().get("bizfilter"));
        // The three filters are deserialized from strings the page cached earlier. They choose the
        // rows each open step acts on.
        QFilter aptFilter = QFilter.fromSerializedString(view.getPageCache().get("aptfilter"));
        // 开标类型：全部开标，资格性开标，商务性开标，资质开标
        String opKey = view.getPageCache().get("opkey");
        Map<String, Object> resultMap = null;
        StringBuilder msgSb = new StringBuilder();
        // requiresNew gives this block its own transaction. Any exception inside, including the
        // KDBizException thrown for an unsuccessful result, adds its message, shows a tip, marks
        // rollback and returns. The open calls and the row saves are then undone together, and
        // none of the later steps run.
        try (TXHandle h = TX.requiresNew()) {
            try {
                resultMap = SrcBidOpenFacade.openBidDoc(opKey, tecFilter, bizFilter, aptFilter);
                // The facade result map carries a "succed" boolean and a "message" text.
                if (!(boolean) resultMap.get("succed")) {
                    msgSb.append(String.format(ResManager.loadKDString("开标未成功，原因：%1$s。", "SrcBidOpenConfirmHandle_0", "scm-src-common", new Object[0]), resultMap.get("message")));
                    throw new KDBizException(msgSb.toString());
                }
                isNeedPushScoreTask = true;
                // Qualification opening ("aptopen") opens only bid documents and skips the price
                // lists.
                if (!opKey.equals("aptopen")) {
                    resultMap = SrcBidOpenFacade.openPurlist(bizFilter);
                    if (!(boolean) resultMap.get("succed")) {
                        msgSb.append(String.format(ResManager.loadKDString("开标未成功，原因：%1$s。", "SrcBidOpenConfirmHandle_0", "scm-src-common", new Object[0]), resultMap.get("message")));
                        throw new KDBizException(msgSb.toString());
                    }
                }
                // Runs last in the transaction, so its saves are kept only if both opens
                // succeeded.
                updateBidOpenStatus(context, bidopen_open, bidopenpackage, isOpenBySupplier, packageIds, pkg_supMap);
            } catch (Exception e) {
                msgSb.append(e.getMessage());    // 添加异常信息
                view.showTipNotification(msgSb.toString());
                h.markRollback();
                return;
            }
        }
        //更新包内指定投标的状态
        if (isOpenBySupplier && packageIds.size() > 0) {
            // Maps the operation key to the package flag field to set. An unknown key sets
            // nothing.
            switch (opKey) {
                case "aptopen":
                    SrcBidOpenFacade.updatePackageOpenStatus(projectId, packageIds, "isaptopen");// 更新包的资质开标状态
                    break;
                case "tecopen":
                    SrcBidOpenFacade.updatePackageOpenStatus(projectId, packageIds, "istecopen");// 更新包的资格开标状态
                    break;
                case "bizopen":
                    SrcBidOpenFacade.updatePackageOpenStatus(projectId, packageIds, "isbizopen");// 更新包的商务开标状态
                    break;
                case "allopen":
                    SrcBidOpenFacade.updatePackageOpenStatus(projectId, packageIds, "isallopen");// 更新包的开标状态
                    break;
                default:
            }
        }

        boolean isBidOpenConfig = SrcBidOpenFacade.isBidOpenConfig(view.getModel().getDataEntity(true), opKey);
        //全部开标时，或资格开标完成时下达评标任务
        if (isBidOpenConfig && isNeedPushScoreTask &&
                (!isManualScoreTask || SrcBidOpenUtils.isOfflineScore(projectId))) {
            // The qualification path covers "aptopen" itself and any key for which
            // isAptitudeAudit2Open holds.
            if (opKey.equals("aptopen") || SrcBidOpenUtils.isAptitudeAudit2Open(view, opKey)) {
                // 供应商回复资审时，开标成功后推送评标任务状态设置为待评审状态
                if (SrcAptitudeUtils.isSupplierReplyAptitude(view.getModel().getDataEntity())) {
                    DynamicObject billObj = view.getModel().getDataEntity();
                    // Only aptitudetype "1" sends the "pushaptitude" message. The status change
                    // below runs for every supplier-reply case.
                    if("1".equals(billObj.getString("aptitudetype"))){
                        SrcScoreFacade.sendScoreTaskMessage(billObj, billObj.getDataEntityType().getName(), "pushaptitude");
                    }
                    // pkg_supMap holds entries only for rows opened under "aptopen".
                    updateScoreTaskStatus(projectId, pkg_supMap);// 待评审状态调整。
                } else {
                    SrcAptitudeUtils.pushScoreTask(view, Collections.emptyList());
                }
            } else {
                // Replaces resultMap with the push result, so the final message reports the push
                // and not the open.
                resultMap = SrcBidOpenFacade.pushScoreTask(view, view.getModel().getDataEntity(), "allopen", Collections.emptyList(), opKey);
            }
        }
        SrcBidOpenFacade.setProjectOpenStatus(projectId);
        SrcBidOpenFacade.synthCalculate(view.getEntityId(), projectId);

        // 未成功时要给用户错误信息。
        boolean isSucced = null == resultMap.get("succed") ? true : (boolean) resultMap.get("succed");
        // If no push happened, resultMap is still the successful open result. A missing "succed"
        // entry also counts as success.
        if (isSucced) {
            view.showMessage(ResManager.loadKDString("开标成功。", "SrcBidOpenConfirmHandle_2", "scm-src-common", new Object[0]));
        } else {
            // A missing message becomes an empty string.
            String message = PdsCommonUtils.object2String(resultMap.get("message"), "");
            view.showMessage(ResManager.loadKDString("开标及下达评标任务结果", "SrcBidOpenConfirmHandle_3", "scm-src-common", new Object[0]), message, MessageTypes.Default);
        }
        view.invokeOperation("refresh");
    }

    /**
     * 更新开标信息
     *
     * @param context
     * @param bidopen_open
     * @param bidopenpackage
     * @param isOpenBySupplier
     * @param packageIds
     * @param pkg_supMap
     */
    private void updateBidOpenStatus(SrcBidOpenContext context, String bidopen_open, String bidopenpackage,
                                     boolean isOpenBySupplier, Set<Long> packageIds, Map<Long, Long> pkg_supMap) {
        /**
         * 开标组件存在时，更新选中行对应的包和投标者的开标信息。
         */
        DynamicObject compObj = SrcComponentUtil.getComponentObj(context.getView(), bidopen_open);
        if (null == compObj) {
            return;
        }
        // The component bill's ID keys the package/supplier rows loaded next.
        long billId = PdsCommonUtils.object2Long(compObj.getPkValue());
        String selectFields = DynamicObjectUtil.getSelectfields(bidopenpackage, false);
        // Loads every package/supplier row of that bill with all its fields, so the whole row can
        // be saved back.
        DynamicObject[] packageObjs = BusinessDataServiceHelper.load(bidopenpackage, selectFields, new QFilter[]{new QFilter("billid", "=", billId)});
        List<DynamicObject> packageList = new ArrayList<>(packageObjs.length);
        // The user's selected rows are deserialized with the loaded rows' type, so both expose the
        // same fields.
        Object[] tempObjs = DynamicObjectSerializeUtil.deserialize(context.getView().getPageCache().get("bizobject"),
                packageObjs[0].getDynamicObjectType());
        String opKey = context.getView().getPageCache().get("opkey");
        // The project's current top open rank is assigned below only to rows whose rank is still
        // 0, so rows already ranked keep their order.
        long rankId = SrcBidOpenFacade.getMaxOpenRank(SrmCommonUtil.getPkValue(context.getView().getModel().getDataEntity()));
        // Each selected row is compared with every loaded row.
        for (Object tempObj : tempObjs) {
            DynamicObject obj = (DynamicObject) tempObj;
            long packId1 = SrmCommonUtil.getPkValue(obj.getDynamicObject("package"));
            for (DynamicObject packageObj : packageObjs) {
                long packId2 = SrmCommonUtil.getPkValue(packageObj.getDynamicObject("package"));
                long supId1 = getSupplierId(isOpenBySupplier, obj);//选中行中的供应商ID
                long supId2 = getSupplierId(isOpenBySupplier, packageObj);//包中的供应商ID
                // 指定投标，若供应商未参与本轮开标也需要修改投标信息
                boolean isOpenUnTenderSupplier = isOpenUnTenderSupplier(isOpenBySupplier, packageObj, opKey, obj);
                // && binds before ||. A loaded row matches on equal package and supplier, or
                // through the untendered-supplier test alone, which compares neither package nor
                // supplier. Example: in supplier mode with key "tecopen", selected package
                // 10/supplier 5 matches loaded 10/5. It also matches any loaded row with istender
                // and istecopen both false.
                if (packId1 == packId2 && supId1 == supId2 || isOpenUnTenderSupplier) {
                    // Each status update needs both a key that covers that step and the matching
                    // flag on the selected row.
                    if ((opKey.equals("allopen") || opKey.equals("tecopen")) &&
                            obj.getBoolean("istecopen")) {
                        // 更新资格开标状态和评标状态
                        SrcBidOpenFacade.updateTecOpenStatus(packageObj);
                    }
                    if ((opKey.equals("allopen") || opKey.equals("bizopen")) &&
                            obj.getBoolean("isbizopen")) {
                        // 更新商务开标状态
                        SrcBidOpenFacade.updateBizOpenStatus(packageObj);
                    }
                    if (opKey.equals("aptopen") && obj.getBoolean("isaptopen")) {
                        SrcBidOpenFacade.updateAptOpenStatus(packageObj);
                        // Keyed by package. A later row for the same package overwrites the
                        // supplier, and the value is 0 outside supplier mode.
                        pkg_supMap.put(obj.getLong("package.id"), supId1);//评标任务标记
                    }
                    if (isOpenBySupplier) {
                        //记录指定投标的包
                        if (packageObj.getInt("rank") == 0) {
                            // 设置开标顺序
                            packageObj.set("rank", rankId);
                        }
                        packageIds.add(obj.getLong("package.id"));
                    }
                    // A loaded row is added once for each selected row it matches.
                    packageList.add(packageObj);
                }
            }
        }
        // 保存
        PdsCommonUtils.saveDynamicObjects(packageList);
    }

    /**
     * Moves the project's score tasks with bizstatus "A" to "B" when pkg_supMap has their package
     * and either names their supplier or holds 0, meaning any supplier. Example: {10→0} releases
     * every "A" task of package 10, and {10→5} releases only supplier 5's.
     */
    public void updateScoreTaskStatus(long projectId, Map<Long, Long> pkg_supMap) {
        // 没有包供应商数据时不处理
        if (pkg_supMap.size() == 0) {
            return;
        }
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("bizstatus", "=", "A");// 状态为待提交状态
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_scoretask", "package,supplier,bizstatus", qfilter.toArray());
        if (rows.length == 0) {
            return;
        }
        List<DynamicObject> scoreTaskObjs = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            // A task with no package is looked up under the ID of the project's no-package
            // placeholder.
            long packageId = row.getLong("package.id") == 0 ? // 有不分包占位
                    SrmCommonUtil.getPkValue(PdsCommonUtils.getNoPackageNameObj(projectId)) : row.getLong("package.id");
            // The Long from the map is unboxed against the long, so supplier IDs are compared as
            // numbers.
            if (null != pkg_supMap.get(packageId) && // 有包供应商数据
                    (pkg_supMap.get(packageId) == row.getLong("supplier.id") ||
                            pkg_supMap.get(packageId) == 0)) {
                row.set("bizstatus", "B");
                scoreTaskObjs.add(row);
            }
        }
        PdsCommonUtils.saveDynamicObjects(scoreTaskObjs);
    }

    /**
     * 如果开标组件为指定供应商，则取包内供应商
     *
     * @param isOpenBySupplier
     * @param obj
     * @return
     */
    private long getSupplierId(boolean isOpenBySupplier, DynamicObject obj) {
        // Returns 0 outside supplier mode, which turns the supplier comparison into 0 == 0.
        long supplierId = 0;
        if (isOpenBySupplier) {
            supplierId = SrmCommonUtil.getPkValue(obj.getDynamicObject("supplier"));
        }
        return supplierId;
    }

    /**
     * 是否指定投标且是未参与本轮开标的供应商
     *
     * @param isOpenBySupplier
     * @param packageObj
     * @param opKey
     * @param obj
     * @return
     */
    private boolean isOpenUnTenderSupplier(boolean isOpenBySupplier, DynamicObject packageObj, String opKey, DynamicObject obj) {
        // Returns true only in supplier mode, for a loaded row with istender false that is not yet
        // open for the step opKey names. For "allopen" the technical flag is checked before the
        // business flag. For "aptopen" the selected row must also be flagged.
        if (!isOpenBySupplier) {
            return false;
        }
        if (packageObj.getBoolean("istender")) {
            return false;
        }
        if ((opKey.equals("allopen") || opKey.equals("tecopen")) &&
                !packageObj.getBoolean("istecopen")) {
            return true;
        } else if ((opKey.equals("allopen") || opKey.equals("bizopen")) &&
                !packageObj.getBoolean("isbizopen")) {
            return true;
        } else if (opKey.equals("aptopen") && obj.getBoolean("isaptopen") && !packageObj.getBoolean("isaptopen")) {
            return true;
        }
        return false;
    }
}
