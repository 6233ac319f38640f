/*
 * When the project field changes, values tied to the old project are reset. The supplier scope and
 * package are cleared, and the org and current node are copied from the newly selected project. If
 * the project has none, or was cleared, those two fields are set to null.
 */
package kd.scm.src.common.question.query;

import java.util.Objects;

import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;

/**
 * 
  * @desc  表单属性值改变
  *
 */
public class SrcQuestionQueryProChg implements IPdsQuestionHandler {
    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(PdsQuestionContext context) {
        // 表单属性值改变
        propertyChanged(context);
    }
    
    /** 表单属性值改变 **/
    protected void propertyChanged(PdsQuestionContext context) {
        
        // Only "project" is handled; changes to any other property do nothing.
        String key = context.getProChgArgs().getProperty().getName();
        switch (key) {
            case "project": {
                // 项目
                //1、清空供应商范围
                context.getView().getModel().setValue("supplierscope", null);
                //2、清空标段
                context.getView().getModel().setValue("package", null);
                //3、设置组织
                Object orgId = context.getView().getModel().getDataEntity().get("project.org.id");
                if(Objects.nonNull(orgId)) {
                    context.getView().getModel().setValue("org", orgId);
                }else {
                    context.getView().getModel().setValue("org", null);
                }
                //4、设置当前节点
                Object nodeId = context.getView().getModel().getDataEntity().get("project.currentnode.id");
                // Same rule as for org: the node is copied when present and cleared otherwise, so
                // no node from an earlier project remains.
                if(Objects.nonNull(nodeId)) {
                    context.getView().getModel().setValue("currentnode", nodeId);
                }else {
                    context.getView().getModel().setValue("currentnode", null);
                }
                break;
            }
            default:
                break;
        }
    }
}
