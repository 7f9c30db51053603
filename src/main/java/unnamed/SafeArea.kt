package unnamed

import android.content.Context
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import com.elvelin.mediation.unity.A11MediationUnityBridge

/** A zero-size view in the Unity activity's content that only receives window insets. */
class SafeAreaFeedView(context: Context) : View(context)

/** Feeds each insets pass of the content into the SDK's safe area. */
class InsetsListener(private val content: FrameLayout, val mode: Int) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        A11MediationUnityBridge.feedSafeArea(content, A11MediationUnityBridge.computeSafeInsets(view, insets))
        return insets
    }
}

/** Feeds the last insets again when the content's size changes, so the safe area carries the new window size. */
class LayoutChangeListener : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        val sizeChanged = right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop
        val insets = A11MediationUnityBridge.safeArea
        if (sizeChanged && insets != null && view is FrameLayout) A11MediationUnityBridge.feedSafeArea(view, insets)
    }
}
