// Stand-in for the host platform: the session's open views, by page id.
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * One process-wide instance here; the platform keeps one per session.
 */
public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new LinkedHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public synchronized IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    public synchronized void addView(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public synchronized void removeView(String pageId) {
        views.remove(pageId);
    }
}
