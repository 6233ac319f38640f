// Replacement for a sibling module: marker of a class that the registry of extension plugins can create.
package kd.scm.pds.common.extplugin;

import java.io.Serializable;

public interface IExtendPlugin extends Serializable {
}
