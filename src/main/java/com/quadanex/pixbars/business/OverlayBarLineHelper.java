/*
 * Draws one bar type as a horizontal line in a full-screen overlay window added through
 * WindowManager. The constructor adds the window with the bar still invisible. Each
 * updateOverlayBar reloads the bar's settings and, on the main looper, sizes the line and splits
 * it by the value. When the bar's row is missing or barShow is false, the window is removed
 * instead. hideOverlayBar also runs on the main looper and sets overlayBarView to null, so a later
 * update adds a fresh window through initOverlayBar. The image views and layout stay bound to the
 * window last added.
 */
package com.quadanex.pixbars.business;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadanex.pixbars.R;
import com.quadanex.pixbars.business.General.Utilities;
import com.quadanex.pixbars.dataaccess.ConfigDataAccess;
import com.quadanex.pixbars.dataaccess.PixbarDataAccess;
import com.quadanex.pixbars.domain.PixbarDomain;

public class OverlayBarLineHelper {
    private final int MAX_VALUE = 100;

    private Context context;
    private PixbarDataAccess pixbarDataAccess;
    private ConfigDataAccess configDataAccess;

    private PixbarDomain.TypePixbar typePixbar;
    private String typeValue;

    private LinearLayout positionLinearLayout;
    private ImageView barVisibleImageView;
    private ImageView barHideImageView;

    /**
     * Null means no overlay window is currently added.
     */
    private View overlayBarView = null;
    private AsyncTask asyncTask = null;

    private WindowManager windowManager;

    public OverlayBarLineHelper(Context context, PixbarDomain.TypePixbar typePixbar) {
        this.context = context;

        this.pixbarDataAccess = new PixbarDataAccess(context);
        this.configDataAccess = new ConfigDataAccess(context);

        this.typePixbar = typePixbar;

        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        initOverlayBar();
    }

    private void initOverlayBar() {
        // Adds the overlay to the window only once; hideOverlayBar clears overlayBarView, and the
        // next update that shows the bar runs this again to add a new window.
        if (overlayBarView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            overlayBarView = layoutInflater.inflate(R.layout.overlaybarline, null);

            positionLinearLayout = overlayBarView.findViewById(R.id.positionLinearLayout);
            // Kept invisible until the first update has set its height, margin and weights.
            positionLinearLayout.setVisibility(View.INVISIBLE);

            barVisibleImageView = overlayBarView.findViewById(R.id.barVisibleImageView);
            barHideImageView = overlayBarView.findViewById(R.id.barHideImageView);

            // Full-screen window that takes no focus and lets touches outside it pass to other
            // windows.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            );

            windowManager.addView(overlayBarView, params);
        }
    }

    public void updateOverlayBar(Integer newValue) {
        // The bar's row is read on the calling thread; only view work is posted to the main
        // looper.
        final PixbarDomain pixbar = pixbarDataAccess.getItem("PB_TYPE = " + typePixbar.toValue());

        if(pixbar != null && pixbar.barShow) {
            Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                public void run() {
                    initOverlayBar();
                    LinearLayout.LayoutParams lLParam = (LinearLayout.LayoutParams) positionLinearLayout.getLayoutParams();
                    // Height and top margin are stored in dp and converted to pixels: barSize sets
                    // the line's thickness, and barMargin sets its distance from the top.
                    lLParam.height = Utilities.convertDpToPixel(pixbar.barSize, context);
                    lLParam.setMargins(0, Utilities.convertDpToPixel(pixbar.barMargin, context), 0, 0);
                    positionLinearLayout.setLayoutParams(lLParam);

                    LinearLayout.LayoutParams distanceParams = (LinearLayout.LayoutParams) barVisibleImageView.getLayoutParams();
                    distanceParams.weight = (float) ((100.0 - ((float) newValue)) / 100.0);
                    barVisibleImageView.setLayoutParams(distanceParams);
                    barVisibleImageView.setBackgroundColor(pixbar.barColor);
                    barVisibleImageView.requestLayout();
                    barVisibleImageView.invalidate();

                    LinearLayout.LayoutParams valueParams = (LinearLayout.LayoutParams) barHideImageView.getLayoutParams();
                    valueParams.weight = (float) ((float) newValue / 100.0);
                    barHideImageView.setLayoutParams(valueParams);
                    barHideImageView.requestLayout();
                    barHideImageView.invalidate();

                    // Shown only after the layout params are in place, so the line first appears
                    // at its final size.
                    positionLinearLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        else {
            hideOverlayBar();
        }
    }

    public void hideOverlayBar() {
        // The window is removed on the main thread, in order with the posted updates.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                if (overlayBarView != null) {
                    windowManager.removeViewImmediate(overlayBarView);
                    overlayBarView = null;
                }
            }
        });
    }
}
