/*
 * Bill plugin that opens change pages from an open sourcing bill. For "changequery" it opens the
 * change query form modally with the entity name and a project id. For "bidchange" and
 * "batchdecision" it first stops if SrcContractUtils reports a pushed contract. It then resolves
 * the project key and the lookup field, and finds any existing change bill of the matching type.
 * It opens that bill, or a change bill with no id, in a new main tab with the source context as
 * custom parameters.
 */
package kd.scm.src.common.change;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.contract.SrcContractUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 从单据打开变更页面
 */
public class OpenChangePage extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);

        // The current bill, its entity id and the operation key are read once and shared by both
        // cases.
        DynamicObject obj = this.getModel().getDataEntity();
        String entityName = this.getView().getEntityId();
        String key = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch(key){
            case "changequery":
                Map<String,Object> queryParaMap =new HashMap<>(8);
                queryParaMap.put("entityname", entityName);
                // A negotiation bill points to its project through the "project" field, and every
                // other entity is treated as the project itself, so its own key is used.
                if("src_negotiatebill".equals(this.getView().getEntityId())){
                    queryParaMap.put("projectid", obj.getDynamicObject("project").getPkValue());
                }else{
                    queryParaMap.put("projectid", obj.getPkValue());
                }
                OpenFormUtils.openDynamicPage(this.getView(), "src_changequery", ShowType.Modal, queryParaMap, null);
                break;
            case "bidchange":
            case "batchdecision":
                //判断是否已下推合同
                String message = SrcContractUtils.contractHasPush(obj);
                if (null != message) {
                    this.getView().showMessage(message);
                    evt.setCancel(true);
                    return;
                }
                Object pkValue = obj.getPkValue();
                // Same rule as above: for a negotiation bill the project key replaces the bill
                // key.
                if("src_negotiatebill".equals(entityName)){
                    pkValue = obj.getDynamicObject("project").getPkValue();
                }
                String fieldName = "project";
                // The lookup field follows the source entity: "apply" for src_apply, "demand" for
                // src_demand, and "project" for any other.
                if (entityName.equals("src_apply")) {
                    fieldName = "apply";
                } else if (entityName.equals("src_demand")) {
                    fieldName = "demand";
                }
                String chgEntityName = "src_bidchange";
                // Batch decision uses its own change entity; the existing-bill lookup and the
                // opened page both use this name.
                if(key.equals("batchdecision")){
                    chgEntityName = "src_batchdecision";
                }
                Object bidChangeId = SrcBidChangeUtil.getBidChangeObjId(chgEntityName,fieldName,pkValue);
                //存放前置参数，打开变更页面时使用
                Map<String,Object> paraMap =new HashMap<>(8);
                paraMap.put("entityname", entityName);
                paraMap.put("project", pkValue);
                // The org key comes from the source bill, and the negotiation key is added only
                // when the source is a negotiation bill.
                paraMap.put("org",SrmCommonUtil.getPkValue(obj.getDynamicObject("org")));
                if("src_negotiatebill".equals(entityName)){
                    paraMap.put("negotiate", obj.getPkValue());
                }
                OpenFormUtils.openBillPage(this.getView(), chgEntityName,
                        bidChangeId, BillOperationStatus.EDIT, ShowType.MainNewTabPage,
                        paraMap,
                        null);
                break;
            default:
                break;
        }
    }

}
