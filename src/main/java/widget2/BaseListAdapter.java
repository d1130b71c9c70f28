/*
 * Backs a ListView with a replaceable list that the adapter mutates in place, notifying the view
 * after each change. When keepHeader is set, a reset keeps only the first row.
 */
package widget2;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class BaseListAdapter<T> extends ArrayAdapter<T> {

    /**
     * Read by getCount and getItem instead of the list ArrayAdapter keeps; the methods here change
     * this list directly, so a caller's list is shared, not copied.
     */
    public List<T> items;
    public Context context;

    //是否保持第一条数据
    public boolean keepHeader = false;

    public BaseListAdapter(Context context) {
        this(context, null);
    }

    public BaseListAdapter(Context context, List<T> items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
    }

    public void addItems(List<T> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        // When the current list is null or empty, the caller's list is adopted as is, so later
        // additions also change the caller's list.
        if (this.items == null || this.items.size() == 0) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void prependItems(List<T> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (this.items == null || this.items.size() == 0) {
            this.items = items;
        } else {
            this.items.addAll(0, items);
        }
        notifyDataSetChanged();
    }

    public T getLastItem() {
        if (this.items == null || this.items.size() == 0) {
            return null;
        }
        return items.get(this.items.size() - 1);
    }

    public void refreshItem(ListView list, int position) {
        int firstPos = list.getFirstVisiblePosition();
        int lastPos = list.getLastVisiblePosition();

        // Rows outside the visible range have no view to rebind and are skipped; they refresh when
        // scrolled into view.
        if (position < firstPos || position > lastPos) {
            return;
        }

        // A visible row's child index is its position minus the first visible one: position 12
        // with row 10 at the top is child 2.
        View outView = list.getChildAt(position - firstPos);
        getView(position, outView, list);
    }

    public void clearList() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        T r = null;
        // Positions past the end return null.
        if (items != null && position < items.size()) {
            r = items.get(position);
        }
        return r;
    }

    public void removeItemAt(int position) {
        if (items != null) {
            if (position < items.size() && position >= 0) {
                items.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    public void resetItems() {
        if (items == null || items.size() == 0) {
            return;
        }
        if (keepHeader) {
            // Removes from the end down to index 1, so element 0 survives.
            for (int i = items.size() - 1; i > 0; i--) {
                items.remove(i);
            }
        } else {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void insert(T message, int position) {
        // A position equal to the size appends; a larger position or a null item is ignored.
        if (message == null || items == null || position > items.size()) {
            return;
        }
        items.add(position, message);
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (items != null && items.size() != 0) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void deleteItemAt(int pos) {
        if (items != null) {
            if (pos < items.size() && pos >= 0) {
                items.remove(pos);
                notifyDataSetChanged();
            }
        }
    }

    public void removeItem(T m) {
        if (m == null || items == null || items.size() < 1) {
            return;
        }
        if (items.contains(m)) {
            items.remove(m);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        // A null or empty list turns keepHeader on; only setKeepHeader turns it off again.
        if (items == null || items.size() == 0) {
            enableKeepHeader();
        }
        notifyDataSetChanged();
    }

    public void setItemsSilently(List<T> items) {
        this.items = items;
        if (items == null || items.size() == 0) {
            enableKeepHeader();
        }
    }

    public void enableKeepHeader() {
        keepHeader = true;
    }

    public boolean isKeepHeader() {
        return keepHeader;
    }

    public void setKeepHeader(boolean keepHeader) {
        this.keepHeader = keepHeader;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the ID, so IDs change when rows are inserted or removed.
        return (long)position;
    }
}
