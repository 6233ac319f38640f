/*
 * Acts as a business-event plugin that notifies suppliers about supplier encryption bills.
 * calculateUserIds loads each bill of the event's entity and combines the enabled admin users of
 * the supplier's business partner with the bill's listed supplier users. It records the result per
 * bill primary key. buildBillUrl points every key at the same encryption-detail list URL.
 */
package kd.scm.src.common.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.BizLog;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsUrlUtil;

public class SrcSupEncryptSendMsg implements IEventServicePlugin {

	@Override
	public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
		Map<String, List<Long>> userIdMaps = new HashMap<>(16);
		List<String> billIds = ((EntityEvent) evt).getBusinesskeys();

		// The entity type comes from the event itself, so this loads whichever entity raised the
		// event; each key must parse as a long.
		DynamicObject[] objs = BusinessDataServiceHelper.load(
				billIds.stream().map(Long::parseLong).toArray(Long[]::new),
				BusinessDataServiceHelper.newDynamicObject(((EntityEvent) evt).getEntityNumber()).getDynamicObjectType());
		for (DynamicObject obj : objs) {
			Set<Long> userIds = new HashSet<>(16);
			Set<Long> bizPartnerIds = new HashSet<>(16);
			Set<Long> specialSupUserIds = new HashSet<>(16);

			DynamicObjectCollection supplierUsers = obj.getDynamicObjectCollection("supplieruser");
			specialSupUserIds.addAll(
					supplierUsers.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
			// Each bill has one supplier, so bizPartnerIds holds a single partner.
			bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(obj.getLong("supplier.id")));


			userIds.addAll(BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(bizPartnerIds));
			// userIds already holds the admin users when it is passed to PdsCommonUtils.getSupUser
			// together with the bill's listed users, and its content after the call is what gets
			// stored.
			PdsCommonUtils.getSupUser(specialSupUserIds, userIds);
			userIdMaps.put(obj.getPkValue().toString(), new ArrayList<>(userIds));
			// Only the count is logged, not the ids.
			BizLog.log("supplier user ids: " + userIds.size());
		}
		return userIdMaps;
	}

	@Override
	public Map<String, String> buildBillUrl(KDBizEvent evt) {
		Map<String, String> urlMaps = new HashMap<>(16);
		List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
		// The URL is built once and shared by all keys, since it does not depend on the bill.
		StringBuilder url = new StringBuilder();
		url.append(PdsUrlUtil.getListUrl("tnd_supencryptdetail"));
		billIds.forEach(billId -> {
			urlMaps.put(billId, url.toString());
		});
		return urlMaps;
	}
}
