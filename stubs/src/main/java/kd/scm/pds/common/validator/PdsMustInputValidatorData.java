// Replacement for a sibling module: the bill and its required fields for a must-input validator.
package kd.scm.pds.common.validator;

import java.util.LinkedHashMap;
import java.util.Map;

public class PdsMustInputValidatorData extends SrcValidatorData {

    private static final long serialVersionUID = 1L;

    /** field key ("field" or "entry.field") -> display name */
    private Map<String, String> mustInputProMap = new LinkedHashMap<>();

    public Map<String, String> getMustInputProMap() {
        return mustInputProMap;
    }

    public void setMustInputProMap(Map<String, String> mustInputProMap) {
        this.mustInputProMap = mustInputProMap == null ? new LinkedHashMap<>() : mustInputProMap;
    }
}
