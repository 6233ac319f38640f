/*
 * Helpers for sourcing decision bills and their components: a check for confirmation status,
 * spreading an amount over sub-entry rows, and two methods that manage a decision form's summary
 * totals. clearSumTaxAmount and saveAmount share the isedited flag. Clearing zeroes the parent's
 * totals once and sets the flag. saveAmount writes totals from the supplier-summary component only
 * while the flag is still unset. deleteDefaultvauleLog removes pds_setdefaultvaule records keyed
 * by a project id.
 */
package kd.scm.src.common.util;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 *寻源决策 Util
 */
public class SrcDecisionUtil {


    /**
     * 决策单状态确认
     * @param billObj
     * @return
     */
    public static boolean isDecisionConfirm(DynamicObject billObj, boolean isComponent){
        long billId = SrmCommonUtil.getPkValue(billObj);
        // Matches the bill by its own id. For a component record, parentid is added as an
        // alternative id so that the parent decision bill can satisfy the check. Confirmation
        // status B is required as well.
        QFilter qFilter = new QFilter("id","=",billId);
        if(isComponent){
            long parentId = billObj.getLong("parentid");
            qFilter.or("id","=",parentId);
        }

        qFilter = qFilter.and("cfmstatus","=","B");
        return QueryServiceHelper.exists("src_decision",new QFilter[]{qFilter});
    }

    /**
     * 重新对子级后换算单据金额
     * @param model
     * @param index
     * @param obj
     * @param newValue
     * @param keyName
     */
    public static void setSubEntryEntityAmount(IDataModel model,int index,DynamicObject obj,BigDecimal newValue,String keyName){
        // Makes the given entry row current, so that the indexed setValue calls below reach that
        // row's sub-entry rows.
        model.setEntryCurrentRowIndex("entryentity",index);
        DynamicObjectCollection subObjs = obj.getDynamicObjectCollection("subentryentity");
        for (int i = 0; i<subObjs.size(); i++){
            // signrate is a percentage: a signrate of 30 with newValue 1000 gives 300. Dividing by
            // 100 always terminates, so the unscaled divide cannot throw.
            model.setValue(keyName,subObjs.get(i).getBigDecimal("signrate").multiply(newValue).divide(new BigDecimal(100)),i);
        }
    }

    /**
     * 清空决策汇总单的合同工汇总值
     * @param iFormView
     */
    public static void clearSumTaxAmount(IFormView iFormView){
        IFormView parentView = iFormView.getParentView();
        if (Objects.isNull(parentView)){
            return;
        }

        // Once the totals are marked as edited they are left alone, so clearing happens at most
        // once.
        if (parentView.getModel().getDataEntity().getBoolean("isedited")){
            return;
        }

        parentView.getModel().setValue("sumtaxamount",0);
        parentView.getModel().setValue("sumamount",0);
        parentView.getModel().setValue("isedited",true);
        // Resets the dirty flag so that this programmatic zeroing does not show as a user change
        // on the parent.
        parentView.getModel().setDataChanged(false);

        // The parent's model was changed from this child view, so the change is sent to the parent
        // view.
        iFormView.sendFormAction(parentView);
    }

    /**
     * 算法汇总结果写回
     * @param iFormView
     * @param iDataModel
     */
    public static void saveAmount(IFormView iFormView,IDataModel iDataModel){
        // The supplier-summary component's page id comes from the cache; a blank id or an
        // unresolved view ends quietly.
        String supPageId = SrcAppCache.get("src_decisionsum_sup", String.class, iFormView);
        if (StringUtils.isBlank(supPageId)){
            return;
        }

        IFormView supFormView = iFormView.getView(supPageId);
        if (null == supFormView){
            return;
        }

        DynamicObject obj = supFormView.getModel().getDataEntity(true);
        String sumType = obj.getString("sumtype");
        // Totals are written back only for sumtype "2" and only while isedited is unset. For
        // example, rows with taxamount 100 and 250 set sumtaxamount to 350.
        if (Objects.equals(sumType,"2") && !iDataModel.getDataEntity().getBoolean("isedited")){
            DynamicObjectCollection rows = obj.getDynamicObjectCollection("entryentity");
            BigDecimal sumTaxAmount = rows.stream().map(row -> row.getBigDecimal("taxamount")).reduce(BigDecimal.ZERO,BigDecimal::add);
            // A zero sum is not written, so an existing value survives when the rows add up to
            // nothing.
            if (sumTaxAmount.compareTo(BigDecimal.ZERO) != 0){
                iDataModel.setValue("sumtaxamount",sumTaxAmount);
            }
            BigDecimal sumAmount = rows.stream().map(row -> row.getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
            if (sumAmount.compareTo(BigDecimal.ZERO) != 0){
                iDataModel.setValue("sumamount",sumAmount);
            }
        }
    }
    
    /**
     * Removes every pds_setdefaultvaule record whose billid equals the given project id.
     */
    public static void deleteDefaultvauleLog(long projectId) {
    	QFilter qfilter = new QFilter("billid", "=", projectId);
        DeleteServiceHelper.delete("pds_setdefaultvaule", qfilter.toArray());
    }
}
