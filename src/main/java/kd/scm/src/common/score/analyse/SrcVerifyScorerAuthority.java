/*
 * Applies only when the context's evaluate flag is false. It rejects the selection when it covers
 * projects that the current user does not manage. It collects the projects behind the selected
 * records and the projects the user manages, then queries the project entity for ids in the first
 * set but not the second. It reports all such project numbers in a single message.
 */
package kd.scm.src.common.score.analyse;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 当前供应商打分的权限控制 
 * 仅评委条件！isEvaluate = false
 */
public class SrcVerifyScorerAuthority implements ISrcScoreReturnVerify {

    private static final long serialVersionUID = 1L;
    @Override
    public void process(SrcScoreContext context) {
        if(!context.isEvaluate()) {//仅评委可以退回重评
            verifyScorerAuthority(context);
        }
    }

    private void verifyScorerAuthority(SrcScoreContext context) {
        Set<Long> projectIdSet = getProjectIdSet(context);//所选记录对应的项目
        Set<Long> manageProjectIds = getManageProjectIds(context);//当前用户管理下的项目
        // 所选项目中不在当前用户管理范围内的项目
        QFilter qfilters = new QFilter("id", "in", projectIdSet).and("id", "not in", manageProjectIds);
        DynamicObjectCollection rows = QueryServiceHelper.query("src_projectf7", "billno", qfilters.toArray());
        // No rows means every selected project is managed, so the check passes without changing
        // the context.
        if (null == rows || rows.size() == 0) {
            return;
        }
        Set<String> projectNo = new HashSet<String>(1);
        for (DynamicObject row : rows) {
            projectNo.add(row.getString("billno"));
        }
        context.setVerifySucced(false);
        // The set is formatted with its own toString, so the numbers appear in brackets, separated
        // by commas, in no fixed order.
        context.setVerifyMessage(String.format(ResManager.loadKDString("项目编号:%1$s，没有退回重评的权限。", "SrcVerifyScorerAuthority_0", "scm-src-common", new Object[0]),projectNo));
    }

}
