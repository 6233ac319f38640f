// Replacement for a sibling module: the project whose experts are being chosen.
package kd.scm.pds.common.expertfilter.selecttool;

import java.io.Serializable;

public class ExpertContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private long projectId;

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
