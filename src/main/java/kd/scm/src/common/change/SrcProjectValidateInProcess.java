/*
 * Before a project is ended, checks whether it is still in workflow approval and fails if so. A
 * bill without a project passes at once. Otherwise the project is loaded as src_projectf7 to find
 * the business object of its current node. When that node's bill for the project is in staging
 * status the check stops there; otherwise WorkflowServiceHelper is asked whether the project id is
 * in process.
 */
package kd.scm.src.common.change;

import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.enums.SrcProjectEnum;

/**
 * 终止项目时，校验该项目是否正在工作流审批中
 */
public class SrcProjectValidateInProcess implements IDataValidateService {
    private static final long serialVersionUID = 8105048160440963722L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        DynamicObject obj = validateEvent.getObj();
        DynamicObject projectObj = obj.getDynamicObject("project");
        if( null == projectObj){
            result.setSuccess(true);
        }else{
            // The bill's project reference supplies the key used to load the project as
            // src_projectf7, which is read here only for currentnode.
            long projectId = PdsCommonUtils.object2Long(projectObj.getPkValue());
            DynamicObject projectF7Obj = BusinessDataServiceHelper.loadSingle(projectId, "src_projectf7");
            // 获取当前节点的业务对象编码
            String currNodeNumber = Optional.ofNullable(projectF7Obj.getDynamicObject("currentnode"))
                    .map(obj1 -> obj1.getString("bizobject.number")).orElse(null);
            // 当前节点单据为暂存状态时不再校验
            if (Objects.nonNull(currNodeNumber)) {
                // The current node's bill is queried by the project id, so its status is read from
                // the record sharing that id.
                DynamicObject one = QueryServiceHelper.queryOne(currNodeNumber, "billstatus", new QFilter[]{
                        new QFilter("id", "=", projectId)});
                if (Objects.equals(one.getString("billstatus"), SrcProjectEnum.STAGING.getCode())) {
                    return result;
                }
            }
            // The workflow check runs when there is no current node or when the node's bill is not
            // in staging.
            if( WorkflowServiceHelper.inProcess( String.valueOf(projectId) )){
                getUnSuccedResult(result,
                        ResManager.loadKDString("本项目正在工作流审批中，请撤销或完成审批后再终止项目。",
                                "SrcProjectValidateInProcess_0", "scm-src-common", new Object[0]));
            }
        }
        return result;
    }
}
