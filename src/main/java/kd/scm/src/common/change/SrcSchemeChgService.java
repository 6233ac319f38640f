/*
 * Applies a recommended-scheme change to a sourcing project. It reads the new scheme, winning rule
 * and rule-assessment value from the "src_schemechg" component data of the change. It writes all
 * three onto the project's rule record and saves it. If any purchase list row of the project is
 * already in the opened status, it reruns the synthetic calculation for the comparison entity with
 * the new scheme. It then marks the result successful and logs the message on the change.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * kd.scm.src.common.change
 * 推荐方案变更
 * 1、变更推荐方案
 * 2、修改中标规则、推荐方案、规则评审
 */
public class SrcSchemeChgService implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        String message = ResManager.loadKDString("推荐方案变更失败。", "SrcSchemeChgService_0", "scm-src-common");
        HandleResult result = new HandleResult();
        //项目信息ID
        DynamicObject bidChangeObj = handleEvent.getObj();
        // The project key is read from the change object's project reference, not from the
        // component.
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));

        //获取推荐方案变更组件数据
        DynamicObject compDataObj = TemplateUtil.getCompData(bidChangeObj, "src_schemechg");
        //获取变更后的推荐方案、中标规则、规则评审
        long newSchemeId = SrmCommonUtil.getPkValue(compDataObj.getDynamicObject("scheme"));
        // The winning rule and scheme are stored as bare primary keys, and ruleassess is stored as
        // a string.
        long newWinRuleId = SrmCommonUtil.getPkValue(compDataObj.getDynamicObject("winrule"));
        String newRuleAsses = compDataObj.getString("ruleassess");


        //寻源项目规则赋值
        DynamicObject bidassessObj = BusinessDataServiceHelper.loadSingle(projectId,"src_project_rule");
        bidassessObj.set("winrule",newWinRuleId);
        bidassessObj.set("ruleassess",newRuleAsses);
        bidassessObj.set("scheme",newSchemeId);

        //保存
        PdsCommonUtils.saveDynamicObjects(new DynamicObject[]{bidassessObj});

        // 已开标的项目按新方案重新综合计算
        QFilter qfilter = new QFilter("project", QCP.equals, projectId);
        qfilter.and("entrystatus", QCP.equals, ProjectStatusEnums.OPENED.getValue());
        // An exists query is enough: a single opened row triggers the recalculation for the whole
        // project.
        boolean isAuto = QueryServiceHelper.exists("src_purlistf7", qfilter.toArray());
        if (isAuto) {
            SrcCalcHelper.syntheticalCalculate("src_compare", projectId);
        }

        result.setSuccess(true);
        message = ResManager.loadKDString("推荐方案变更成功。", "SrcSchemeChgService_1", "scm-src-common");
        // Both success and message are set before logging, and the log gets the same success text.
        result.setMessage(message);
        // 变更日志
        handleLog(handleEvent, message);
        return result;
    }

    public void handleLog(HandleEvent handleEvent,String message){
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
