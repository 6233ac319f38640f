// Stand-in for the host platform: names the plug-in and action told when a shown form closes.
package kd.bos.form;

public class CloseCallBack {

    private String className;

    private String actionId;

    public CloseCallBack() {
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }

    @Override
    public String toString() {
        return className + "/" + actionId;
    }
}
