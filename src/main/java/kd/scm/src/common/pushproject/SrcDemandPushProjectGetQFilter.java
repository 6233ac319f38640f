/*
 * Builds the filter that picks the demand entry rows eligible for a push and stores it on the
 * context. The context's flags choose its parts: handleOk decides which isproject values are
 * allowed, and verifyOk decides whether rows must still lack a flow or scene or must already have
 * a flow.
 */
package kd.scm.src.common.pushproject;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.MultiBasedataUtils;

/**
 * 获取寻源需求单基础过滤条件
 *
 */
public class SrcDemandPushProjectGetQFilter implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(ExtPluginContext context) {
        this.getQFilter(context);
    }
    
    public void getQFilter(ExtPluginContext context) {
        //场景下推
        if(null != context.getEntryEntityId()
                && context.getEntryEntityId().equals("entry")
                && !context.isVerifyOk()) {
            // This runs only for a scene-entry selection that is not yet verified. The handle ids
            // are scene row ids here, so the scene rows are loaded to reach their decisionitem
            // values.
            QFilter sceneFilter = new QFilter("id", "in", context.getHandleIds());
            DynamicObject[] sceneRows = BusinessDataServiceHelper.load(
                    "src_demandscene",
                    "decisionitem",
                    sceneFilter.toArray());
            // The set merges ids shared by several scenes. After this, the handle ids hold the
            // entry ids from the scene rows.
            Set<Long> handleIds = new HashSet<>(8);
            for(DynamicObject sceneRow : sceneRows) {
                handleIds.addAll(MultiBasedataUtils.getBasedataIdSet(sceneRow, "decisionitem"));
            }
            context.setHandleIds(handleIds);
        }
        
        QFilter qfilter = new QFilter("id", "in", context.getHandleIds());
        // With handleOk false, source bills with isproject "1" or "2" pass. With true, only "2"
        // passes.
        if(!context.isHandleOk()) {
            //人工下推
            QFilter typeFilter = new QFilter("source.isproject", "=", "1");
            typeFilter.or("source.isproject", "=", "2");
            qfilter.and(typeFilter);
        }else {
            //自动下推
            qfilter.and("source.isproject", "=", "2");
        }
        // Only source bills whose status is "C" pass.
        qfilter.and("source.billstatus", "=", "C");
        // When not verified, the filter picks rows still missing a flow (entrysrctype2 0) or a
        // scene. When verified, it picks rows that already have a flow.
        if(!context.isVerifyOk()) {
            qfilter.and(new QFilter("entrysrctype2", "=", 0L).or("scene", "=", 0L));
        }else {
            qfilter.and("entrysrctype2", ">", 0L);
        }
        // A project of 0 means the row has not been pushed yet.
        qfilter.and("project", "=", 0L);
        context.setQfilters(qfilter);
    }

}
