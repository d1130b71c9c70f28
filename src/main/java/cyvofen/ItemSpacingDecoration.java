/*
 * Gives every RecyclerView item a 5-pixel inset on all four sides, so neighbouring items end up 10
 * pixels apart.
 */
package cyvofen;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
        outRect.set(5, 5, 5, 5);
    }
}
