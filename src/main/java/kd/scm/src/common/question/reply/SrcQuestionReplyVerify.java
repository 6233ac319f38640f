/*
 * Checks that the questions chosen for a reply can be answered together. It reads the rows for the
 * ids in the "billid" parameter and runs the checks in order: one project, a project found in
 * src_projectf7, one package when the project's managetype is "2", a publish type matching the
 * entity being replied, and no row already replied. The first failing check sets the message and a
 * false success flag, then returns. Only that one message is shown.
 */
package kd.scm.src.common.question.reply;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.QuestionTypeEnums;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.reply.ISrcQuestionReplyVerify;

/**
 * 询标问题回复操作校验
 *
 */
public class SrcQuestionReplyVerify implements ISrcQuestionReplyVerify {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsQuestionContext context) {
        replyVerify(context);

    }

    protected void replyVerify(PdsQuestionContext context) {
        List<Long> billIds = (List<Long>)context.getParamMap().get("billid");
        QFilter questionFilter = new QFilter("id", "in", billIds);
        String selectFields = "publishtype,responder,questype,"
                + "project,package,billstatus";
        DynamicObjectCollection rows = QueryServiceHelper.query(context.getEntityId(), selectFields,
                questionFilter.toArray());
        if (null == rows || rows.size() == 0) {
            // With no matching rows, nothing is checked and the success flag is left as it is.
            return;
        }
        // 项目单据内容校验：单据内容一致
        Map<String, List<DynamicObject>> projectMap =
                rows.stream().collect(Collectors.groupingBy(e -> e.getString("project")));
        if (projectMap.size() > 1) {
            context.setMessage(ResManager.loadKDString("您所选记录包含多个项目，请选择同一个项目。",
                    "SrcQuestionReplyVerify_0", "scm-src-common", new Object[] {}));
            context.setSucced(false);
            return;
        }
        QFilter projectFilter =
                new QFilter("id", "=", rows.get(0).getLong("project"));
        DynamicObject projectObj = QueryServiceHelper.queryOne("src_projectf7", "managetype",
                projectFilter.toArray());
        if (null == projectObj) {
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("寻源项目不能为空。",
                    "SrcQuestionReplyVerify_5", "scm-src-common", new Object[] {}));
            return;
        }
        // Packages are compared only when managetype is "2". For other projects, rows in different
        // packages pass.
        if (StringUtils.equals(projectObj.getString("managetype"), "2")) {
            // 标段单据内容校验：单据内容一致
            Map<String, List<DynamicObject>> packageMap =
                    rows.stream().collect(Collectors.groupingBy(e -> e.getString("package")));
            if (packageMap.size() > 1) {
                context.setSucced(false);
                context.setMessage(ResManager.loadKDString("您所选记录包含多个标段，请选择同一个标段。",
                        "SrcQuestionReplyVerify_1", "scm-src-common", new Object[] {}));
                return;
            }
        }

        // 回复信息校验：供应商提问回复
        if (context.getEntityId().equals("src_question")) {
            if (rows.stream().anyMatch(
                    e -> !QuestionTypeEnums.SUP_QUERY.getValue().equals(e.getString("publishtype")))) {
                context.setSucced(false);
                // 您所选记录的发布类型不是供应商提问，请重新选择。
                context.setMessage(ResManager.loadKDString("您所选记录的发布类型不是供应商提问，请重新选择。",
                        "SrcQuestionReplyVerify_2", "scm-src-common", new Object[] {}));
                return;
            }
        }
        // 采购方提问回复
        else {
            if (rows.stream().anyMatch(
                    e -> !QuestionTypeEnums.PUR_QUERY.getValue().equals(e.getString("publishtype")))) {
                context.setSucced(false);
                // 您所选记录的发布类型不是采购方提问，请重新选择。
                context.setMessage(ResManager.loadKDString("您所选记录的发布类型不是采购方提问，请重新选择。",
                        "SrcQuestionReplyVerify_3", "scm-src-common", new Object[] {}));
                return;
            }
        }

        // A positive responder id marks a row as already replied, and one such row blocks the
        // whole batch.
        if (rows.stream().anyMatch(e -> e.getLong("responder") > 0)) {
            context.setSucced(false);
            // 您所选记录已经回复了，请重新选择。
            context.setMessage(ResManager.loadKDString("您所选记录已经回复了，请重新选择。",
                    "SrcQuestionReplyVerify_4", "scm-src-common", new Object[] {}));
            return;
        }
    }

}
