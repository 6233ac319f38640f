/*
 * Collects the suppliers to be notified of a Q&A answer. It loads every bill sharing the current
 * bill's number and turns each supplier in their supplier scopes into its business partner. The
 * entity reported is tnd_question, and no named supplier users are added.
 */
package kd.scm.src.common.event;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BizPartnerUtil;

/**
 * 答疑，通知供应商
 */
public class SrcQuestionSendMeg extends SrcAbstractCommonSendMessage {

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        // 供应商信息从整个活动级信息提取，非指定答疑会查询多条数据
        DynamicObject[] objs = getObjsByBillno(obj);
        // Bills with the same number each add their scope, and the partner set removes repeated
        // partners.
        for (DynamicObject questionObj : objs) {
            DynamicObjectCollection supplierScopes = questionObj.getDynamicObjectCollection("supplierscope");
            supplierScopes.forEach(supplier ->
                    bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(supplier.getLong("fbasedataid.id"))));
        }
    }

    /**
     * 查询答疑对象
     *
     * @param obj 答疑对象
     * @return 答疑对象
     */
    public DynamicObject[] getObjsByBillno(DynamicObject obj) {
        // Only the supplierscope field is loaded, filtered by the bill's own entity type and its
        // billno.
        return BusinessDataServiceHelper.load(obj.getDynamicObjectType().getName(), "supplierscope",
                new QFilter[]{new QFilter("billno", "=", obj.getString("billno"))});
    }

    @Override
    protected String getEntityId(){
        // The entity id that the base class uses.
        return "tnd_question";
    }

}
