/*
 * On page load, if the form's custom parameters hold a "project" value, that value is written into
 * the project field and the field is disabled. Without parameters, or without a project among
 * them, the page is left unchanged.
 */
package kd.scm.src.common.question.query;

import java.util.Map;

import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
  * @desc  页面初始化事件
  *
 */
public class SrcQuestionQueryPageInit implements IPdsQuestionHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsQuestionContext context) {
        // 初始化
        pageInit(context);
    }
    
    /** 初始化 **/
    private void pageInit(PdsQuestionContext context) {
        // 动态表单url参数
        Map<String, Object> customParams = PdsCommonUtils.getCustomParamMap(context.getView());
        // An empty parameter map means the form was opened without presets.
        if (customParams.size() == 0) {
            return;
        }
        // 项目参数
        Object project = customParams.get("project");
        if (project == null) {
            return;
        }
        // 给项目赋值 并锁死
        context.getView().getModel().setValue("project", project);
        // The field is locked after the value is set, so the preset project cannot be changed on
        // this page.
        context.getView().setEnable(Boolean.valueOf(false), new String[] {"project"});
    }

}
