/*
 * Runs the app once as a demonstration rather than a check, so nothing is asserted. The screen is
 * set up and the main looper drained. The service it asked for is then created by hand from the
 * captured intent, and drained again so the service's own posted work has run. Only after that are
 * the rows, the service switch and the mode printed from the checked state of their compound
 * buttons, and the window drawn into a bitmap.
 */
package com.quadanex.pixbars;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanex.pixbars.business.MainActivity;
import com.quadanex.pixbars.business.PixbarService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: opens the main screen, starts PixbarService when
 * the screen asks for it (the part Android plays), prints what the screen shows and saves a
 * screenshot to target/screen.png. Run by `mvn test -Dtest=Start`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the next intent the app passed to startService. It is null when the screen did not
        // ask for the service, and then no service is built.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            // Delivers that intent with flags 0 and start id 1, the call Android would make after
            // startService.
            Robolectric.buildService(PixbarService.class, service).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListView list = activity.findViewById(R.id.pixbarsListView);
        // Only rows the ListView has laid out are its children, so rows outside the visible area
        // are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.nameTextView)).getText() + ": indicator "
                    + onOff(row, R.id.indicatorSwitch) + ", bar " + onOff(row, R.id.barShowCheckBox)
                    + ", notification " + onOff(row, R.id.notifShowCheckBox));
        }
        System.out.println("Pixbars service: " + onOff(activity.getWindow().getDecorView(), R.id.enablePixbarsService)
                + (service != null ? " (started)" : ""));
        System.out.println("Mode: " + (((CompoundButton) activity.findViewById(R.id.toggleModeRadioButton)).isChecked()
                ? "one notification with toggle" : "one notification per indicator"));

        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out width and height; the native graphics mode makes
        // the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static String onOff(View parent, int id) {
        return ((CompoundButton) parent.findViewById(id)).isChecked() ? "on" : "off";
    }
}
