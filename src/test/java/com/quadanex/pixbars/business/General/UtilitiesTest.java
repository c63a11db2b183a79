/*
 * Checks the colour palette helpers of Utilities. Each of the nine slider positions, 0 to 8, gives
 * a colour that maps back to the same position and to its colour resource name. A colour outside
 * the palette falls back to position 0, green.
 */
package com.quadanex.pixbars.business.General;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everySliderPositionMapsToItsOwnColourAndNameAndBack() {
        String[] names = {"material_green", "material_blue", "material_red", "material_yellow", "material_purple",
                "material_blueshallow", "material_bluelight", "material_orange", "material_white"};
        for (int position = 0; position < names.length; position++) {
            Integer color = Utilities.getColorFromPosition(context, position);
            assertEquals(position, (int) Utilities.getPositionFromColor(context, color));
            assertEquals(names[position], Utilities.getColorToName(context, color));
        }
    }

    @Test
    public void aColourOutsideThePaletteFallsBackToGreen() {
        // Black is used as a colour that is not among the nine palette entries.
        assertEquals(0, (int) Utilities.getPositionFromColor(context, Color.BLACK));
        assertEquals("material_green", Utilities.getColorToName(context, Color.BLACK));
    }
}
