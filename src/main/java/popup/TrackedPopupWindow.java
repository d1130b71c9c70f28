/*
 * A PopupWindow whose three showAsDropDown overloads pass the anchor to prepareAnchor before the
 * platform places the window, while showAtLocation bypasses it. prepareAnchor is final and empty,
 * so showing behaves exactly as in PopupWindow.
 */
package popup;

import android.view.View;
import android.widget.PopupWindow;

public class TrackedPopupWindow extends PopupWindow {

    @Override
    public void showAsDropDown(View anchor) {
        prepareAnchor(anchor);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        prepareAnchor(anchor);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        prepareAnchor(anchor);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    public final void prepareAnchor(View anchor) {

    }

}
