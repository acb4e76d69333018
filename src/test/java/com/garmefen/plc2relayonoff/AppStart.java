/*
 * Runs the real app against a local board to produce a snapshot of its main screen. Relay 1 is
 * switched on first. Settings with a one-second refresh and the board's password are saved, and
 * the activity then runs for about three seconds. Afterwards the relay states held by the board
 * are printed next to what the first page shows, and the whole window is drawn into a PNG.
 */
package com.garmefen.plc2relayonoff;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

// The start, not a test: runs the relay board stand-in, points the settings at it, starts the app's launcher
// activity in Robolectric, lets it run on its auto refresh, then prints the main screen and writes a screenshot
// to target/main-screen.png. Run: mvn test -Dtest=AppStart
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The rule starts a fresh board before the method and stops it after.
     */
    @Rule
    public Board board = new Board();

    @Test
    public void start() throws Exception {
        // Switches relay 1 on through the board's HTTP interface before the app starts, so the
        // app's reads should show it on.
        board.send("/FF0101");
        // Refresh rate "1" turns on the auto refresh, unlike the "0" the tests use for manual
        // refresh.
        board.save(RuntimeEnvironment.getApplication(), "1", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Thirty rounds of 100 ms. idleFor advances the looper clock so the refresh timer fires,
        // and the real sleep gives the board's HTTP replies time to come in before the next round.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // MainActivity.views holds one page per controller. Only one controller is saved, so page
        // 0 is the only page.
        View page = MainActivity.views.get(0);
        int[] ids = {R.id.btn_pulR1on, R.id.btn_pulR1off, R.id.btn_pulR2on, R.id.btn_pulR2off};
        System.out.println("the board holds relay 1 = " + board.board.relay(1) + ", relay 2 = " + board.board.relay(2));
        System.out.println("relay 1: " + ((TextView) page.findViewById(R.id.txtNameRelayR1)).getText()
                + ", relay 2: " + ((TextView) page.findViewById(R.id.txtNameRelayR2)).getText());
        for (int id : ids) {
            ImageView button = page.findViewById(id);
            // Prints the resource name of the drawable each button was created from, which tells
            // its lit or plain state.
            System.out.println(main.getResources().getResourceEntryName(id) + " shows "
                    + main.getResources().getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId()));
        }
        System.out.println("log 1: " + ((TextView) page.findViewById(R.id.txtLogTime1)).getText()
                + ", log 2: " + ((TextView) page.findViewById(R.id.txtLogTime2)).getText());
        View decor = main.getWindow().getDecorView();
        // The decor view has been laid out by setup, so the bitmap takes the window's size.
        // ARGB_8888 keeps full colour for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
