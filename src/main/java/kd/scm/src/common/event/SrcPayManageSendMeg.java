/*
 * Fills the shared base class's sets for a payment-management bill. Unless its fee way number is
 * C020701, every bid-opening supplier row whose billid is this bill adds its supplier persons and
 * business partner. getPkId is not overridden here, so the key comes from the base class.
 */
package kd.scm.src.common.event;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BizPartnerUtil;

/**
 * 支付管理消息，发送给开标供应商的供应商人员
 */
public class SrcPayManageSendMeg extends SrcAbstractCommonSendMessage {

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {

        String feeWayNumber = obj.getString("feeway.number");
        if (Objects.equals("C020701", feeWayNumber)) {
            // 不用通知
            return;
        }

        // The filter matches billid against the bill's own primary key.
        QFilter filter = new QFilter("billid", QCP.equals, obj.getPkValue());
        DynamicObject[] rows =
            BusinessDataServiceHelper.load("src_bidopensupplier", "suppliertype,supplier,supplieruser", new QFilter[] {filter});
        for (DynamicObject row : rows) {
            DynamicObjectCollection supplierUsers = row.getDynamicObjectCollection("supplieruser");
            // Unlike the notice handlers, no sent flag or letter type is checked, so every loaded
            // row counts.
            specialSupUserIds.addAll(
                    supplierUsers.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
            // 添加供应商信息
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(row.getLong("supplier.id")));
        }
    }
}
