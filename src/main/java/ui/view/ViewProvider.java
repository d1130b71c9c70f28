/*
 * Lets a component hand its non-null root View to callers.
 */
package ui.view;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * 视图提供者
 */
public interface ViewProvider {

	@NonNull
	public View getView();

}
