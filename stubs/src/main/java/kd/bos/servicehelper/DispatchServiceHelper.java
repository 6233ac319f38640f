// Stand-in for the host platform: calls services of other applications; none is deployed here.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.servicehelper.operation.OperationServiceHelper;

public class DispatchServiceHelper {

    /** The call is recorded in the run log; no service answers, so the result is null. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        OperationServiceHelper.RUN_LOG.add("service " + cloudId + "." + appId + "." + serviceName + "." + methodName + " "
                + Arrays.deepToString(params));
        return null;
    }
}
