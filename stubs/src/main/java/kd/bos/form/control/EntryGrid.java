// Stand-in for the host platform: the grid of an entry; it remembers the selected rows.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** Selects the given rows; the focus row is not tracked. */
    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
    }

    public void selectRows(int row) {
        selectRows = new int[] {row};
    }

    /**
     * Stored only: this stub never calls them on a click, unlike the platform.
     */
    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    /** Remembers a column setting, e.g. ("viefrom", "header", {"zh_CN": text}). */
    public void setColumnProperty(String field, String property, Object value) {
        getProperties().put(field + "." + property, value);
    }
}
