// Replacement for a sibling module: one step of an extension-plugin chain, run on a shared context.
package kd.scm.pds.common.extplugin;

import kd.scm.pds.common.entity.Result;
import kd.scm.pds.common.enums.ResultEnums;

public interface IExtPluginHandler extends IExtendPlugin {

    void process(ExtPluginContext context);

    /**
     * Runs the step for a result: the success code when the context is still successful (else
     * no code), the context's message, no payload. Steps that produce data override it.
     */
    default <T> Result<T> processToReuslt(ExtPluginContext context) {
        process(context);
        return new Result<>(context.isSucced() ? ResultEnums.SUCCESS.getCode() : null, context.getMessage().toString(), null);
    }
}
