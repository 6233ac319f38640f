/*
 * Resolves which supplier users are told about a sourcing project, and builds the link to that
 * project. It reads the project id and organization from the event's JSON source, then gathers
 * suppliers from three places: the invitation component, the project's item groups and the
 * confirmed-price supplier on the project. Those suppliers become named user ids plus their
 * partners' enabled administrators. Any user without permission on the project's organization is
 * then removed.
 */
package kd.scm.src.common.event;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsUrlUtil;
import kd.scm.pds.common.util.TemplateUtil;

public class SrcProjectSendMsgToSup implements IEventServicePlugin {
    private static final Log log = LogFactory.getLog(SrcProjectSendMsgToSup.class);

    public String buildUrl(KDBizEvent evt) {
        StringBuilder url = new StringBuilder();
        // Only the first business key is used, and it serves as the default project id.
        String businesskey = ((EntityEvent) evt).getBusinesskeys().get(0);
        if (StringUtils.isNotEmpty(businesskey)) {
            String source = evt.getSource();
            long projectId = Long.parseLong(businesskey);
            JSONArray sourceArray = JSONArray.parseArray(source);
            if(Objects.nonNull(sourceArray)){
                for (int i = 0; i < sourceArray.size(); i++) {
                    JSONObject jsonObject = sourceArray.getJSONObject(i);
                    // For operation-log events, the id in a "project" JSON element replaces the
                    // business key. If several elements carry one, the last one wins.
                    if (jsonObject.containsKey("project") && ((EntityEvent) evt).getEntityNumber().equals("pds_bizoperatelog")) {
                        JSONObject projectDyn = (JSONObject) jsonObject.getJSONObject("project");
                        projectId = projectDyn.getLong("id");
                    }
                }
            }
            // A zero project id yields an empty string rather than a URL.
            if (projectId != 0){
                url.append(PdsUrlUtil.getUrl("tnd_project", projectId));
            }
        }
        return url.toString();
    }

