// Stand-in for the host platform: what a form is opened with (form id, custom parameters, callback).
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {

    private String formId;

    private String pageId;

    private String parentPageId;

    private String appId;

    private Map<String, Object> customParams = new HashMap<>();

    private CloseCallBack closeCallBack;

    private final OpenStyle openStyle = new OpenStyle();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    /** A parameter as the opened page reads it: parameters travel as JSON, so a set comes back as a list. */
    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        Object value = customParams == null ? null : customParams.get(key);
        return (T) (value instanceof java.util.Set ? new java.util.ArrayList<>((java.util.Set<?>) value) : value);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    @Override
    public String toString() {
        return formId + " " + openStyle.getShowType() + " " + customParams;
    }
}
