/*
 * Adapts a list of strings to a ViewPager and reports the page that becomes primary to an optional
 * PageSelectedListener. The pager calls setPrimaryItem repeatedly, and currentPosition filters
 * those calls so the listener hears each change of page only once. Page objects are the page views
 * themselves, which isViewFromObject and destroyItem rely on.
 */
package gallery2;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import cn.seltenix.baselibrary.widget.gallery.GalleryViewPager;

import java.util.List;

import androidx.viewpager.widget.PagerAdapter;

public class GalleryPagerAdapter extends PagerAdapter {

    public final List<String> items;
    public final Context context;
    /**
     * -1 means no page has been made primary yet, so the first setPrimaryItem call always
     * notifies, even for position 0.
     */
    public int currentPosition = -1;
    public PageSelectedListener listener;

    public GalleryPagerAdapter() {
        items = null;
        context = null;
    }

    public GalleryPagerAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }


    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public int getCount() {
        // Requires the list from the two-argument constructor; the no-argument constructor leaves
        // items null.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container,position,object);
        if (currentPosition == position) return;
        // The container is always the gallery pager
        GalleryViewPager pager = (GalleryViewPager) container;

        // The position is stored before notifying, so a listener that calls getCurrentPosition
        // sees the new page.
        currentPosition = position;
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved and restoreState ignores its argument, so the adapter keeps no page
        // state across the pager's state restore.
        return null;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnPageSelectedListener(PageSelectedListener listener) {
        this.listener = listener;
    }

    public interface PageSelectedListener {
        void onPageSelected(int position);
    }

}
