// Replacement for a sibling module: collects one kind of attachment of a bill (e.g. a project's notices).
package kd.scm.pds.common.attach;

import java.util.List;
import java.util.Map;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface IPdsAttachHandler extends IExtendPlugin {

    /** The attachments, each a map of its fields (name, url, ...); may be null when there are none. */
    List<Map<String, Object>> getAttachments(PdsAttachContext context);
}
