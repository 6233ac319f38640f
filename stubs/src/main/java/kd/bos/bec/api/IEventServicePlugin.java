// Stand-in for the host platform: a business-event plug-in that works out a message's receivers and links.
package kd.bos.bec.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    /** Receivers per bill id; null when the plug-in does not work per bill. */
    default Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        return null;
    }

    /** Link per bill id; null when the plug-in does not work per bill. */
    default Map<String, String> buildBillUrl(KDBizEvent evt) {
        return null;
    }

    /** Receivers of the whole event; null when the plug-in works per bill. */
    default List<Long> calcUserIds(KDBizEvent evt) {
        return null;
    }

    /** Link of the whole event; null when the plug-in works per bill. */
    default String buildUrl(KDBizEvent evt) {
        return null;
    }

    /**
     * What the event service does with the plug-in: asks it for the receivers and links of the
     * message and gives back those it provides ("userIds", "urls" per bill, or "userIds", "url").
     */
    default Object handleEvent(KDBizEvent evt) {
        Map<String, Object> result = new LinkedHashMap<>();
        Map<String, List<Long>> userIdMap = calculateUserIds(evt);
        if (userIdMap != null) {
            result.put("userIds", userIdMap);
        } else {
            result.put("userIds", calcUserIds(evt));
        }
        Map<String, String> urlMap = buildBillUrl(evt);
        if (urlMap != null) {
            result.put("urls", urlMap);
        } else {
            result.put("url", buildUrl(evt));
        }
        return result;
    }
}
