/*
 * Checks which selected demand rows can be pushed. When any can, it runs the conversion ahead of
 * time to count the project start bills that would result. process first runs the demand
 * default-value step and then queries the matching rows. If none match, verifyOk is left false and
 * a reason message is set. Otherwise the handle ids are narrowed to the matched rows and the
 * confirmation text is built.
 */
package kd.scm.src.common.pushproject;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsBOTPUtils;

/**
 * 寻源需求下推启动项目验证前准备
 *
 */
public class SrcDemandPushProjectVerify implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(ExtPluginContext context) {
        SrcPushProjectUtils.demandSetDefaultValue(context);
        pushVerify(context);
    }
    
    public void pushVerify(ExtPluginContext context) {
        DynamicObjectCollection rows = this.getValidRows(context);
        if(null != rows && rows.size() > 0) {
            this.initContext(context, rows);
        }
    }
    /**
     * 获取满足条件的采购清单行
     */
    public DynamicObjectCollection getValidRows(ExtPluginContext context) {
        // The flag is set to true before the filter is built, so the filter is built with it on.
        // It is cleared again if no row matches.
        context.setVerifyOk(true);
        
        QFilter qfilter = SrcPushProjectUtils.getDemandQFilter(context);
        
        DynamicObjectCollection rows = QueryServiceHelper.query("src_demandf7two", "id", qfilter.toArray());
        
        if(null==rows || rows.size()==0) {
            context.setVerifyOk(false);
            context.setVerifyMessage(ResManager.loadKDString("您所选的记录不符合下推条件：项目立项已审核，列表下推项目启动，寻源流程不为空，未下推(寻源项目为空)，请重新选择。",
                    "SrcDemandPushProjectVerify_3", "scm-src-common", new Object[0]));
            return null;
        }
        return rows;
    }
    
    public void initContext(ExtPluginContext context, DynamicObjectCollection rows) {
        // The count is taken before the handle ids are replaced, so it is the size of the original
        // selection.
        int count = context.getHandleIds().size();
        Set<Long> handleIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        context.setHandleIds(handleIds);
        //初始化botp参数
        SrcPushProjectUtils.demandInitBotpParam(context);
        SrcPushProjectInit init = new SrcPushProjectInit();
        init.process(context);
        //botp转换
        PdsBOTPUtils.doConvertService(context);
        
        // A null target list counts as 0 bills. Example: 5 selected, 3 eligible and 2 converted
        // targets give "5 records, 3 qualify, 2 bills".
        int billCount = context.getTargetObjs() == null ? 0 : context.getTargetObjs().size();
        context.setVerifyMessage(String.format(ResManager.loadKDString("您选中%1$s条记录，其中%2$s条符合下推条件，系统将根据寻源流程、业务类型等分单依据，"
                + "生成%3$s张项目启动单，是否继续？", "SrcDemandPushProjectVerify_1", "scm-src-common", new Object[0]),
                count, rows.size(), billCount));
    }
}
