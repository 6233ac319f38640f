// Stand-in for the host platform: application metadata by app number.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AppMetadataCache {

    /**
     * The app's id is the "appid" of the store's record of entity bos_app with that number;
     * with no such record the number itself serves as the id.
     */
    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject app = QueryServiceHelper.queryOne("bos_app", "appid",
                new QFilter[] {new QFilter("number", "=", appNumber)});
        String appId = app == null ? "" : app.getString("appid");
        return new AppInfo(appId.isEmpty() ? appNumber : appId);
    }
}