    public List<Long> calcUserIds(KDBizEvent evt) {
        // Duplicates can occur, because a named user who is also a partner administrator is added
        // once from each source.
        List<Long> userIds = new ArrayList<>(1024);
        Set<Long> bizpartnerIds = new HashSet<>(1024);
        Set<Long> specialSupUserIds = new HashSet<>(1024);
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        Map<Long, Set<Long>> supplierMap = new HashMap<>(16);
        String source = evt.getSource();
        Long orgId = null;
        JSONArray sourceArray = JSONArray.parseArray(source);
        // Each element overwrites orgId, so the organization comes from the last element. For
        // example, for [{org:{id:1}},{projectf7:{org:{id:7}}}], orgId ends as 7.
        for (int i = 0; i < sourceArray.size(); i++) {
            JSONObject jsonObject = sourceArray.getJSONObject(i);
            if (jsonObject.containsKey("projectf7")) {
                orgId = ((JSONObject) jsonObject.getJSONObject("projectf7").getJSONObject("org")).getLong("id");
            } else if (jsonObject.containsKey("project") && ((EntityEvent) evt).getEntityNumber().equals("pds_bizoperatelog")) {
                JSONObject projectDyn = (JSONObject) jsonObject.getJSONObject("project");
                billId = projectDyn.getLong("id").toString();
                orgId = ((JSONObject) jsonObject.getJSONObject("project").getJSONObject("org")).getLong("id");
            } else {
                JSONObject orgDyn = jsonObject.getJSONObject("org");
                orgId = orgDyn.getLong("id");
            }
        }
        // The three collectors write into one map keyed by supplier id, and later calls run put on
        // the same keys.
        getInviteSupplier(billId, supplierMap);
        getItemSupplier(billId, supplierMap);
        getConfirmPriceSupplier(billId, supplierMap);
        // With no supplier found, the method returns the empty list before any query or permission
        // check.
        if (CollectionUtils.isEmpty(supplierMap)) {
            return userIds;
        }
        for (Map.Entry<Long, Set<Long>> mapEntry : supplierMap.entrySet()) {
            bizpartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(mapEntry.getKey()));
            specialSupUserIds.addAll(mapEntry.getValue());
        }
        if (!specialSupUserIds.isEmpty()) {
            // Only named supplier users whose record is enabled are mapped to their platform user
            // id.
            DynamicObjectCollection specialUserDyns = QueryServiceHelper.query("pur_supuser", "id,user", new QFilter[]{new QFilter("id", "in", specialSupUserIds).and(new QFilter("enable", "=", "1"))});
            for (DynamicObject specialUserDyn : specialUserDyns) {
                long user = specialUserDyn.getLong("user");
                userIds.add(user);
            }
        }
        log.info("supplier user ids: " + userIds);
        // The enabled administrators of every supplier's business partner are appended after the
        // named users.
        userIds.addAll(BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(bizpartnerIds));
        log.info("administrator user id: " + userIds);
        Iterator<Long> iterator = userIds.iterator();
        while (iterator.hasNext()) {
            Long userId = iterator.next();
            // Each user's permitted organizations are looked up for tnd_project under the fixed
            // permission item. The iterator allows removal while looping.
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, null, "tnd_project", "47150e89000000ac");
            List<Long> permOrgs = hasPermOrgResult.getHasPermOrgs();
            // A user is dropped when orgId is not in their permitted list. If orgId stayed null,
            // this check drops every user.
            if (!permOrgs.contains(orgId)) {
                iterator.remove();
            }
        }
        log.info("receive user id: " + userIds);
        return userIds;
    }

    /**
     * @param billId
     * @param supplierMap
     * @return void
     * @Description 从邀请参与供应商中获取
     */
    private void getInviteSupplier(String billId, Map<Long, Set<Long>> supplierMap) {
        // Returns with no change when the project has no invitation component data.
        DynamicObject inviteSupplier = TemplateUtil.getComponentData(billId, "src_project", "src_supplier_invite");
        if (Objects.isNull(inviteSupplier)) {
            return;
        }
        DynamicObjectCollection rows = inviteSupplier.getDynamicObjectCollection("entrysupplier");
        for (DynamicObject row : rows) {
            long supplierId = row.getLong("supplier.id");
            // Rows without a supplier are skipped, so id 0 never becomes a map key.
            if (supplierId == 0) {
                continue;
            }
            DynamicObjectCollection users = row.getDynamicObjectCollection("supplieruser");
            // The value is the set of named supplier-user ids on that row, and it may be empty.
            supplierMap.put(supplierId, users.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
        }
    }

    /**
     * @param billId
     * @param supplierMap
     * @return void
     * @Description 从项目分组中获取
     */
    private void getItemSupplier(String billId, Map<Long, Set<Long>> supplierMap) {
        DynamicObject itemSupplier = TemplateUtil.getComponentData(billId, "src_project", "src_itemsupplier");
        if (Objects.isNull(itemSupplier)) {
            return;
        }
        DynamicObjectCollection itemSupCols = itemSupplier.getDynamicObjectCollection("entryentity");
        for (DynamicObject itemSupCol : itemSupCols) {
            DynamicObjectCollection supCols = itemSupCol.getDynamicObjectCollection("supplier");
            // Suppliers from the item groups carry no named users, so only their partner
            // administrators are reached later.
            supCols.forEach(supCol -> supplierMap.put(supCol.getLong("fbasedataid.id"), Collections.emptySet()));
        }
    }

    /**
     * @param billId
     * @param supplierMap
     * @return void
     * @Description 从成交供应商中获取
     */
    private void getConfirmPriceSupplier(String billId, Map<Long, Set<Long>> supplierMap) {
        DynamicObject obj = BusinessDataServiceHelper.loadSingle((long) Long.parseLong(billId), "src_project");
        // A missing confirmed supplier gives 0, which leaves the map untouched.
        long supplierId = SrmCommonUtil.getPkValue(obj.getDynamicObject("supplier"));
        if (supplierId == 0) {
            return;
        }
        DynamicObjectCollection users = obj.getDynamicObjectCollection("supplieruser");
        supplierMap.put(supplierId, users.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
    }
}
