package com.garmefen.plc2relayonoff;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.garmefen.plc2relayonoff.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import relayboard.RelayBoard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// the relay board stand-in on a free loopback port for each test, and settings that point the app at it
class Board extends ExternalResource {
    /**
     * Every controller key the app reads is present. These start at "0" and TEXT_KEYS start empty;
     * save's key/value pairs overwrite them.
     */
    static final String[] CONTROLLER_KEYS = {"TRelay1", "TRelayms1", "TRelay2", "TRelayms2",
            "TRStart1", "TRStartHH1", "TRStartMM1", "TREnd1", "TREndHH1", "TREndMM1",
            "TRStart2", "TRStartHH2", "TRStartMM2", "TREnd2", "TREndHH2", "TREndMM2", "ModeUsed", "LabelClassicMode",
            "UseImageR1OnNull", "UseImageR1On", "UseImageR1OffNull", "UseImageR1Off",
            "UseImageR2OnNull", "UseImageR2On", "UseImageR2OffNull", "UseImageR2Off"};
    static final String[] TEXT_KEYS = {"LabelR1", "LabelR2", "pathImageR1OnNull", "pathImageR1On",
            "pathImageR1OffNull", "pathImageR1Off", "pathImageR2OnNull", "pathImageR2On",
            "pathImageR2OffNull", "pathImageR2Off"};

    RelayBoard board;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the board take a free port, which port() reports. The user and password must
        // match send and the tests.
        board = new RelayBoard(0, "admin", "secret", "Pump", "Light");
    }

    @Override
    protected void after() {
        board.stop();
    }

    String url() {
        return "http://127.0.0.1:" + board.port();
    }

    /** Saves the settings a user who filled in Settings would have: this board, then key/value pairs. */
    JSONObject save(Context context, String refreshRate, String password, Object... keyValues) throws Exception {
        JSONObject controller = new JSONObject();
        for (String key : CONTROLLER_KEYS) controller.put(key, "0");
        for (String key : TEXT_KEYS) controller.put(key, "");
        controller.put("ip", url()).put("visual_ip", url().substring(7)).put("user", "admin").put("password", password);
        // Pairs go key, then value. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) controller.put((String) keyValues[i], keyValues[i + 1]);
        JSONObject settings = new JSONObject().put("refresh_rate", refreshRate).put("Sfondo", "Standard")
                .put("controllers", new JSONArray().put(controller));
        // Saved as one JSON string under "settings", the key the tests read back with
        // Util.getData.
        Util.saveData(context, "settings", settings.toString());
        return settings;
    }

    /** Sends a command to the board as another client would, e.g. "/FF0101". */
    void send(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes()));
        // Opening the response stream sends the request. HttpURLConnection throws here on a status
        // of 400 or above, so a refused command fails the test.
        connection.getInputStream().close();
    }

    /** The drawable resource an image view shows, or "bitmap" for an image set from a file. */
    static String shown(ImageView view) {
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        // getCreatedFromResId is not above 0 for a drawable made from a bitmap rather than a
        // resource.
        return id > 0 ? view.getResources().getResourceEntryName(id) : "bitmap";
    }

    /** Runs the main looper (where the HTTP callbacks land) until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Limited to 10 s of real time, since the HTTP replies come from another thread and fake
        // looper time alone won't bring them.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs only the work due now without moving the fake clock, so timers are not
            // fired early.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more, so a timeout fails the test instead of returning quietly.
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }
}
