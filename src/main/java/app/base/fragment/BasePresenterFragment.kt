/*
 * Adds a presenter to the title fragment. createPresenter runs on every view creation and its
 * result is kept in mPresenter, which getPresenter and setPresenter read and replace.
 */
package app.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import action.TitleHost
import app.mvp.BaseActivity2
import app.activity.ActivityResource

abstract class BasePresenterFragment<A : BaseActivity2, P : ActivityResource?>
    : BaseTitleFragment<A>(), TitleHost {
    /**
     * P 层
     */
    @JvmField
    var mPresenter: P? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created before super.onCreateView so that initView, which that call runs, can already
        // use mPresenter; a recreated view gets a new presenter.
        mPresenter = createPresenter()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * 创建 P 层
     */
    abstract fun createPresenter(): P?

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 获取当前的 P 层
     */
    fun getPresenter(): P? {
        return mPresenter
    }

    /**
     * 设置 P 层
     */
    fun setPresenter(presenter: P?) {
        mPresenter = presenter
    }
}
