/*
 * Inflates a row layout once, stores itself as the row view's tag, and caches child views by id so
 * recycled rows skip findViewById.
 */
package widget2;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    public final SparseArray<View> views = new SparseArray<>();
    public final View itemView;

    public ViewHolder(Context context, ViewGroup parent,int layoutId, int position) {
        itemView = LayoutInflater.from(context).inflate(layoutId, parent,false);
        itemView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView,
                             ViewGroup parent, int layoutId,int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }else{
            // A recycled view must have been made by this class; otherwise its tag is not a
            // ViewHolder and the cast fails.
            return (ViewHolder)convertView.getTag();
        }
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // An id with no matching view caches null, so it is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T)view;
    }

    public View getItemView(){
        return itemView;
    }
}
