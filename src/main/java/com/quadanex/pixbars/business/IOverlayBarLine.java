/*
 * Contract for one overlay bar line: create its view, refresh it from a pixbar and a value, and
 * hide it.
 */
package com.quadanex.pixbars.business;

import android.view.View;

import com.quadanex.pixbars.domain.PixbarDomain;

public interface IOverlayBarLine {
    /**
     * Initialize the line.
     */
    View inicialice();

    /**
     * Update the value of the line.
     */
    Boolean update(View vi, PixbarDomain pixbar, Integer value);

    /**
     * Hide the line.
     */
    void hide(View vi);
}
