/*
 * Picks, for the shared supplier-message base class, the suppliers on a notice bill who were sent
 * a letter other than an invite, a pre-win notice or an order-ratio result letter. Each kept entry
 * adds its exclusive supplier persons and its business partner. The project id is passed on as the
 * key.
 */
package kd.scm.src.common.event;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.util.PdsParameterUtils;

public class SrcNoticeSendMegToFailSup extends SrcAbstractCommonSendMessage {

    @Override
    protected long getPkId(DynamicObject obj) {
        return obj.getLong("project.id");
    }

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {

        // if判断是否发送成功
        // if判断是否是邀请函、预中标或中标结果
        DynamicObjectCollection rows = obj.getDynamicObjectCollection("supplierentry");
        for (DynamicObject row : rows) {
            // The set of result types comes from PdsParameterUtils, so which letter types count as
            // results depends on that parameter and not on this class. The set is fetched again
            // for each entry.
            if (!row.getBoolean("issend") || PdsLettersTypeEnum.PREWIN.getVal().equals(row.getString("supletterstype"))
                || PdsLettersTypeEnum.INVITE.getVal().equals(row.getString("supletterstype"))
                || PdsParameterUtils.getOrderRatioResultValueSet().contains(row.getString("supletterstype"))) {
                continue;
            }
            DynamicObjectCollection supplierUsers = row.getDynamicObjectCollection("supplieruser");
            // Persons from all kept entries go into one shared set, so overlaps collapse.
            specialSupUserIds.addAll(
                supplierUsers.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
            // 添加供应商信息
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(row.getLong("supplier.id")));
        }
    }
}
