// Stand-in for the host platform: the report of a source bill that could not be pushed.
package kd.bos.entity.botp.runtime;

public class SourceBillReport {

    private final String failMessage;

    public SourceBillReport(String failMessage) {
        this.failMessage = failMessage;
    }

    public String getFailMessage() {
        return failMessage;
    }
}
