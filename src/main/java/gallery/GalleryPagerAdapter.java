/*
 * Pager adapter that shows each image path as a zoomable page backed by an ImageContainer. It
 * passes three flags to every page it creates: online (fixed when the adapter is constructed), and
 * watermark and original (changeable through setters). The container uses these flags to choose
 * the URL it loads. When a page becomes the primary one, its image view is handed to the
 * GalleryViewPager.
 */
package gallery;

import android.content.Context;
import android.view.ViewGroup;

import cn.seltenix.baselibrary.widget.gallery.GalleryViewPager;


import java.util.List;

public class GalleryPagerAdapter extends gallery2.GalleryPagerAdapter {

    /**
     * Final, so whether images count as remote is fixed for the adapter's life.
     */
    public final boolean online;
    public boolean watermark;

    public GalleryPagerAdapter(Context context, List<String> items,boolean online) {
        super(context, items);
        this.online = online;
    }

    /**
     * Read only in instantiateItem, so changing it affects pages created afterwards, not ones
     * already on screen.
     */
    public boolean original = false;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageContainer view = new ImageContainer(context);
        // The flags must be set before loadImage, because loadImage picks its URL from them right
        // away.
        view.setWatermark(watermark);
        view.setOnline(online);
        String imagePath = items.get(position);
        view.loadImage(imagePath,original);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 places the new page below any views already in the container.
        container.addView(view, 0);
        return view;
    }

    /**
     * Keeps the pager's itemView on the image view of whichever page is current, so the pager
     * always acts on the visible image.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        ImageContainer imageContainer = (ImageContainer) object;
        ((GalleryViewPager)container).itemView = imageContainer.getImageView();
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }
}
