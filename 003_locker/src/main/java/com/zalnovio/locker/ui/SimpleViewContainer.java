/*
 * Shows one child view at a time inside a FrameLayout and registers itself with the view manager
 * under its unique id. Views passed to showView before the frame exists are held as pending, and
 * only the latest is attached when inflateView runs. After that, each new view is detached from
 * any old parent and added before the previous view is removed.
 */
package com.zalnovio.locker.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.zalnovio.locker.manager.IViewContainer;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;

import java.util.Timer;

public class SimpleViewContainer extends ComponentBase implements IViewContainer, IDisposable {

    private Timer mTimer = new Timer(true);
    private View mLastView;
    private View mPendingView;
    boolean mInitialized;

    @Override
    protected void onInitComplete() {
        super.onInitComplete();
        getManager().getViewManager().registerViewContainer(getUniqueId(), this);
    }

    @Override
    public View inflateView() {
        ViewGroup vw = new FrameLayout(getContext());
        vw.setLayoutParams(getLayout());
        vw.setBackgroundDrawable(getBackground());
        mInitialized = true;
        if (mPendingView != null) {
            // The pending view may still belong to another parent, which addView would reject.
            removeParent(mPendingView);
            vw.addView(mPendingView);
        }

        return vw;
    }

    @Override
    public void showView(View widgetView) {

        if (widgetView != mLastView) {
            if (mInitialized) {
                Logger.d("setting widget view to %s", widgetView);

                ViewGroup vw = (ViewGroup) getView();
                if (widgetView != null) {

                    // The view is already inside this frame, so this returns without updating
                    // mLastView.
                    if (widgetView.getParent() == vw) {
                        return;
                    }

                    removeParent(widgetView);
                }

                if (widgetView != null) {
                    vw.addView(widgetView);
                }
                // Passing null just removes the current view.
                removeParent(mLastView);
            } else {
                mPendingView = widgetView;
            }
            mLastView = widgetView;
        }
    }

    private void removeParent(View widgetView) {
        if (widgetView != null) {
            ViewParent parent = widgetView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(widgetView);
            }
        }
    }
}
