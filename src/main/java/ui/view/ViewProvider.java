package ui.view;

import android.view.View;

import annotation.BarConfigAnnotation;

/**
 * 视图提供者
 */
public interface ViewProvider {

	/**
	 * Single abstract method, so implementations can be lambdas.
	 */
	@BarConfigAnnotation
	public View getView();

}
