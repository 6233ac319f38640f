/*
 * When a retender returns technical bids, resets entrystatus to "A" on the project's rows in the
 * two aptitude config entities and the bid open config entity. Each entity is queried and saved on
 * its own. An entity with nothing to reset is skipped without a save.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 重置本项目资格审查配置和开标配置的分录状态
 */
public class SrcRetenderUpdateConfigStatus implements IDataHandleService {
	private static final long serialVersionUID = 1L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();

		DynamicObject compObj = getCompObj(handleEvent, "src_retender");
		if (!compObj.getBoolean("isreturnbid")) {
			return result;
		}
		// 将各配置的分录状态重置为A
		long projectId = handleEvent.getObj().getLong("project.id");

		updateOpenConfigStatus(projectId, "src_aptitudeconfigf7");
		updateOpenConfigStatus(projectId, "src_aptitudeconfig2f7");
		updateOpenConfigStatus(projectId, "src_bidopenconfig");

		return result;
	}

	public void updateOpenConfigStatus(long projectId, String entityName) {
		QFilter qfilters = new QFilter("billid", "=", projectId);
		// Rows already at "A" are filtered out, so running this again finds nothing and saves
		// nothing.
		qfilters.and("entrystatus", "!=", "A");
		// Only the entrystatus field is loaded, which is all the update below sets.
		DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, "entrystatus", qfilters.toArray());
		if (rows.length == 0) {
			return;
		}

		for (DynamicObject row : rows) {
			row.set("entrystatus", "A");
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}
}
