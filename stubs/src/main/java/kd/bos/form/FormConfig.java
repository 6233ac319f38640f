// Stand-in for the host platform: the configuration of a form.
package kd.bos.form;

public class FormConfig {

    private final String formId;

    public FormConfig(String formId) {
        this.formId = formId;
    }

    /** The entity a form edits; here each form edits the entity of its own name. */
    public String getEntityTypeId() {
        return formId;
    }
}
