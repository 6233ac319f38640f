package kd.scm.src.common.comptpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

/**
 * @description 网上竞标组件模板服务
 */
public class SrcCompareNetCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public void beforeDoOperation(PdsCompTplContext context) {
        this.initParam(context);
        // Unlike the other services, the base handling runs before the calculate-specific step,
        // whatever the base class does.
        super.beforeDoOperation(context);
        BeforeDoOperationEventArgs evt = context.getBeforeDoOperationEventArgs();
        String key = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (key) {
            case "calculate":
                DynamicObject dataEntity = getModel().getDataEntity(true);
                // The entity is persisted directly and then its components are saved, so calculate
                // works on stored data; a failed component save cancels the calculation.
                SaveServiceHelper.save(new DynamicObject[] { dataEntity });
                if (!this.doOperation("save")) {
                    evt.setCancel(true);
                }
                break;
        }
    }

}
