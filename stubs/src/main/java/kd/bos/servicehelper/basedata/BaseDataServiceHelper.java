// Stand-in for the host platform: which base data an org may use.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** Base data created by the org, or with no creating org (shared by all). */
    public static QFilter getBaseDataFilter(String entityTypeId, Long orgId) {
        return new QFilter("createorg", "=", orgId).or("createorg", "is null", null);
    }
}
