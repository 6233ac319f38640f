/*
 * Helper routines for the expert evaluation bill's form. Existence queries keyed on the bill id
 * tell whether evaluation settings or experts are still waiting to be issued and whether result
 * rows exist, and the issue and withdraw buttons are toggled from that answer. Issuing goes
 * through the bid-opening facade, then checks that result rows were really generated before it
 * refreshes the form and fires the message operation. Withdrawing hands off to an extension plugin
 * that deletes old data. Grade lookup maps a score onto a grade scheme's ranges, caching loaded
 * schemes in a map shared across one batch of rows.
 */
package kd.scm.src.common.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.bidopen.bidopencomm.SrcEvaluateOldDataDelete;

public class SrcEvaluateUtils {

    /**
     * @Description: 判断单据下是否存在未下达的 评标办法基础数据
     */
    public static boolean isExistsUnPushConfig(IFormView view) {
        // SAVE 待下达
        DynamicObject billObj = view.getModel().getDataEntity();
        // Only a bill still in saved status can have unissued settings; any other status answers
        // false without querying.
        if (!PdsCommonUtils.isSaveStatus(billObj)) {
            return false;
        }
        QFilter qfilters = new QFilter("billid", QCP.equals, SrmCommonUtil.getPkValue(billObj));
        // Entry status "A" marks a configuration row that has not been issued yet.
        qfilters.and("entrystatus", QCP.equals, "A");
        return QueryServiceHelper.exists("src_evaluateconfigf7", qfilters.toArray());
    }

    /**
     * 专家评标  是否有待下达
     */
    public static boolean isExistsUnPushExpert(IFormView view) {
        // SAVE 待下达
        DynamicObject billObj = view.getModel().getDataEntity();
        if (!PdsCommonUtils.isSaveStatus(billObj)) {
            return false;
        }
        QFilter qfilters = new QFilter("billid", QCP.equals, SrmCommonUtil.getPkValue(billObj));
        // Expert rows whose push flag is "0" are the ones not yet issued.
        qfilters.and("isevaluatepush", QCP.equals, "0");
        return QueryServiceHelper.exists("src_evaluateexpertf7", qfilters.toArray());
    }

    /**
     * 是否下达任务
     */
    public static boolean isExistsEvaluateResult(IFormView view) {
        // Result rows for this bill id show that issuing actually produced evaluation tasks.
        QFilter resultFilter = new QFilter("billid", QCP.equals,
                view.getModel().getDataEntity().getLong("id"));
        if (QueryServiceHelper.exists("src_evaluateresultf7", resultFilter.toArray())) {
            return true;
        }
        return false;
    }

    public static void setPushButtonVisible(IFormView view) {
        // The issue button shows while anything is pending, and the withdraw, helper and analysis
        // buttons show only when nothing is pending, so the two sets are always opposite.
        boolean isPushEvaluate = isExistsUnPushConfig(view) || isExistsUnPushExpert(view);
        view.setVisible(isPushEvaluate, new String[] {"pushevaluate"});
        view.setVisible(!isPushEvaluate, new String[] {"unpushevaluate"});
        view.setVisible(!isPushEvaluate, new String[] {"evaluatehelper", "evaluateanalyse"});
    }

    public static void saveModelData(IFormView view) {
        String billstatus = PdsCommonUtils.object2String(view.getModel().getDataEntity().get("billstatus"),
                BillStatusEnum.SAVE.getVal());

        // A missing status defaults to saved, so such a bill is saved too; any other status saves
        // nothing.
        if (BillStatusEnum.SAVE.getVal().equals(billstatus)) {
            PdsCommonUtils.saveDynamicObjects(view.getModel().getDataEntity(true));

            // Each embedded component's page id is read from the app cache, and a component whose
            // view is not open is skipped.
            String compPageId = SrcAppCache.get("src_evaluateconfig", String.class, view);
            IFormView compView = view.getView(compPageId);

            if (compView != null) {
                PdsCommonUtils.saveDynamicObjects(compView.getModel().getDataEntity(true));
            }

            compPageId = SrcAppCache.get("src_evaluateexpert", String.class, view);
            compView = view.getView(compPageId);
            if (compView != null) {
                PdsCommonUtils.saveDynamicObjects(compView.getModel().getDataEntity(true));
            }
            compPageId = SrcAppCache.get("src_evaluateresult", String.class, view);
            compView = view.getView(compPageId);
            if (compView != null) {
                PdsCommonUtils.saveDynamicObjects(compView.getModel().getDataEntity(true));
            }
        }
    }


