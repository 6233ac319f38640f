// Replacement for a sibling module: an extension filter that narrows the archive schemes of a bill.
package kd.scm.pds.common.archive.schemefilter;

import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

public interface IFileSchemeFilter extends IExtFilterPlugin<ExtFilterContext> {
}
