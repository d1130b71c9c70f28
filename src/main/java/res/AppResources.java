/*
 * Holds a fixed integer id for the dataBinding entry under BindingIds.
 */
package res;

public final class AppResources
{
	public static final class BindingIds {
		public static final int dataBinding = 2131230957;
	}
}
