/*
 * Builds the link and the recipient list for a negotiation bill message sent to suppliers. Both
 * methods read the first business key as a src_negotiatebill id and look up its project. If there
 * is no bill or the project is zero, the link is empty and no users are returned. calcUserIds
 * takes the suppliers from purchase-list entries whose parent id is the bill and turns them into
 * business partners to get their admin and enabled designated users. It then adds the users linked
 * to exclusive supplier persons on the project's bid-opening rows for those suppliers.
 */
package kd.scm.src.common.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.PdsUrlUtil;

/**
 * 议价单发给供应商的消息：跳转到项目，接收人为供应商管理员及专有供应商人员。
 */
public class SrcNegoSendMsgToSupplier implements IEventServicePlugin {

    private static final Log log = LogFactory.getLog(SrcNegoSendMsgToSupplier.class);

    @Override
    public String buildUrl(KDBizEvent evt) {
        StringBuilder url = new StringBuilder();
        String businesskey = ((EntityEvent) evt).getBusinesskeys().get(0);
        // Long.valueOf throws NumberFormatException for a key that is not numeric, before any
        // query runs.
        Long pkid = Long.valueOf(businesskey);
        DynamicObject srcNegotiateDyn = QueryServiceHelper.queryOne("src_negotiatebill", "id,project",
                new QFilter[] {new QFilter("id", QCP.equals, pkid)});
        if (srcNegotiateDyn != null) {
            long projectId = srcNegotiateDyn.getLong("project");
            // A zero project id means the bill has no project, so the empty builder is returned as
            // an empty string.
            if (projectId != 0L) {
                url.append(PdsUrlUtil.getUrl("tnd_project", projectId));
            }
        }
        return url.toString();
    }

    /**
     * 根据业务事件中的单据id运算出接收人
     *
     * @param evt 业务事件对象
     * @return 消息接收人(用户id集合)
     */
    @Override
    public List<Long> calcUserIds(KDBizEvent evt) {
        // Recipients are kept in a list, so a user who is both an admin and an exclusive person
        // can appear twice.
        List<Long> userIds = new ArrayList<>(1024);
        Set<Long> supplierIds = new HashSet<>(1024);
        Set<Long> bizpartnerIds = new HashSet<>(1024);
        Set<Long> specialSupUserIds = new HashSet<>(1024);

        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        DynamicObject srcNegotiateDyn = QueryServiceHelper.queryOne("src_negotiatebill", "id,project",
                new QFilter[] {new QFilter("id", QCP.equals, Long.parseLong(billId))});

        if (srcNegotiateDyn != null) {
            long projectId = srcNegotiateDyn.getLong("project");
            if (projectId != 0L) {
                //查询议价单对应采购清单中的供应商
                DynamicObjectCollection purListStandDyns = QueryServiceHelper.query("src_purlist_stand",
                        "id,entryentity.entryparentid,entryentity.supplier",
                        new QFilter[] {new QFilter("entryentity.entryparentid", QCP.equals, billId)});
                // Each query row is one entry. A supplier that appears on several entries lands in
                // the sets once.
                if (!purListStandDyns.isEmpty()) {
                    for (DynamicObject purListStandDyn : purListStandDyns) {
                        long supplier = purListStandDyn.getLong("entryentity.supplier");
                        supplierIds.add(supplier);
                        // Partner ids, not supplier ids, are what the admin lookup below takes.
                        Long bizPartnerId = BizPartnerUtil.getBizPartnerBySupplier(supplier);
                        bizpartnerIds.add(bizPartnerId);
                    }
                }
                // 加入管理员和启用的指定人员的用户ID
                userIds.addAll(BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(bizpartnerIds));
                log.info("administrator user id: " + userIds);

                // 从开标供应商表获取供应商对应的专有供应商人员
                DynamicObject[] srcBidOpenSupDyns =
                    BusinessDataServiceHelper.load("src_bidopensupplier", "id,billid,supplier,supplieruser",
                        new QFilter[] {new QFilter("billid.id", QCP.equals, projectId).and("supplier", QCP.in, supplierIds)});
                // Only bid-opening rows of this project whose supplier came from the purchase list
                // add exclusive persons.
                for (DynamicObject srcBidOpenSupDyn : srcBidOpenSupDyns) {
                    // 获取供应商人员
                    DynamicObjectCollection supUserDyns = srcBidOpenSupDyn.getDynamicObjectCollection("supplieruser");
                    if (supUserDyns != null && !supUserDyns.isEmpty()) {
                        for (DynamicObject supUserDyn : supUserDyns) {
                            // The person id is read from the referenced base-data object of each
                            // multi-select entry.
                            long supUserId = supUserDyn.getDynamicObject("fbasedataid").getLong("id");
                            specialSupUserIds.add(supUserId);
                        }
                    }
                }
                // 存在专有供应商人员 获取供应商人员对应的用户 根据供应商人员id
                if (!specialSupUserIds.isEmpty()) {
                    // This query runs only when exclusive persons exist. Each matching supplier
                    // person adds its linked user id.
                    DynamicObjectCollection specialUserDyns = QueryServiceHelper.query("pur_supuser", "id,user",
                        new QFilter[] {new QFilter("id", QCP.in, specialSupUserIds)});
                    for (DynamicObject specialUserDyn : specialUserDyns) {
                        long user = specialUserDyn.getLong("user");
                        userIds.add(user);
                    }
                }
            }
        }

        log.info("receive user id: " + userIds);
        return userIds;
    }
}
