/*
 * Fills in the missing sourcing flow and scene on the demand entry rows that match the current
 * filter, then saves them. verifyOk is cleared first and all fields of the matching rows are
 * loaded. getPurlist_SceneMap maps each entry id named in a scene row's decisionitem field to that
 * scene row, so each loaded row can find its scene. A row with no entrysrctype2 takes the scene's
 * flow config when one exists, otherwise the source bill's flow. The scene id is written whenever
 * a scene is found.
 */
package kd.scm.src.common.pushproject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 寻源需求下推设置默认值、
 *
 */
public class SrcDemandPushSetDefaultValue implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        this.setDefaultValue(context);
    }
    
    public void setDefaultValue(ExtPluginContext context) {
        // The flag is cleared so the filter is built in its unverified form.
        context.setVerifyOk(false);
        
        QFilter qfilter = SrcPushProjectUtils.getDemandQFilter(context);
        
        String selectFileds = DynamicObjectUtil.getSelectfields("src_demandf7two", false);
        DynamicObject[] rows = BusinessDataServiceHelper.load(
                "src_demandf7two", 
                selectFileds, 
                qfilter.toArray());
        // When no row matches, nothing is changed or saved.
        if(0==rows.length) {
            return;
        }
        
        Map<Long, DynamicObject> purlist_sceneMap = this.getPurlist_SceneMap(rows);
        
        for(DynamicObject row : rows) {
            DynamicObject sceneObj = purlist_sceneMap.get(row.getLong("id"));
            
            long sourceFlowId = row.getLong("source.srctype2.id");
            // An existing flow is kept; only a null value is filled in.
            if(null == row.get("entrysrctype2")) {
                if(null != sceneObj && null !=sceneObj.get("srcflowconfig")) {
                    row.set("entrysrctype2", sceneObj.getLong("srcflowconfig.id"));
                }else {
                    row.set("entrysrctype2", sourceFlowId);
                }
            }
            
            // A found scene overwrites any scene value the row already had.
            if(null != sceneObj) {
                row.set("scene", sceneObj.getLong("id"));
            }
            
        }
        // Every loaded row is saved, including rows that were not changed.
        PdsCommonUtils.saveDynamicObjects(rows);
        
    }
    
    public Map<Long, DynamicObject> getPurlist_SceneMap(DynamicObject[] rows){
        Map<Long, DynamicObject> sceneMap = new HashMap<>();
        // These are the distinct header ids of the demand bills that own the loaded rows.
        Set<Long> billIds = Arrays.asList(rows).stream().map(e -> e.getLong("source.id")).collect(Collectors.toSet());
        
        QFilter qfilter = new QFilter("id", "in", billIds);
        DynamicObject[] billObjs = PdsCommonUtils.loadBillObjsByQFilter("src_demand", qfilter);
        
        for(DynamicObject billObj : billObjs) {
            DynamicObjectCollection sceneRows = billObj.getDynamicObjectCollection("entry");
            for(DynamicObject sceneRow : sceneRows) {
                Set<Long> purlistIds = MultiBasedataUtils.getBasedataIdSet(sceneRow, "decisionitem");
                for(long purlistId : purlistIds) {
                    // Ids of 0 or less are skipped. If one entry id appears in several scene rows,
                    // the last scene row visited wins.
                    if(purlistId > 0L) {
                        sceneMap.put(purlistId, sceneRow);
                    }
                }
            }
        }
        return sceneMap;
    }

}
