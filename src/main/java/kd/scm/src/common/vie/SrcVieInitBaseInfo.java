/*
 * Fills the bid form header. The title label shows the bid name together with the initiating org's
 * name, and the settCurrency field gets the context's local currency id.
 */
package kd.scm.src.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 处理标题信息
 */
public class SrcVieInitBaseInfo implements ISrcVieInitStatic {

    @Override
    public void process(PdsVieContext context) {
        String bidName = context.getBidName();

        // 竞标单标题信息
        Label titleLable = (Label)context.getView().getControl("title");
        DynamicObject org = context.getVieBillObj().getDynamicObject("org");
        // A bill without an org shows an empty initiator name rather than failing.
        titleLable.setText(String.format(
            ResManager.loadKDString("%1$s （发起方：%2$s）", "SrcVieInitBaseInfo_1", "scm-src-common"),
            bidName, org == null ? "" : org.getString("name")));

        // 本位币
        context.getView().getModel().setValue("settCurrency", context.getLocCurrencyId());

    }

}
