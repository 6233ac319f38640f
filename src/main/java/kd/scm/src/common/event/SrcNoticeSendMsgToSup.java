/*
 * Builds the link and the recipient list for a notice message sent to suppliers. It is keyed by
 * the srcbillid in the event source JSON, not by business keys. That id is used as a project id
 * for the link and the bid-opening lookup. It is also matched as the source bill id of
 * pds_noticesupplier records whose source type is src_decision. Recipients are the admin and
 * enabled designated users of partners whose notice entry was sent, followed by the users of every
 * exclusive supplier person on the project's bid-opening rows.
 */
package kd.scm.src.common.event;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.PdsUrlUtil;

/**
 * 通知函发给供应商的消息：跳转到项目，接收人为供应商管理员及专有供应商人员。
 */
public class SrcNoticeSendMsgToSup implements IEventServicePlugin {

    private static final Log log = LogFactory.getLog(SrcNoticeSendMsgToSup.class);

    @Override
    public String buildUrl(KDBizEvent evt) {
        StringBuilder url = new StringBuilder();
        String source = evt.getSource();
        String srcbillid = parseSrcBillId(source);
        // An empty or missing srcbillid gives an empty link without any parsing.
        if (StringUtils.isNotEmpty(srcbillid)) {
            long projectId = Long.parseLong(srcbillid);
            if (projectId != 0L) {
                url.append(PdsUrlUtil.getUrl("tnd_project", projectId));
            }
        }
        return url.toString();
    }

    /**
     * 根据业务事件中的来源单据id运算出接收人
     *
     * @param evt 业务事件对象
     * @return 消息接收人(用户id集合)
     */
    @Override
    public List<Long> calcUserIds(KDBizEvent evt) {
        String source = evt.getSource();
        List<Long> userIds = new ArrayList<>(1024);
        Set<Long> bizpartnerIds = new HashSet<>(1024);
        Set<Long> specialSupUserIds = new HashSet<>(1024);
        // The source must carry a numeric srcbillid. It is used as a string in the notice query
        // and parsed to a long for the bid-opening query below.
        String srcbillid = parseSrcBillId(source);

        // 查询pds_noticesupplier
        DynamicObjectCollection pdsNoticeDyns = QueryServiceHelper.query("pds_noticesupplier", "id,supplierentry.issend,supplierentry.supplier",
            new QFilter[]{new QFilter("srcbillid", QCP.equals, srcbillid).and("srcbilltype", QCP.equals, "src_decision")});
        // The query flattens entries, so each row is one supplier entry of a notice. An entry that
        // was not sent adds no partner.
        for (DynamicObject pdsNoticeDyn : pdsNoticeDyns) {
            boolean isSend = pdsNoticeDyn.getBoolean("supplierentry.issend");
            if (isSend) {
                long supplier = pdsNoticeDyn.getLong("supplierentry.supplier");
                Long bizPartnerId = BizPartnerUtil.getBizPartnerBySupplier(supplier);
                bizpartnerIds.add(bizPartnerId);
            }
        }

        // 加入管理员和启用的指定人员的用户ID
        userIds.addAll(BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(bizpartnerIds));
        log.info("administrator user ids: " + userIds);

        // 从开标供应商表获取供应商对应的专有供应商人员
        DynamicObject[] srcBidOpenSupDyns =
            BusinessDataServiceHelper.load("src_bidopensupplier", "id,billid,supplier,supplieruser",
                new QFilter[] {new QFilter("billid.id", QCP.equals, Long.parseLong(srcbillid))});
        // Rows here are not limited to the notified suppliers. Every bid-opening supplier of the
        // project adds its exclusive persons.
        for (DynamicObject srcBidOpenSupDyn : srcBidOpenSupDyns) {
            // 获取供应商人员
            DynamicObjectCollection supUserDyns = srcBidOpenSupDyn.getDynamicObjectCollection("supplieruser");
            if (supUserDyns != null && !supUserDyns.isEmpty()) {
                for (DynamicObject supUserDyn : supUserDyns) {
                    long supUserId = supUserDyn.getDynamicObject("fbasedataid").getLong("id");
                    specialSupUserIds.add(supUserId);
                }
            }
        }
        // 存在专有供应商人员 获取供应商人员对应的用户 根据供应商人员id
        if (!specialSupUserIds.isEmpty()) {
            DynamicObjectCollection specialUserDyns = QueryServiceHelper.query("pur_supuser", "id,user",
                new QFilter[] {new QFilter("id", QCP.in, specialSupUserIds)});
            for (DynamicObject specialUserDyn : specialUserDyns) {
                long user = specialUserDyn.getLong("user");
                // Users are appended after the admins with no de-duplication, so one id can appear
                // twice.
                userIds.add(user);
            }
        }

        log.info("receive user id: " + userIds);
        return userIds;
    }

    /**
     * 从事件来源中解析出srcbillid，多条时取最后一条
     */
    private String parseSrcBillId(String source) {
        // Starting from an empty string means a source array with no elements gives an empty id.
        String srcbillid = "";
        JSONArray array = JSONArray.parseArray(source);
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            // getString returns null when an element lacks the key, so a last element without
            // srcbillid overwrites earlier values with null.
            srcbillid = jsonObject.getString("srcbillid");
        }
        return srcbillid;
    }
}
