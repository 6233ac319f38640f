// Stand-in for the host platform: a business event as the event service hands it to a plug-in.
package kd.bos.bec.model;

public class KDBizEvent {

    /** the event's source data, as JSON text */
    private String source;

    /** the event's variables, as JSON text */
    private String variables;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVariables() {
        return variables;
    }
}
