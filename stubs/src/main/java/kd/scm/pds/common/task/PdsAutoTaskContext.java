// Replacement for a sibling module: state handed to a scheduled sourcing task.
package kd.scm.pds.common.task;

import java.io.Serializable;

public class PdsAutoTaskContext implements Serializable {

    private static final long serialVersionUID = 1L;
}
