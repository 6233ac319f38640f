// Replacement for a sibling module: reads the flow nodes of a sourcing bill.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A bill's flow: entry "entrymainflow" (biznode, bizobject, flowbizstatus, ...) whose rows hold the
 * sub-entry "entrysubflow" (subbiznode, subbizobject, ...). A node bill without flow rows uses the
 * flow of the project (src_project) with the same id.
 */
public class PdsFlowConfigUtils {

    /** Every flow row in order: each main row followed by its sub-flow rows. */
    public static List<DynamicObject> getPlainNode(DynamicObject billObj) {
        DynamicObjectCollection mainRows = billObj.getDynamicObjectCollection("entrymainflow");
        if (mainRows.isEmpty() && !"src_project".equals(billObj.getDataEntityType().getName())) {
            DynamicObject project = BusinessDataServiceHelper.loadSingle(billObj.getPkValue(), "src_project");
            if (project != null) {
                mainRows = project.getDynamicObjectCollection("entrymainflow");
            }
        }
        List<DynamicObject> nodes = new ArrayList<>();
        for (DynamicObject row : mainRows) {
            nodes.add(row);
            nodes.addAll(row.getDynamicObjectCollection("entrysubflow"));
        }
        return nodes;
    }

    /** Whether the bill's flow has a node (main or sub) of the pds_biznode with this number. */
    public static boolean existsSpecificNode(DynamicObject billObj, String nodeNumber) {
        for (DynamicObject node : getPlainNode(billObj)) {
            DynamicObject bizNode = node.getDynamicObject("biznode");
            if (bizNode == null) {
                bizNode = node.getDynamicObject("subbiznode");
            }
            if (bizNode != null && nodeNumber.equals(MemoryStore.resolve(bizNode).getString("number"))) {
                return true;
            }
        }
        return false;
    }
}
