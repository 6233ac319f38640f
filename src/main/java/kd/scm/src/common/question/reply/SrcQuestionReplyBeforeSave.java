/*
 * Stamps the reply on the model before saving: responder is the current user, reply time is now,
 * and srcbillid is the bill's own primary key. The after-save step later copies that srcbillid to
 * the other bills of a batch. The method then makes sure the asking supplier is in the supplier
 * scope.
 */
package kd.scm.src.common.question.reply;

import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.util.MultiBasedataUtils;

/**
 * 
 * 询标问题回复保存前处理
 *
 */
public class SrcQuestionReplyBeforeSave implements IPdsQuestionHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsQuestionContext context) {
        beforeSaveHandle(context);

    }

    protected void beforeSaveHandle(PdsQuestionContext context) {
        IDataModel model = context.getView().getModel();
        model.setValue("responder", RequestContext.get().getCurrUserId());
        model.setValue("replytime", TimeServiceHelper.now());
        model.setValue("srcbillid", model.getDataEntity().getPkValue());
        // 提问供应商不在供应商范围内时，将其加入供应商范围
        DynamicObject obj = model.getDataEntity();
        DynamicObject supplier = obj.getDynamicObject("supplier");
        if (null == supplier) {
            // A question without a supplier keeps its scope unchanged.
            return;
        }
        Long supId = supplier.getLong("id");
        Object supplierScope = model.getValue("supplierscope");
        Set<Long> baseDataIdSet = MultiBasedataUtils.getBasedataIdSet(obj, "supplierscope");
        // add returns false when the id is already in the scope, so no duplicate row is created.
        // The scope value must also be a multi-basedata collection to be extended with a new row.
        if (baseDataIdSet.add(supId) && supplierScope instanceof MulBasedataDynamicObjectCollection) {
            MulBasedataDynamicObjectCollection supplierScopeCols = (MulBasedataDynamicObjectCollection)supplierScope;
            DynamicObject col = supplierScopeCols.addNew();
            col.set("fbasedataid", supplier);
            model.setValue("supplierscope", supplierScopeCols);
        }
        

    }

}
