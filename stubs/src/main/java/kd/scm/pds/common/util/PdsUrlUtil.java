// Replacement for a sibling module: links to bills and lists for messages.
package kd.scm.pds.common.util;

import kd.bos.context.RequestContext;
import kd.bos.url.UrlService;

public class PdsUrlUtil {

    /** The link that opens the bill of the entity with the given id. */
    public static String getUrl(String entityName, long pkId) {
        return getUrl(entityName, String.valueOf(pkId));
    }

    public static String getUrl(String entityName, String pkId) {
        return UrlService.getDomainContextUrl() + "?formId=" + entityName + "&pkId=" + pkId
                + "&accountId=" + RequestContext.get().getAccountId();
    }

    /** The link that opens the list of the entity's bills. */
    public static String getListUrl(String entityName) {
        return UrlService.getDomainContextUrl() + "?formId=bos_list&type=list&billFormId=" + entityName
                + "&accountId=" + RequestContext.get().getAccountId();
    }
}
