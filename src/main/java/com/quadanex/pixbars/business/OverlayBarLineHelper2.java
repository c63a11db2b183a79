/*
 * Wraps a view supplied by an IOverlayBarLine. The view is created once in the constructor;
 * updates and hides are passed to the interface. If update returns false, the view is hidden. The
 * view is also set invisible while the system UI reports full screen.
 */
package com.quadanex.pixbars.business;

import android.view.View;

import com.quadanex.pixbars.domain.PixbarDomain;

public class OverlayBarLineHelper2 {
    private PixbarDomain pixbarDomain;

    private IOverlayBarLine iOverlayBarLine;
    private View overlayBarView = null;

    public OverlayBarLineHelper2(IOverlayBarLine iOverlayBarLine) {
        this.iOverlayBarLine = iOverlayBarLine;
        this.overlayBarView = this.iOverlayBarLine.inicialice();

        this.overlayBarView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The overlay is hidden while the system UI is in full screen.
                overlayBarView.setVisibility((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    public void update(PixbarDomain pixbarDomain, Integer value) {
        // A false result from the interface's update means the bar should not be shown, so it is
        // hidden.
        if(!iOverlayBarLine.update(overlayBarView, pixbarDomain, value)) {
            hide();
        }
    }

    public void hide() {
        iOverlayBarLine.hide(overlayBarView);
    }
}
