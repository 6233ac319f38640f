/*
 * Reads data from a sourcing form's embedded business components and its parent view.
 * getComponentObj goes through getComponentView, which maps a component name to a page id cached
 * in SrcAppCache and asks the view for that page; a null at either step yields null. getManagetype
 * reads a management type from the parent's data entity, trying several field paths.
 * getCompTitleByBidComp resolves a display title from registered components, falling back to
 * entity metadata.
 */
package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 寻源中心对业务组件的一些公用取值方法
 */
public class SrcComponentUtil {

	private static Log log = LogFactory.getLog(SrcComponentUtil.class);

	/**
	 * 获取组件的视图
	 * @param view 当前视图
	 * @param componentName 组件名称
	 * @return
	 */
	public static IFormView getComponentView(IFormView view, String componentName) {
		// The page id is cached per view under the component name; with no cached id, no component
		// view is resolved.
		String componentPageId = SrcAppCache.get(componentName, String.class, view);
		if (componentPageId == null) {
			return null;
		}
		IFormView componentView = view.getView(componentPageId);
		if (componentView == null) {
			return null;
		}
		return componentView;
	}
	
	/**
	 * 获取业务组件对象
	 * @param view 当前视图
	 * @param componentName 组件名称
	 * @return
	 */
	public static DynamicObject getComponentObj(IFormView view, String componentName) {
		IFormView componentView = getComponentView(view, componentName);
		if (componentView == null) {
			// 业务组件视图的id 为null。所以，此时认为，没有业务组件
			return null;
		}
		DynamicObject componentObj = componentView.getModel().getDataEntity(true);
		if (componentObj == null) {
			return null;
		}
		return componentObj;
	}
	
	/**
	 * 获取所属组织的业务类型
	 * @param view
	 * @return
	 */
	public static  String getManagetype(IFormView view) {
		// "1" is the default, returned when there is no parent view or when every lookup below
		// fails.
		String manageType = "1";
		IFormView parentView = view.getParentView();
		if(null == parentView){
			return manageType;
		}
		DynamicObject obj = parentView.getModel().getDataEntity();
		try{
			// The field path depends on the parent entity. A getString that throws moves on to
			// project.managetype and then projectf7.managetype. If the last one also fails, the
			// failure is logged and the default is kept. A read that succeeds but yields null
			// returns null.
			if ("src_scoreassist".equals(parentView.getEntityId())) {//评分辅助界面
				manageType = obj.getString("projectid.managetype");
			} else {
				manageType = obj.getString("managetype");
			}
		}catch(Exception e){
			try{
				manageType = obj.getString("project.managetype");
			}catch(Exception exe){
				try{
					manageType = obj.getString("projectf7.managetype");
				}catch(Exception ex){
					log.info("###cant get manageType:"+ ex.getMessage());
				}
			}
		}
		return manageType;
	}
	
	/**
	 * 根据报名组件  获取组件名称
	 * @param entityKey
	 * @param compKey
	 * @return
	 */
	public static String getCompTitleByBidComp(String entityKey, String compKey) {
		// Only enabled registrations match; a null entityKey or compKey leaves out its condition.
		QFilter bidCompfilter = new QFilter("enable", "=", "1");// 表示状态为可用
		if(null != entityKey){
			bidCompfilter.and("biznode.bizobject", "=", entityKey);
		}
		if(null != compKey){
			bidCompfilter.and("bizobject.number", "=", compKey);
		}
		DynamicObject bidComp = BusinessDataServiceHelper.loadSingle("pds_compreg", "id,name",
				new QFilter[] { bidCompfilter });
		String title = "";
		if (null != bidComp) {
			title = bidComp.getString("name");
		} else {
			// With no matching registration, the title is the display name of the entity whose
			// number is compKey.
			MainEntityType type = MetadataServiceHelper.getDataEntityType(compKey);
			title =  type.getDisplayName().toString();
		}
		return title;
	}
}