    /**
     * @Description: 下达评标任务
     */
    public static void pushEvaluateTask(IFormView view, List<DynamicObject> selectedRowDatas) {
        Map<String, Object> resultMap = SrcBidOpenFacade.pushScoreTask(view, view.getModel().getDataEntity(),
                "pushevaluate", selectedRowDatas);
        Object succed = resultMap.get("succed");
        Object message = resultMap.get("message");
        // An absent message turns into the text "null" through String.valueOf, which is mapped to
        // an empty detail text.
        String msg = "null".equals(String.valueOf(message)) ? "" : String.valueOf(message);

        // A null or false success flag falls through to the general failure message.
        if (null != succed && (Boolean) succed) {
            // 检测是否生成了评标任务
            if (SrcEvaluateUtils.isExistsEvaluateResult(view)) {
                view.showMessage(ResManager.loadKDString("下达考评任务成功。", "SrcEvaluateUtils_0", "scm-src-common"));
                view.invokeOperation("refresh");

                // 由考评任务触发消息下达事件evaluatetasksendmsg
                long billId = view.getModel().getDataEntity().getLong("id");
                // The message operation runs on the current bill id with isStrict false and
                // ishasright true, after the refresh has been requested.
                OperateOption option = OperateOption.create();
                option.setVariableValue("isStrict", String.valueOf(false));
                option.setVariableValue("ishasright", String.valueOf(true));
                OperationServiceHelper.executeOperate("evaluatetasksendmsg", "src_expertevaluate", new Long[] {billId},
                        option);
            } else {
                view.showMessage(ResManager.loadKDString(
                        "下达考评任务失败，未生成考评任务，可能是待考评专家为空，或考评设置为空。", "SrcEvaluateUtils_1", "scm-src-common"),
                        msg, MessageTypes.Default);
            }
        } else {
            view.showMessage(ResManager.loadKDString("下达考评任务失败。", "SrcEvaluateUtils_2", "scm-src-common"),
                    msg, MessageTypes.Default);
        }
    }

    /**
     * @Description: 撤销下达评标任务
     */
    public static void unPushEvaluateTask(IFormView view) {
        deleteEvaluateTask(view);
    }

    /**
     * @Description: 删除生成的任务
     */
    public static void deleteEvaluateTask(IFormView view) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(view);
        // Cleanup runs as the extension plugin numbered by the simple name of
        // SrcEvaluateOldDataDelete, with the class's full name passed along.
        ExtPluginFactory.executeExtplugin(SrcEvaluateOldDataDelete.class.getSimpleName(), context,
                true, SrcEvaluateOldDataDelete.class.getName());

    }

    /**
     * @Description: 根据评标等级方案以及评审得分， 获取 评分等级
     */
    public static long getScoreGrade(Map<Long, DynamicObject> gradeMap, long gradeId, BigDecimal score) {
        // A zero scheme id means no grade scheme, and zero is also the no-grade result.
        if (gradeId == 0) {
            return 0;
        }
        DynamicObject gradeObj = gradeMap.get(gradeId);
        // Schemes are loaded once per id and kept in gradeMap, so rows sharing a scheme hit the
        // database once; an id that loads nothing returns zero and is not cached.
        if (null == gradeObj) {
            gradeObj = BusinessDataServiceHelper.loadSingle(gradeId, "src_expertgrade");
            if (gradeObj == null) {
                return 0;
            }
            gradeMap.put(gradeId, gradeObj);
        }

        DynamicObjectCollection rows = gradeObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            // Each range is open below and closed above: for a row from 60 to 80, a score of 80
            // matches and 60 does not. The first matching row wins, and if none matches the result
            // is zero.
            if (score.compareTo(row.getBigDecimal("scorefrom")) > 0
                    && score.compareTo(row.getBigDecimal("scoreto")) <= 0) {
                return row.getLong("grade.id");
            }
        }

        return 0;
    }

    public static void updateEvaluateGrade(DynamicObject[] rows, String gradeField, String schemeField, String scoreField) {
        if (null == rows || rows.length == 0) {
            return;
        }

        // One cache map serves all rows, so each scheme is loaded at most once per call.
        Map<Long, DynamicObject> gradeMap = new HashMap<Long, DynamicObject>(1);
        // 设置评审等级
        for (DynamicObject row : rows) {
            row.set(gradeField,
                    getScoreGrade(gradeMap, row.getLong(schemeField), row.getBigDecimal(scoreField)));
        }
    }

    /**
     * @Description: 设置 专家评标 是否已下达评标任务
     */
    public static void updateExpertPushStatus(long projectId, boolean isPush) {
        QFilter qFilter = new QFilter("id", "=", projectId);
        // Only the push flag field is loaded, and the bill is saved only when it is found.
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle("src_expertevaluate", "isevaluatepush",
                qFilter.toArray());
        if (null != billObj) {
            billObj.set("isevaluatepush", isPush);
            PdsCommonUtils.saveDynamicObjects(billObj);
        }
    }
}
