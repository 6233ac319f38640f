/*
 * Extension handler that opens the online bidding hall in a new main tab once the project's rule
 * bill is bidding or paused. process skips the work if the page cache already marks the hall as
 * opened. Otherwise it checks status with isRestoftimeOut, opens the hall through openVieHall, and
 * then sets the cache flag.
 */
package kd.scm.src.common.vie;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcCompeteUtils;
import kd.scm.pds.common.vie.PdsVieHelper;

public class SrcVieRestoftimeOutOpenVieHall implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        // The flag "1" is written only after a successful open, so each page opens the hall at
        // most once.
        String isOpen = context.getView().getPageCache().get("bidrestoftime");
        if ("1".equals(isOpen)){
            return ;
        }
        if (!isRestoftimeOut(context)){
            return;
        }
        openVieHall(context);
        context.getView().getPageCache().put("bidrestoftime", "1");
    }


    public boolean isRestoftimeOut(ExtPluginContext context){
        QFilter qfilters = new QFilter("id", "=", context.getProjectId());
        // The check is true when a src_vie_rule record whose id equals the project id has status
        // bidding or paused.
        qfilters.and("bidstatus", "in", PdsCommonUtils.buildSet(new String[] { SrcVieStatusEnums.BIDDING.getValue(), SrcVieStatusEnums.PAUSED.getValue() }));
        return QueryServiceHelper.exists("src_vie_rule", qfilters.toArray());
    }

    public void openVieHall(ExtPluginContext context){
        // 获取有效的 竞价id，多轮竞价，打开竞价厅，总是打开最新的一轮
        Map<String, Object> paraMap = SrcCompeteUtils.getValidProjectId(context.getProjectId());
        String vieturns = PdsVieHelper.getLastVieTurns(context.getProjectId(), null);
        paraMap.put("vieturns", vieturns);
        paraMap.put("srcbillid", context.getProjectId());
        // The pool key joins the project id and the turn with an underscore; for example, project
        // 100 and turn "2" give "100_2". This ties the target page id to that pair, and the id is
        // an empty string when the pool holds nothing.
        String targetPageId = PdsCommonUtils.object2String(PdsObjectPools.getInstance(PdsCommonUtils.getPageIdKey(context.getView(), context.getEntityId(),
                PdsCommonUtils.object2String(context.getProjectId(), "") + '_' + vieturns)),"");
        // On close, the "tblviehall" callback reports back to the source bill.
        OpenFormUtils.openDynamicPage(context.getView(), "src_vie_online",
                ShowType.MainNewTabPage,paraMap,
                new CloseCallBack(context.getSourceBill(), "tblviehall"), targetPageId);
    }

}
