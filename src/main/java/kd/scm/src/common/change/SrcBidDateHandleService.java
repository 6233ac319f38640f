/*
 * Applies a time change bill to its sourcing project and related bills. handle reloads the project
 * with its date fields, copies each non-null new date from the src_timechg component onto it and
 * saves it, then moves a new planned opening date onto the src_competebill record and its last
 * round, and a new bid deadline onto all tender and quote bills of the project, before logging
 * success.
 */
package kd.scm.src.common.change;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcBidDateHandleService implements IDataHandleService {
    private static final long serialVersionUID = 5590641861813903534L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {

        String message = ResManager.loadKDString("寻源项目时间变更失败。", "SrcBidDateHandleService_3", "scm-src-common");

        HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        DynamicObject project = bidChangeObj.getDynamicObject("project");
        // Only the listed fields are loaded, so only these dates can be set and saved on the
        // project here.
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle("src_projectf7", "id,stopbiddate,opendate,replydate,planopendate,aptitudedate", new QFilter[]{new QFilter("id", "=", project.getPkValue())});
        // 拿到模板数据
        DynamicObject compDataObj = TemplateUtil.getCompData(bidChangeObj, "src_timechg");

        // 更新采购项目
        // 1. 变更答疑时间
        Date newreplydate = compDataObj.getDate("newreplydate");
        // A null new date leaves the current value untouched; e.g. with only newopendate filled,
        // only opendate changes.
        if (null != newreplydate) {
            projectObj.set("replydate", newreplydate);
        }

        // 2. 变更投标截止时间
        Date newstopbiddate = compDataObj.getDate("newstopbiddate");
        if (null != newstopbiddate) {
            projectObj.set("stopbiddate", newstopbiddate);
        }
        // 3.变更开标时间
        Date newopendate = compDataObj.getDate("newopendate");
        if (null != newopendate) {
            projectObj.set("opendate", newopendate);
        }
        // 4. 变更资质提交时间
        Date newAptitudeDate = compDataObj.getDate("newaptitudedate");
        if (null != newAptitudeDate) {
            projectObj.set("aptitudedate", newAptitudeDate);
        }

        // Saved even when no date changed.
        SaveServiceHelper.save(new DynamicObject[]{projectObj});

        // 5.变更计划开标时间 同步VIE表数据
        Date newplanopendate = compDataObj.getDate("newplanopendate");
        if (null != newplanopendate) {
            // The compete bill is looked up by the project's own id.
            DynamicObject vieBillObj = BusinessDataServiceHelper.loadSingle(projectObj.getPkValue(), "src_competebill");
            vieBillObj.set("planopendate", newplanopendate);
            // Both planopendate and opendate take the new planned date.
            vieBillObj.set("opendate", newplanopendate);
            //获取最后一轮次
            DynamicObject turnsObj = PdsVieHelper.getLastVieTurnsObj(vieBillObj, null);
            // With no round found only the bill-level dates change.
            if (Objects.nonNull(turnsObj)) {
                turnsObj.set("turnsopendate", newplanopendate);
            }
            SaveServiceHelper.save(new DynamicObject[]{vieBillObj});
        }

        // 6. 同步变更投标截止时间到招标项目和投标项目
        if (null != newstopbiddate) {
            //根据寻源项目获取招标项目和投标项目
            QFilter qFilter = new QFilter("project.id", "=", projectObj.getPkValue());
            //根据项目ID更新招标项目
            DynamicObject[] tenderObjs = BusinessDataServiceHelper.load("tnd_tenderbill", "deadline", new QFilter[]{qFilter});
            for (DynamicObject tenderObj : tenderObjs) {
                tenderObj.set("deadline", newstopbiddate);
            }
            SaveServiceHelper.save(tenderObjs);

            //根据项目ID更新投标项目
            DynamicObject[] quoteObjs = BusinessDataServiceHelper.load("tnd_quotebill", "deadline", new QFilter[]{qFilter});
            for (DynamicObject quoteObj : quoteObjs) {
                quoteObj.set("deadline", newstopbiddate);
            }

            SaveServiceHelper.save(quoteObjs);
        }

        // Reached only if no load or save above throws, so the initial failure message is never
        // returned.
        result.setSuccess(true);
        message = ResManager.loadKDString("寻源项目时间变更成功。", "SrcBidDateHandleService_2", "scm-src-common");
        result.setMessage(message);

        // 日志
        handleLog(handleEvent, message);

        return result;
    }

    @Override
    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
