/*
 * On finish, marks every src_bidopenpackage row of the project whose istecopen is still "0" as
 * tech opened, tech assessed and business opened. Each step is stamped with the current time and
 * user, and the changed rows go to SrcVieFacade.setFinishData under "allopen".
 */
package kd.scm.src.common.vie;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * description: 开标结束节点
 *
 */
public class SrcVieFinishBidOpen implements ISrcVieFinish {
    @Override
    public void process(PdsVieContext context) {
        QFilter openFilter = new QFilter("billid", QCP.equals, context.getProjectId())
                .and("istecopen", QCP.equals, "0");
        String selectFields = "istecopen,istecassess,isbizopen,tecopendate,tecopenuser,tecassessdate,bizopendate,bizopenuser";
        // Only the fields in selectFields are loaded, so any field set below must be listed there.
        DynamicObject[] openObjs = BusinessDataServiceHelper.load("src_bidopenpackage", selectFields, openFilter.toArray());
        if (null == openObjs || openObjs.length == 0){
            return ;
        }
        for (DynamicObject openObj : openObjs){
            openObj.set("istecopen","1");
            // now() is called once per field, so the three dates can differ by a few milliseconds.
            openObj.set("tecopendate", TimeServiceHelper.now());
            openObj.set("tecopenuser",RequestContext.get().getCurrUserId());
            openObj.set("istecassess","1");
            openObj.set("tecassessdate",TimeServiceHelper.now());
            openObj.set("isbizopen","1");
            openObj.set("bizopendate",TimeServiceHelper.now());
            openObj.set("bizopenuser",RequestContext.get().getCurrUserId());
        }
        SrcVieFacade.setFinishData(context,"allopen",openObjs);

    }
}
