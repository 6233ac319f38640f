/*
 * Supplies recipients and a link target for a bid-change bill. Recipients come from the
 * src_bidopensupplier rows of the bill's project. The inherited URL builder points at that
 * project's key rather than the bill's own key.
 */
package kd.scm.src.common.event;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BizPartnerUtil;

public class SrcBidChangeSendMsg extends SrcAbstractCommonSendMessage {

    private static final Log log = LogFactory.getLog(SrcBidChangeSendMsg.class);

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        long projectId = obj.getLong("project.id");
        // Only a negative id is rejected here, leaving both sets empty; zero passes through to the
        // query.
        if (projectId < 0) {
            log.info("【招标文件变更】：寻源项目为空");
            return;
        }
        QFilter filter = new QFilter("billid", "=", projectId);
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_bidopensupplier", "suppliertype,supplier,supplieruser", new QFilter[]{filter});
        for (DynamicObject row : rows) {
            DynamicObjectCollection supplierUsers = row.getDynamicObjectCollection("supplieruser");
            // Each row adds every user selected in its multi-select supplieruser field and the
            // business partner mapped from its supplier. Repeats across rows merge in the sets.
            specialSupUserIds.addAll(supplierUsers.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(row.getLong("supplier.id")));
        }
    }

    @Override
    protected long getPkId(DynamicObject obj) {
        // Makes the link open the project under the inherited tnd_project entity instead of the
        // change bill.
        return obj.getLong("project.id");
    }
}
