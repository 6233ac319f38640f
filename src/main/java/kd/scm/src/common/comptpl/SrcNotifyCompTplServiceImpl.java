/*
 * Makes component data filters always include the entity key, for every entity and component.
 */
package kd.scm.src.common.comptpl;

import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

public class SrcNotifyCompTplServiceImpl extends PdsCompTplServiceImpl {

	/**
	 * 始终按实体标识过滤组件数据
	 */
	public boolean isNeedFilterEntityKey(String entityKey, String compKey) {
		return true;
	}
}
