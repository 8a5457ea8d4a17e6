/*
 * Acts as a ScrollView that claims only single-finger gestures, leaving multi-touch ones to its
 * children.
 */
package fenvero.net.patronnew.a1customcomponents

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class A1OneFingerScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With two or more pointers it returns false, so the touched child keeps the gesture.
        return if (ev.pointerCount < 2) super.onInterceptTouchEvent(ev) else false
    }

}
