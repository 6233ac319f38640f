// Replacement for a sibling module: a request for the custom data of one custom entity of a notice template.
package kd.scm.pds.common.noticetpl.context;

import java.io.Serializable;

public class PdsNoticeCustomDataContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private PdsNoticeTplContext noticeTplContext;
    private String entityKey;

    public PdsNoticeTplContext getNoticeTplContext() {
        return noticeTplContext;
    }

    public void setNoticeTplContext(PdsNoticeTplContext noticeTplContext) {
        this.noticeTplContext = noticeTplContext;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }
}
