/*
 * Fills in the negotiation bill that a change form refers to, and loads the quote bills of one
 * negotiation round. The negotiation comes from the first source that yields a value: the form's
 * own field, the parent form's custom parameter "negotiate", or the highest-turn negotiation bill
 * of the parent's project.
 */
package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 谈判变更 工具类
 */
public class SrcNegotiateChangeUtils {

    /**
     * 根据父级页面信息，设置谈判主单
     */
    public static void setNegotiateBill(IFormView view) {
        // A negotiation that is already set is never overwritten.
        if (null != view.getModel().getValue("negotiate")) {
            return;
        }

        IFormView parentView = view.getParentView();
        if (null == parentView) {
            return;
        }

        Object negotiateId = parentView.getFormShowParameter().getCustomParam("negotiate");
        if (null != negotiateId) {
            view.getModel().setValue("negotiate", negotiateId);
            return;
        }

        DynamicObject dataEntity = parentView.getModel().getDataEntity();
        if (null == dataEntity) {
            return;
        }

        // A parent whose entity has no project field cannot yield a negotiation, so the field
        // stays empty.
        DynamicProperty property = dataEntity.getDynamicObjectType().getProperty("project");
        if (null == property) {
            return;
        }

        DynamicObject projectObj = parentView.getModel().getDataEntity().getDynamicObject("project");
        long projectId = SrmCommonUtil.getPkValue(projectObj);

        QFilter qfilter = new QFilter("project", "=", projectId);
        // Sorting by turns descending makes the first row the latest round.
        DynamicObjectCollection negotiateObjs = QueryServiceHelper.query("src_negotiatebill", "id", qfilter.toArray(),
                "turns desc");

        if (null == negotiateObjs || negotiateObjs.size() == 0) {
            return;
        }

        view.getModel().setValue("negotiate", negotiateObjs.get(0).get("id"));
    }

    /**
     * 根据谈判轮次，获取报价单据集合
     */
    public static DynamicObject[] getQuotebillObjs (DynamicObject negotiateObj) {
        long projectId = SrmCommonUtil.getPkValue(negotiateObj.getDynamicObject("project"));
        String turns = negotiateObj.getString("turns");

        // Quote bills must match both the project and the turn, so only that round's quotes are
        // returned.
        QFilter quoteFilter = new QFilter("project_id", "=", projectId);
        quoteFilter.and("turns", "=", turns);

        String selectFields = DynamicObjectUtil.getSelectfields("tnd_quotebill", false);

        return BusinessDataServiceHelper.load("tnd_quotebill", selectFields, quoteFilter.toArray());
    }
}
