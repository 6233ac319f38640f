/*
 * Before save, required fields and dates are checked, and every failure is gathered into one
 * message. The checks are: a project is set; a package is set when the project's managetype is
 * "2"; content is not empty; supplierscope has rows when the origin is "1" and the form is
 * "src_query"; and duedate is not earlier than now. If any check fails, the context gets the
 * joined message and a failed flag. Nothing is thrown, so the caller must check the flag.
 */
package kd.scm.src.common.question.query;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;

/**
 * 
  * @desc  校验
  *
 */
public class SrcQuestionQueryVerify implements IPdsQuestionHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsQuestionContext context) {
        // 保存前校验
        beforeSaveVerify(context);
    }
    
    /** 保存前校验 **/
    protected void beforeSaveVerify(PdsQuestionContext context) {
        
        // Messages are appended one after another, so the user sees all failures at once.
        StringBuilder verifyMessage = new StringBuilder();
        
        // 项目
        Object project = context.getView().getModel().getValue("project");
        if(project == null) {
            verifyMessage.append(ResManager.loadKDString("寻源项目不能为空。",
                    "SrcQuestionQueryVerify_3", "scm-src-common", new Object[] {}));
        }
        // 拆分方式 2 == 按标段拆分
        String manageType = context.getView().getModel().getDataEntity().getString("project.managetype");
        if(StringUtils.equals("2", manageType)) {
            Object packageName = context.getView().getModel().getValue("package");
            if(packageName == null) {
                verifyMessage.append(ResManager.loadKDString("标段名称不能为空。",
                        "SrcQuestionQueryVerify_4", "scm-src-common", new Object[] {}));
            }
        }
        // 内容
        Object contentValue = context.getView().getModel().getValue("content");
        // A null content value and an empty string both fail the check below.
        String content = contentValue == null ? null : contentValue.toString();
        if(StringUtils.isEmpty(content)) {
            verifyMessage.append(ResManager.loadKDString("内容不能为空。",
                    "SrcQuestionQueryVerify_5", "scm-src-common", new Object[] {}));
        }
        // 来源为1的咨询单需校验供应商范围
        if(context.getOrigin().equals("1")
                && context.getView().getEntityId().equals("src_query")) {
            // This check applies only to origin "1" on the "src_query" form; other forms may save
            // with an empty scope.
            DynamicObjectCollection rows = context.getView().getModel().getDataEntity().getDynamicObjectCollection("supplierscope");
            if(rows.size() == 0) {
            // 供应商范围
                verifyMessage.append(ResManager.loadKDString("供应商范围不能为空。",
                        "SrcQuestionQueryVerify_7", "scm-src-common", new Object[] {}));
            }
        }
        // 答疑截止时间
        Date duedate = context.getView().getModel().getDataEntity().getDate("duedate");
        // A missing duedate passes, and a duedate exactly equal to now also passes, because
        // before() is strict.
        if (null != duedate && duedate.before(TimeServiceHelper.now())) {
            verifyMessage.append(ResManager.loadKDString("答疑截止时间 应晚于当前时间。",
                    "SrcQuestionQueryVerify_8", "scm-src-common", new Object[] {}));
        }
        // An empty builder means every check passed, and the context is left untouched.
        if (verifyMessage.length() > 0) {
            context.setMessage(verifyMessage.toString());
            context.setSucced(false);
        }
    }

}
