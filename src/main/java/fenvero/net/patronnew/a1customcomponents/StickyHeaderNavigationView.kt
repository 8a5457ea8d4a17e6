package fenvero.net.patronnew.a1customcomponents

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.google.android.material.navigation.NavigationView

import java.lang.ref.WeakReference

/**
 * A NavigationView with the ability to display a header that doesn't scroll.
 *
 * To add a sticky header to NavigationView, do two things:
 *
 * 1. Don't provide a `app:headerLayout` in xml. This prevents NavigationView
 * from adding its own header layout.
 * 2. Call [setStickyHeader] to set your desired header.
 */
class StickyHeaderNavigationView : NavigationView {
    var stickyHeaderView: View? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Sizes the menu to the screen height minus the header, the action bar
     * and a 32px margin, anchored to the bottom.
     */
    fun sizeMenu(menu: View, header: View) {
        // Find the screen space not covered by the header.
        val headerHeight = header.height
        // Uses the full display height, not this view's height. Example: a 2000px screen, 300px
        // header and 168px action bar give 2000 - 300 - 168 - 32 = 1500px.
        val navViewHeight = resources.displayMetrics.heightPixels.toFloat()
        val availableSize = (navViewHeight - headerHeight).toInt()

        // ActionBar height is dynamically created from the current Theme
        var toolbarHeight = 0
        // toolbarHeight stays 0 if the theme does not resolve actionBarSize.
        val tv = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(
                tv.data, context.resources.displayMetrics
            )
        }

        // Resize the menu.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.BOTTOM
        // The 32 margin is raw pixels, not dp, so its visual size varies with screen density.
        layoutParams.height = availableSize - toolbarHeight - 32
        menu.layoutParams = layoutParams
    }

    fun setStickyHeader(res: Int) {
        // Remove any pre-existing header.
        if (stickyHeaderView != null) {
            // Each call also registers a new layout listener. Each one removes itself after its
            // first run.
            removeView(stickyHeaderView)
        }
        // With attachToRoot false, the params are generated from this view, and the header is
        // added explicitly below.
        stickyHeaderView = LayoutInflater.from(context).inflate(res, this, false)

        // Consume touches on the header so they aren't used for scrolling the menu.
        stickyHeaderView!!.setOnTouchListener { v: View?, event: MotionEvent? -> true }

        addView(stickyHeaderView)
        viewTreeObserver
            .addOnGlobalLayoutListener(
                OnGlobalLayoutListener(
                    this,
                    stickyHeaderView!!
                )
            )
    }

    override fun onTouchEvent(me: MotionEvent): Boolean {
        // Consume all touches on the navigation view.
        return true
    }

    /**
     * Unfortunately, we can't call [sizeMenu] until layout is complete.
     * In case we have to draw more than once, this makes sure it only gets called once.
     */
    private class OnGlobalLayoutListener(
        view: StickyHeaderNavigationView,
        headerView: View
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Weak references keep a pending listener from holding the view or header alive.
         */
        val mViewRef: WeakReference<StickyHeaderNavigationView>
        val mHeaderView: WeakReference<View>

        init {
            mViewRef = WeakReference(view)
            mHeaderView = WeakReference(headerView)
        }

        override fun onGlobalLayout() {
            val view = mViewRef.get() ?: return
            // The listener is removed before the header check, so it runs at most once even if the
            // header was collected.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val header = mHeaderView.get() ?: return

            // Child 0 is taken as the menu, because the header is only added later by
            // setStickyHeader.
            val menuView = view.getChildAt(0)
            view.sizeMenu(menuView, header)
        }
    }
}
