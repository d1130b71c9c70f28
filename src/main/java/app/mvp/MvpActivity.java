/*
 * Base activity that builds its presenter through the subclass's createPresenter.
 */
package app.mvp;

import android.os.Bundle;

import org.jetbrains.annotations.Nullable;

import app.activity.ActivityResource;

public abstract class MvpActivity<P extends ActivityResource> extends BaseActivity2
{
	@Nullable
	public P presenter;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		// The presenter is created before super.onCreate, so any code run inside the base onCreate
		// already sees it set.
		presenter = createPresenter();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy()
	{
		// Only delegates. The presenter reference is not cleared here.
		super.onDestroy();
	}
	
	@Nullable
	public final P getPresenter() {
		return presenter;
	}
	
	public final void setPresenter(@Nullable P value) {
		presenter = value;
	}
	
	@Nullable
	public abstract P createPresenter();
}
