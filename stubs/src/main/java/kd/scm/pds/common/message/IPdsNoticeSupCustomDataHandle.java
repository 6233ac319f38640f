// Replacement for a sibling module: supplies the custom head values and table rows of a supplier notice.
package kd.scm.pds.common.message;

import java.util.List;
import java.util.Map;

import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.noticetpl.context.PdsNoticeCustomDataContext;

public interface IPdsNoticeSupCustomDataHandle extends IExtendPlugin {

    Map<String, String> getCustomHeadData(PdsNoticeCustomDataContext dataContext);

    List<Map<String, String>> getCustomTableData(PdsNoticeCustomDataContext dataContext);
}
