// Stand-in for the host platform: the bills an operation is about to write; a plug-in may cancel it.
package kd.bos.entity.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs {

    private final String operationKey;

    private final List<ExtendedDataEntity> validExtDataEntities = new ArrayList<>();

    private boolean cancel;

    private String cancelMessage;

    public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        for (DynamicObject dataEntity : dataEntities) {
            // Every bill counts as valid here, while the platform lists only the bills that passed
            // the operation's validation.
            validExtDataEntities.add(new ExtendedDataEntity(dataEntity));
        }
    }

    public List<ExtendedDataEntity> getValidExtDataEntities() {
        return validExtDataEntities;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
