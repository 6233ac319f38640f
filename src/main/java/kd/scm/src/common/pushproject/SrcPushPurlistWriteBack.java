/*
 * Writes project links back to the source records after a purchase list is generated. It updates
 * the source entry rows, then, only when the source bill is "src_demandf7two", the linked demand
 * scenes and the apply detail rows not yet tied to a project. Each update loads or reuses rows,
 * sets values and saves them as a batch.
 */
package kd.scm.src.common.pushproject;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 下推清单后更新
 *
 */
public class SrcPushPurlistWriteBack implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        if (!context.isSucced()) {
            return;
        }
        updateEntryStatus(context);
        updateSceneStatus(context);
        updateApplyItemStatus(context);
    }

    public void updateEntryStatus(ExtPluginContext context) {
        DynamicObject [] rows = context.getRows();
        // No rows means nothing to update and no save call.
        if (rows.length == 0) {
            return;
        }
        for (DynamicObject row : rows) {
            // Only "src_detail" rows are marked with demand status B and have their demand
            // quantity set to the full quantity.
            if ((context.getSourceBill()).equals("src_detail")) {
                row.set("demandstatus", "B");
                row.set("demandqty", row.get("qty"));
            }
            row.set("project", context.getProjectObj().getPkValue());
        }
        PdsCommonUtils.saveDynamicObjects(rows);
    }

    public void updateSceneStatus(ExtPluginContext context) {
        if (!(context.getSourceBill()).equals("src_demandf7two")) {
            return;
        }
        // Groups rows by scene id and keeps the first row of each group, for example scene ids 5,
        // 5, 7 give {5: first row, 7: its row}; only the keys are used to find the scenes.
        Map<Long, DynamicObject> sceneMap = Arrays.asList(context.getRows()).stream().collect(
                Collectors.groupingBy(e -> e.getLong("scene.id"),
                        Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))
                ));
        QFilter qfilter = new QFilter("id", "in", sceneMap.keySet());
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_demandscene", "scenestatus,projectno,project", qfilter.toArray());
        if (rows.length == 0) {
            return;
        }
        for (DynamicObject row : rows) {
            DynamicObject purlistObj = sceneMap.get(row.getLong("id"));
            // A scene is updated only when its id matches a key in the map.
            if (null != purlistObj) {
                row.set("scenestatus", "B");
                row.set("projectno", context.getProjectObj().getString("billno"));
                row.set("project", context.getProjectObj().getLong("id"));
            }
        }
        PdsCommonUtils.saveDynamicObjects(rows);
    }


    //回写申购明细关联的寻源项目
    public void updateApplyItemStatus(ExtPluginContext context) {
        if (!(context.getSourceBill()).equals("src_demandf7two")) {
            return;
        }
        Map<Long, DynamicObject> applyMap = null;
        // Rows are keyed by "srcentryid", the apply detail entry id they came from, keeping the
        // first row per id.
        applyMap = Arrays.asList(context.getRows()).stream().collect(
                Collectors.groupingBy(e -> e.getLong("srcentryid"),
                        Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))
                ));
        if (null == applyMap)  {
            return;
        }
        QFilter qfilter = new QFilter("id", "in", applyMap.keySet());
        // Only details whose parent bill has "isproject" equal to 0 are loaded, and those are the
        // only ones that get the project link.
        qfilter.and("billid.isproject", "=", "0");
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_detail", "billid,demandstatus,demandqty,qty,project", qfilter.toArray());
        if (rows.length == 0) {
            return;
        }
        for (DynamicObject row : rows) {
            DynamicObject purlistObj = applyMap.get(row.getLong("id"));
            if (null != purlistObj) {
                row.set("project", context.getProjectObj().getLong("id"));
            }
        }
        PdsCommonUtils.saveDynamicObjects(rows);
    }


}
