// Stand-in for the host platform: an attachment panel; it holds the attachments shown on it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachmentData = new ArrayList<>();

    /** The attachments on the panel (each a map of name, url, size, ...); callers may add to it. */
    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }
}
