// Stand-in for the host platform: names the callback a confirm box answers to.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }

    @Override
    public String toString() {
        return callBackId;
    }
}
