/*
 * A full-size overlay that switches a page between a looping loading animation, a retry control
 * and its normal content. Callers use only switchState, which dispatches each PageState to one
 * private show method. Each method first sets every direct child's visibility in one pass, then
 * sets the loading and retry views individually.
 */
package com.taptap.payment.checkout.page.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.taptap.payment.checkout.R

/**
 * description: 页面加载Widget，可控制页面的加载状态
 */
internal class LoadingWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    sealed class PageState {
        // 加载中
        object Loading : PageState()

        //加载失败
        object Failed : PageState()

        //加载完成展示数据
        object Completed : PageState()
    }

    /**
     * Inflating with attachToRoot true adds the layout's views to this widget, so the returned
     * view is this widget itself and the lookups below search its subtree.
     */
    private val rootView = LayoutInflater.from(context).inflate(
        R.layout.tc_loading_widget_layout,
        this,
        true
    )

    private val refresh = rootView.findViewById<TextView>(R.id.retry)
    private val loading = rootView.findViewById<LottieAnimationView>(R.id.loading)

    init {
        // Requests fill-parent size. The infinite repeat count below means the animation stops
        // only through cancelAnimation.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // loading没有边界动画，均循环播放
        loading.repeatCount = LottieDrawable.INFINITE
    }

    //展示加载完成
    private fun showCompleted(){
        // The blanket pass runs first so that the explicit loading and retry settings after it
        // take effect.
        children.forEach {
            it.visibility = View.VISIBLE
        }
        loading.cancelAnimation()
        loading.visibility = View.GONE
        refresh.visibility = View.GONE
    }
    //展示加载失败
    private fun showFailed() {
        children.forEach {
            it.visibility = View.GONE
        }
        loading.cancelAnimation()
        loading.visibility = View.GONE
        refresh.visibility = View.VISIBLE
    }
    //展示加载中
    private fun showLoading() {
        children.forEach {
            it.visibility = View.GONE
        }
        loading.playAnimation()
        loading.visibility = View.VISIBLE
        refresh.visibility = View.GONE
    }


    /**
     * Cancelling here stops the endlessly repeating animation once the widget leaves the window.
     */
    override fun onDetachedFromWindow() {
        loading.cancelAnimation()
        super.onDetachedFromWindow()
    }

    //设置刷新点击事件
    fun setRetryListener(listener: () -> Unit){
        // Each call replaces the previous click listener on the retry view.
        refresh.setOnClickListener {
            listener.invoke()
        }
    }

    fun switchState(pageState: PageState){
        when(pageState){
            is PageState.Loading -> {
                showLoading()
            }
            is PageState.Failed -> {
                showFailed()
            }
            is PageState.Completed -> {
                showCompleted()
            }

        }
    }
}
