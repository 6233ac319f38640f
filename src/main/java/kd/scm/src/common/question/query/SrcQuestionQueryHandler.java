/*
 * Before save, the bill number is taken from the "src_question" code rule using the current data
 * entity. When the origin is "2", the supplier fields are also filled from the first supplier
 * linked to the current user's business partner.
 */
package kd.scm.src.common.question.query;

import java.util.List;

import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
  * @desc  保存事件
  *
 */
public class SrcQuestionQueryHandler implements IPdsQuestionHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsQuestionContext context) {
        // 保存前
        beforeSaveHandle(context);
    }
    
    /** 保存前 **/
    protected void beforeSaveHandle(PdsQuestionContext context) {
        //编码
        String number = CodeRuleServiceHelper.getNumber("src_question", context.getView().getModel().getDataEntity(), null);
        // billno is replaced on every save, including saves of a bill that already has a number.
        context.getView().getModel().setValue("billno", number);
        // Only origin "2" fills suppliers; any other origin leaves the supplier fields as entered.
        if (("2").equals(context.getOrigin())) {
            List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
            // With a null or empty list the supplier fields stay unchanged; with several, only the
            // first is used.
            if (null != supplierList && supplierList.size() > 0) {
                //供应商
                context.getView().getModel().setValue("suppliertype", "bd_supplier");
                context.getView().getModel().setValue("supplier", supplierList.get(0));
                // The multi-value supplierscope gets a one-element array holding that same
                // supplier.
                context.getView().getModel().setValue("supplierscope", new Object[] {supplierList.get(0)});
            }
        }
    }
}
