/*
 * Acts as a business-event plugin for reminder messages about project nodes. buildBillUrl looks up
 * each project by business key through getProjectMap and links to the business object number of
 * the project's current node. calculateUserIds loads the bill for the first business key, taking
 * the entity from the event or from an entity number in the event variables. It then sends to the
 * first node user that PdsNodeUserUtils returns.
 */
package kd.scm.src.common.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.nodehandler.PdsNodeUserUtils;
import kd.scm.pds.common.util.PdsUrlUtil;

/**
 *	催办
 */
public class srcNodeUserUrgeSendMsg implements IEventServicePlugin{
	
	@Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> urlMaps = new HashMap<>(16);
        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        
        Map<String, DynamicObject> projectMap = getProjectMap(billIds);
        for (String billId : billIds) {
        	StringBuilder url = new StringBuilder();
        	DynamicObject projectObj = projectMap.get(billId);
        	// Keys with no matching src_project record get no URL.
        	if (null == projectObj) {continue;}
        	url.append(PdsUrlUtil.getUrl(projectObj.getString("currentnode.bizobject.number"), billId));
            urlMaps.put(billId, url.toString());
        }
        return urlMaps;
    }
	
	public Map<String, DynamicObject> getProjectMap(List<String> billIds) {
		// Keys are stored as String.valueOf of the primary key so they match the incoming business
		// keys; for example, key "100" maps to the project with id 100.
		Map<String, DynamicObject> projectMap = new HashMap<>(billIds.size());
		List<Long> idList = new ArrayList<>(billIds.size());
		for (String billId : billIds) {
			idList.add(Long.parseLong(billId));
		}
		QFilter filter = new QFilter("id", "in", idList);
		// Only the id and the current node's business object number are loaded, which is all the
		// URL needs.
		DynamicObject[] objs = BusinessDataServiceHelper.load("src_project", "id,currentnode.bizobject.number", filter.toArray());
		for (DynamicObject obj : objs) {
			projectMap.put(String.valueOf(obj.getPkValue()), obj);
		}
		return projectMap;
	}
	@Override
	public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
		Map<String, List<Long>> userIdMaps = new HashMap<>(16);
		// Only the first business key is used, so other keys in the event get no entry.
		String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
		DynamicObject billObj = null;
		if (null == evt.getVariables()) {
			billObj = BusinessDataServiceHelper.loadSingle(billId, ((EntityEvent) evt).getEntityNumber());
		}else {
			// the entity number is the second quoted value in the variables JSON
			billObj = BusinessDataServiceHelper.loadSingle(billId, evt.getVariables().split("\"")[3]);
		}
		Set<Long> userIds = new HashSet<>(16);
		List<DynamicObject> nodeUserList = PdsNodeUserUtils.getNodeUserList(billObj);
		// A null list leaves the recipient list empty; otherwise only the first node user is
		// taken.
		if (null != nodeUserList) {
			DynamicObject nodeUser = nodeUserList.get(0);
			userIds.add(nodeUser.getLong("id"));
		}
		// The entry is keyed by the bill id even when no user was found.
		userIdMaps.put(billId, new ArrayList<>(userIds));
		return userIdMaps;
	}

}
