/*
 * Event plugin for scoring-complete operations on sourcing projects, where each business key is a
 * src_project id. The link for a project is built from the form number of its current node's
 * business object. Recipients are the bidders on the project's src_memberclarify rows whose role
 * number is in the list chosen by the event's operation, plus the project's creator.
 */
package kd.scm.src.common.event;

import java.util.ArrayList;
import java.util.Arrays;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.PdsUrlUtil;

public class SrcAllScoredSendMsg implements IEventServicePlugin {

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> urlMaps = new HashMap<>(16);
        java.util.List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        for (String billId : billIds) {
            DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(billId), "src_project");
            // Reads the form number per project, so links for different projects in one event can
            // open different forms.
            String url = PdsUrlUtil.getUrl(projectObj.getString("currentnode.bizobject.number"), billId);
            urlMaps.put(billId, url);
        }
        return urlMaps;
    }

    @Override
    public Map<String, List<Long>> calculateUserIds(final KDBizEvent evt) {
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);
        java.util.List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        String operation = ((EntityEvent) evt).getOperation();
        for (String billId : billIds) {
            QFilter filter = new QFilter("project", "=", Long.parseLong(billId));
            DynamicObject[] rows = BusinessDataServiceHelper.load("src_memberclarify", "project,bizrole,bidder", filter.toArray());
            Set<Long> userIds = new HashSet<>(16);
            // Loads all member rows of the project and filters them in memory, calling
            // sendRoleList again for each row. An operation outside the four cases gives an empty
            // list, so only the creator is notified. A null operation makes the switch throw.
            userIds.addAll(Arrays.stream(rows).filter(row -> sendRoleList(operation).contains(row.getString("bizrole.number")))
                    .map(row -> row.getLong("bidder.id")).collect(Collectors.toList()));
            // The creator is read from the project itself when the project has no member rows.
            if (rows.length > 0) {
                // Every row was loaded for this one project, so the first row's project creator is
                // the project's creator.
                userIds.add(rows[0].getLong("project.creator.id"));
            } else {
                DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(billId), "src_project");
                userIds.add(projectObj.getLong("creator.id"));
            }
            userIdMaps.put(billId, new ArrayList<>(userIds));
        }
        return userIdMaps;
    }

    /**
     * Chooses role numbers by operation; for example, "aptallscored" gives SYS001 and SYS019, so
     * only bidders holding those roles are kept. The lists from Arrays.asList are fixed-size.
     */
    private List<String> sendRoleList(String operation) {
        List<String> roleList = new ArrayList<>(16);
        switch (operation) {
            case "tecallscored":
                roleList = Arrays.asList("SYS001", "SYS017", "SYS012");
                break;
            case "bizallscored":
                roleList = Arrays.asList("SYS001", "SYS017", "SYS013");
                break;
            case "aptallscored":
                roleList = Arrays.asList("SYS001", "SYS019");
                break;
            case "apt2allscored":
                roleList = Arrays.asList("SYS001", "SYS020");
                break;
            default:
                break;
        }
        return roleList;
    }

}
