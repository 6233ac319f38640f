/*
 * Validation counterpart of the handle factory: it resolves the bid-change record from a given
 * object or by loading src_bidchange by id. It stores that record's validate plugin list and
 * attaches the record to the inherited validate event for validators to read.
 */
package kd.scm.src.common.change;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.change.DataValidateFactory;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 寻源变更校验方式工厂类
 *
 */
public class SrcDataValidateFactory extends DataValidateFactory {
	
	private Object changeId;
	
	private DynamicObject bidChange;
	
	public SrcDataValidateFactory(Object changeId){
		this.changeId = changeId;
		initData();
	}
	
	public SrcDataValidateFactory(DynamicObject bidChange){
		this.bidChange = bidChange;
		initData();
	}
	
	private void initData(){
		if(null == bidChange){
			if(null == changeId){
				return;
			}
			// The id's string form must parse as a long, otherwise parseLong throws
			// NumberFormatException.
			bidChange = BusinessDataServiceHelper.loadSingle(Long.parseLong(changeId.toString()), "src_bidchange");
		}
		List<String> pluginList = SrcBidChangeUtil.getValidatePlugin(bidChange);
		setPluginList(pluginList);
		ValidateEvent event = getValidateEvent();
		event.setObj(bidChange);
	}
}
