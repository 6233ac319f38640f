// Replacement for a sibling module: the keys of the sourcing types.
package kd.scm.pds.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.scm.pds.common.enums.SourceTypeEnums;

public class SourceTypeUtils {

    /** The number of every sourcing type (also the operation key that starts it), e.g. "direct_pur". */
    public static Set<String> getAllSourceTypeKey() {
        Set<String> keys = new LinkedHashSet<>();
        for (SourceTypeEnums type : SourceTypeEnums.values()) {
            keys.add(type.getValue());
        }
        return keys;
    }
}
