/*
 * Turns one bid-change record into a configured change-handling factory. The record is either
 * taken as given or loaded from src_bidchange by id. Its handle plugin list and plugin map are
 * stored through the inherited setters, and the record is attached to the inherited handle event
 * so handlers can read it with getObj.
 */
package kd.scm.src.common.change;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.change.DataHandleFactory;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 寻源变更处理方式工厂类
 *
 */
public class SrcDataHandleFactory extends DataHandleFactory {
	
	private Object changeId;
	
	private DynamicObject bidChange;
	
	public SrcDataHandleFactory(Object changeId){
		this.changeId = changeId;
		initData();
	}
	
	public SrcDataHandleFactory(DynamicObject bidChange){
		this.bidChange = bidChange;
		initData();
	}
	
	private void initData(){
		// A supplied record takes precedence over an id; with neither, the factory stays
		// unconfigured.
		if(null == bidChange){
			if(null == changeId){
				return;
			}
			bidChange = BusinessDataServiceHelper.loadSingle(Long.parseLong(changeId.toString()), "src_bidchange");
		}
		List<String> pluginList = SrcBidChangeUtil.getHandlePlugin(bidChange);
		Map<String, String> pluginMap = SrcBidChangeUtil.getHandlePluginMap(bidChange);
		setPluginList(pluginList);
		setPluginMap(pluginMap);
		HandleEvent event = getHandleEvent();
		event.setObj(bidChange);
	}
}
