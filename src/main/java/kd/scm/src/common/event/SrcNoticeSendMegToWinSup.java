/*
 * Chooses, for the shared base class, the suppliers on a notice bill who were sent a letter whose
 * type is in the order-ratio result set, leaving out pre-win and invite types. It matches the
 * failing-supplier handler with the result test reversed. Together the two split the sent entries
 * that are neither invite nor pre-win between them.
 */
package kd.scm.src.common.event;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.util.PdsParameterUtils;

public class SrcNoticeSendMegToWinSup extends SrcAbstractCommonSendMessage {

    @Override
    protected long getPkId(DynamicObject obj) {
        return obj.getLong("project.id");
    }

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {

        // if判断是否发送成功
        // if判断是否是中标结果
        DynamicObjectCollection rows = obj.getDynamicObjectCollection("supplierentry");
        for (DynamicObject row : rows) {
            // An entry is kept only if it is sent, is neither pre-win nor invite, and has a type
            // in the result set. For example, a sent entry with a type outside that set is picked
            // by the failing-supplier handler instead.
            if (!row.getBoolean("issend") || PdsLettersTypeEnum.PREWIN.getVal().equals(row.getString("supletterstype"))
                || PdsLettersTypeEnum.INVITE.getVal().equals(row.getString("supletterstype"))
                || !PdsParameterUtils.getOrderRatioResultValueSet().contains(row.getString("supletterstype"))) {
                continue;
            }
            DynamicObjectCollection supplierUsers = row.getDynamicObjectCollection("supplieruser");
            specialSupUserIds.addAll(
                supplierUsers.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
            // 添加供应商信息
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(row.getLong("supplier.id")));
        }
    }
}
