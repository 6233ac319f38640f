// Stand-in for the host platform: workflow state of bills.
package kd.bos.servicehelper.workflow;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WorkflowServiceHelper {

    /**
     * Whether a bill is in an approval: the store holds a record of entity wf_processinstance with
     * that businesskey whose state is not "closed".
     */
    public static boolean inProcess(String businessKey) {
        return QueryServiceHelper.exists("wf_processinstance", new QFilter[] {
                new QFilter("businesskey", "=", businessKey), new QFilter("state", "!=", "closed")});
    }
}
