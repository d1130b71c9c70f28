/*
 * Searches a parent's direct children in order and returns the first match that any child's
 * findViewById finds for the id.
 */
package ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

/**
 * 视图查找器 用于在父视图的各个子视图中查找指定视图
 */
public class ViewFinder {

	/**
	 * 在父视图中查找指定子视图
	 */
	@SuppressWarnings("unchecked")
	@Nullable
	public static <T extends View> T findChildView(View parentView, @IdRes int childViewId) {
		// A view that is not a group has no children to search.
		if (!(parentView instanceof ViewGroup)) {
			return null;
		}

		ViewGroup viewGroup = (ViewGroup) parentView;
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = viewGroup.getChildAt(i);
			// The parent's own id is never matched. The cast is unchecked, so a wrong T fails
			// where the caller uses the result.
			View resultView = childView.findViewById(childViewId);
			if (resultView != null) {
				return (T) resultView;
			}
		}

		return null;
	}
}
