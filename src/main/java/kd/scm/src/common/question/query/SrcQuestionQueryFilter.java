/*
 * Before an F7 lookup opens, the list is narrowed for three fields using filters built by
 * PdsQuestionUtils: project, package and supplierscope. For supplierscope the list also gets the
 * custom parameter "setSupStatusShowAll" set to "true". For any other field no filter is built,
 * and the list opens with whatever filter it already has.
 */
package kd.scm.src.common.question.query;

import java.util.Objects;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionUtils;

/**
 * 
  * @desc  咨询单f7过滤
  *
 */
public class SrcQuestionQueryFilter  implements IPdsQuestionHandler {
    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(PdsQuestionContext context){
        // 弹出f7之前 
        beforeF7Filter(context);
    }
    
    /** 弹出f7之前 **/
    protected void beforeF7Filter(PdsQuestionContext context) {
        
        QFilter qfilter = null;
        // 字段
        String key = context.getBeforeF7Evt().getProperty().getName();
        
        // Fields without a case leave qfilter null, so no filter is set below.
        switch (key) {
            case "project": {
                // 项目查询
                qfilter = PdsQuestionUtils.projectFilter(context);
                break;
            }
            case "package": {
                // 标段查询
                qfilter = PdsQuestionUtils.packageFilter(context);
                break;
            }
            case "supplierscope": {
                // 供应商范围
                qfilter = PdsQuestionUtils.supplierScopeFilter(context);
                break;
            }
            default:
                break;
        }
        // 动态表单
        ListShowParameter formShowParameter = ((ListShowParameter)context.getBeforeF7Evt().getFormShowParameter());
        if(Objects.equals(key, "supplierscope")) {
            formShowParameter.setCustomParam("setSupStatusShowAll", "true");
        }
        // 过滤
        if (null != qfilter)
            formShowParameter.getListFilterParameter().setFilter(qfilter);
    }
}
