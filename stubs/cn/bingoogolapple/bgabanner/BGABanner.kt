// Small replacement for BGABanner (not served here): one ImageView page per model, filled by the adapter
// and flipped in turn; the enter and skip views run the delegate.
package cn.bingoogolapple.bgabanner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ViewFlipper

class BGABanner(context: Context, attrs: AttributeSet?) : ViewFlipper(context, attrs) {

    interface Adapter<V : View, M> {
        fun fillBannerItem(banner: BGABanner, itemView: V, model: M?, position: Int)
    }

    fun interface GuideDelegate {
        fun onClickEnterOrSkip()
    }

    private var adapter: Adapter<ImageView, Any>? = null

    @Suppress("UNCHECKED_CAST")
    fun setAdapter(adapter: Adapter<ImageView, *>) {
        this.adapter = adapter as Adapter<ImageView, Any>
    }

    /** The tips are not shown. */
    @Suppress("UNUSED_PARAMETER")
    fun setData(models: List<Any?>, tips: List<String>?) {
        removeAllViews()
        models.forEachIndexed { position, model ->
            val page = ImageView(context)
            addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            adapter?.fillBannerItem(this, page, model, position)
        }
        if (childCount > 1) startFlipping()
    }

    /** Id 0: no such view. */
    fun setEnterSkipViewIdAndDelegate(enterResId: Int, skipResId: Int, delegate: GuideDelegate) {
        // Both views keep their own visibility in this stub, while BGABanner shows the enter view
        // only on the last page and hides the skip view there.
        for (id in intArrayOf(enterResId, skipResId)) {
            if (id != 0) rootView.findViewById<View>(id)?.setOnClickListener { delegate.onClickEnterOrSkip() }
        }
    }
}

class BGALocalImageSize(val maxWidth: Int, val maxHeight: Int, val minWidth: Float, val minHeight: Float)
