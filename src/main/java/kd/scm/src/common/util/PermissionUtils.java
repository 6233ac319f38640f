/*
 * Answers permission questions for the sourcing module through the platform permission service.
 * hasPermission first asks SrcProjectMemberUtil whether the user may touch the bill, then tries
 * two permission item ids in turn through checkPermission. checkPermission scopes each check to
 * the current user and the project's organization. getPermItemId turns a permission item number
 * into its id by querying the permission item entity.
 */
package kd.scm.src.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermissionUtils {

    /**
     * 校验指定用户是否对指定实体具有指定权限.
     * 
     * @param userId 用户id
     * @param appId 应用id
     * @param entityNum 实体编码
     * @param permItemId 权限项
     * @return 是否拥有该权限
     */
    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
    	// Delegates to the user-level check, which takes an app id and no organization, unlike
    	// checkPermission below.
    	Boolean hasSpecificPerm = PermissionServiceHelper.checkPermission(userId, appId, entityNum, permItemId);
        return hasSpecificPerm;
    }

    /**
     * 获取权限项id
     * 
     * @param PermItemNum 权限项编码
     * @return 权限项id.
     */
    public static String getPermItemId(String PermItemNum){
        // Stays empty when no item matches the number; with several matches, the loop keeps the
        // last row's id.
        String permItemId = "";
        String permItemEntity = "perm_permitem";
        DynamicObjectCollection dynObjColl = QueryServiceHelper.query(
                permItemEntity,
                "id",
                new QFilter[] {new QFilter("number", "=", PermItemNum) });
        for (DynamicObject dynObj : dynObjColl) {
        	permItemId = dynObj.getString("id");
		}
    return permItemId;
    } 
    
    public static String hasPermission(String entityKey, DynamicObject projectObj){
    	String hasPermission = null;
    	Object primaryKey = projectObj.getPkValue();
    	// Returns null without any permission lookup when the user is neither participant nor
    	// owner.
    	if (SrcProjectMemberUtil.hasBillPermission(entityKey, primaryKey)) {// 只有参与或拥有权，才校验权限
			// The edit item is tried first, so a user holding both items gets the edit id; the
			// view item is the fallback.
			if (checkPermission(entityKey, projectObj, "4715a0df000000ac")) {// 拥有编辑权限
				hasPermission = "4715a0df000000ac";
			} else if (checkPermission(entityKey, projectObj, "47150e89000000ac")) {// 拥有查看权限
				hasPermission = "47150e89000000ac";
			}
		} 
    	return hasPermission;
    }
    
    private static boolean checkPermission(String entityKey, DynamicObject projectObj, String permItemId) {
		boolean hasPermission = false;
		DynamicObject orgObj = projectObj.getDynamicObject("org");
		int permission = PermissionServiceHelper.checkPermission(
				RequestContext.get().getCurrUserId(),
				null == orgObj ? 0 : orgObj.getLong("id"),
				"0DUM2+6E41IA", 
				entityKey,
				permItemId);
		// The service returns an int, and any positive value counts as granted.
		if(permission > 0){
			hasPermission = true;
		}
		return hasPermission;
	}
}
