/*
 * Runs MainActivity under Robolectric against a fresh local relay board from the Board rule in
 * each test. Each test compares the screen with the board's real relay state or with the requests
 * the board received. Most tests save settings, build the activity, then poll with Board.await,
 * which idles the main looper until a reply is shown. Timer tests move the looper clock with
 * idleFor or step it task by task. Pages are read from the static MainActivity.views. Static
 * fields such as LoadComing, conta and StartR1runClock outlive an activity, so tests reset them by
 * hand where a count or a trigger must start clean.
 */
package com.garmefen.plc2relayonoff;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmefen.plc2relayonoff.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import relayboard.RelayBoard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android classes and the main looper that the helpers idle.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Board board = new Board();
    /**
     * The application context that Board.save and Util.saveData write settings into.
     */
    private Context context = RuntimeEnvironment.getApplication();

    /** Saves settings (manual refresh) that point at the board, then starts the app and waits for the status. */
    private MainActivity start(Object... keyValues) throws Exception {
        // Refresh rate "0" starts no auto refresh. Extra key/value pairs override the controller
        // defaults that Board.save writes.
        board.save(context, "0", "secret", keyValues);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Relay 2's name only appears once a status reply has been shown, so this marks the first
        // read as done.
        Board.await(() -> text(R.id.txtNameRelayR2).length() > 0);
        return main;
    }

    private static String text(int id) {
        return text(0, id);
    }

    private static String text(int page, int id) {
        // Page numbers follow the saved order of the controllers. views is static, so after a
        // second start it holds the newest activity's pages.
        return ((TextView) MainActivity.views.get(page).findViewById(id)).getText().toString();
    }

    private static String shown(int id) {
        return shown(0, id);
    }

    private static String shown(int page, int id) {
        return Board.shown((ImageView) MainActivity.views.get(page).findViewById(id));
    }

    private static void click(int id) {
        // Clicks always go to the first controller's page, whichever page the pager shows.
        MainActivity.views.get(0).findViewById(id).performClick();
    }

    @Test
    public void startShowsThePageRefreshButtonDrawerMenuAndTheChangelogOnANewVersionOnly() throws Exception {
        MainActivity main = start();
        assertEquals(1, MainActivity.vp.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.but_main).getVisibility());
        assertEquals(10, ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().size());

        // The changelog dialog appears on this first start, and tapping its layout closes it.
        Dialog changelog = ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        changelog.findViewById(R.id.mainLayout).performClick();
        assertFalse(changelog.isShowing());
        // A second start with the same stored version shows no new dialog, so the latest dialog is
        // still the closed one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(changelog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void startImportsThePreviousVersionsDatabaseAndDeletesIt() throws Exception {
        // Created without the helper, the file keeps schema version 0, so DatabaseDatiWbs.onCreate
        // still runs on it and IF NOT EXISTS keeps this table and its row.
        SQLiteDatabase old = context.openOrCreateDatabase(DatabaseDatiWbs.DB_NAME, 0, null);  // user_version 0
        old.execSQL("CREATE TABLE datiwbs (_ID INTEGER PRIMARY KEY, URL TEXT, PORT TEXT, USER TEXT, PASSWORD TEXT, "
                + "NOTE TEXT, TRelay1 INTEGER, Timer1 INTEGER, TRelay2 INTEGER, Timer2 INTEGER)");
        // The row holds a host with no scheme, a text port, user, password and an empty note. It
        // sets TRelay1/Timer1 to 0/0 and TRelay2/Timer2 to 1/800.
        old.execSQL("INSERT INTO datiwbs VALUES (1, '127.0.0.1', ?, 'admin', 'secret', '', 0, 0, 1, 800)",
                new Object[]{"" + board.board.port()});
        old.close();

        Robolectric.buildActivity(MainActivity.class).setup();
        Board.await(() -> text(R.id.txtNameRelayR1).equals("Pump"));
        // After the import the auto refresh is on, although no refresh rate was saved.
        assertTrue(MainActivity.RefrshActive);
        assertFalse(context.getDatabasePath(DatabaseDatiWbs.DB_NAME).exists());
        // Changes relay 2 outside the app, so only a refresh can show it.
        board.send("/FF0201");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));  // two ticks: the auto refresh reads on every other one
        // The _t drawable marks the button that matches a relay's state, here relay 2's on button
        // once it reads on.
        Board.await(() -> shown(R.id.btn_pulR2on).equals("switch_on_t_expert"));

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(board.url(), ((EditText) settings.get().findViewById(R.id.cedit_ip)).getText().toString());
        assertEquals("secret", ((EditText) settings.get().findViewById(R.id.cdefault_pw)).getText().toString());
        settings.pause();
        // The imported ip joins an http scheme, the old host and the old port.
        JSONObject imported = new JSONObject(Util.getData(context, "settings", "")).getJSONArray("controllers").getJSONObject(0);
        assertEquals(board.url(), imported.getString("ip"));
        assertEquals("admin", imported.getString("user"));
        assertEquals("secret", imported.getString("password"));
        // Old columns become string keys: TRelay2 1 stays "1", and Timer2 800 becomes TRelayms2
        // "800".
        assertEquals("1", imported.getString("TRelay2"));
        assertEquals("800", imported.getString("TRelayms2"));
    }

    @Test
    public void statusShowsTheBoardsNamesAndStatesOrTheCustomLabels() throws Exception {
        // Relay 1 is on and relay 2 is left off before the first read.
        board.send("/FF0101");
        start();
        assertEquals("Pump", text(R.id.txtNameRelayR1));
        assertEquals("Light", text(R.id.txtNameRelayR2));
        // The _t drawables light the button that matches each relay, and relay 2 uses the _expert
        // set. So relay 1 on lights its on button, and relay 2 off lights its off button.
        assertEquals("switch_on_t", shown(R.id.btn_pulR1on));
        assertEquals("switch_off_t", shown(R.id.btn_pulR1off));
        assertEquals("switch_on_expert", shown(R.id.btn_pulR2on));
        assertEquals("switch_t_expert", shown(R.id.btn_pulR2off));

        // A second start in the same test replaces the static pages. LabelClassicMode "1" swaps
        // the board's names for the saved labels.
        start("LabelClassicMode", "1", "LabelR1", "Garden", "LabelR2", "Door");
        assertEquals("Garden", text(R.id.txtNameRelayR1));
        assertEquals("Door", text(R.id.txtNameRelayR2));
    }

    @Test
    public void aWrongPasswordShowsTheBoardsError() throws Exception {
        // A wrong password gets a 401 from the board. The error is shown in a toast, and the relay
        // names stay empty.
        board.save(context, "0", "wrong");
        Robolectric.buildActivity(MainActivity.class).setup();
        Board.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Error: 401 Unauthorized"));
        assertEquals("", text(R.id.txtNameRelayR1));
    }

    @Test
    public void refreshButtonReadsTheBoardAgainAndKeepsOneAutoRefreshThatEndsWithTheScreen() throws Exception {
        MainActivity main = start();
        board.send("/FF0201");
        // The refresh button reads the board again even without the auto refresh.
        main.findViewById(R.id.but_main).performClick();
        Board.await(() -> shown(R.id.btn_pulR2on).equals("switch_on_t_expert"));

        // Refresh rate "1" makes the next activity auto refresh.
        board.save(context, "1", "secret");
        ActivityController<MainActivity> auto = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking refresh on an activity that already auto refreshes must leave one timer
        // running. A count of 2 in 4 s, one read every two 1 s ticks, shows that it does.
        auto.get().findViewById(R.id.but_main).performClick();
        // Both are static, so they are reset here to keep earlier activities in this test out of
        // the count.
        MainActivity.LoadComing = false;
        MainActivity.conta = 0;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, MainActivity.conta);  // one 1 s timer reads the board on every other tick
        // Destroying the activity must stop its timer, so four more seconds leave the count at 2.
        auto.destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, MainActivity.conta);
    }

    @Test
    public void clockTimersSwitchRelay1OnAndOffOnTheAutoRefresh() throws Exception {
        // With fewer than 10 s left in the minute, the test waits into the next minute, so the
        // saved hour and minute still match when the timer checks.
        if (Calendar.getInstance().get(Calendar.SECOND) > 50) Thread.sleep(10000);
        Calendar now = Calendar.getInstance();
        String hour = "" + now.get(Calendar.HOUR_OF_DAY);
        String minute = "" + now.get(Calendar.MINUTE);
        // This static field survives between tests, so it is cleared before the start time is
        // saved.
        MainActivity.StartR1runClock = false;
        // TRStart1 "1" enables a relay 1 start time at this hour and minute, saved as plain
        // numbers such as "9" and "5".
        board.save(context, "1", "secret", "TRStart1", "1", "TRStartHH1", hour, "TRStartMM1", minute);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time give the 1 s auto refresh the tick on which it reads the
        // board.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Board.await(() -> board.board.relay(1) == 1 && shown(R.id.btn_pulR1on).equals("switch_on_t"));
        assertEquals(main.getString(R.string.rele_on), text(R.id.txtLogTime1));

        // This save sets TRStart1 back to "0", since Board.save starts every controller key at
        // "0". Only the end time is active, and the refresh click applies it.
        board.save(context, "1", "secret", "TREnd1", "1", "TREndHH1", hour, "TREndMM1", minute);
        main.findViewById(R.id.but_main).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Board.await(() -> board.board.relay(1) == 0);
        assertEquals(main.getString(R.string.rele_off), text(R.id.txtLogTime1));
    }

    @Test
    public void relay1ButtonsSwitchItInDirectAndClassicMode() throws Exception {
        // ModeUsed "1" is direct mode: each button sets its own relay state.
        start("ModeUsed", "1");
        click(R.id.btn_pulR1on);
        Board.await(() -> board.board.relay(1) == 1 && shown(R.id.btn_pulR1on).equals("switch_on_t"));
        click(R.id.btn_pulR1off);
        Board.await(() -> board.board.relay(1) == 0 && shown(R.id.btn_pulR1off).equals("switch_t"));

        // In classic mode the buttons toggle. From relay 1 at 0, the off button switches it on,
        // and the on button then switches it back off.
        start("ModeUsed", "0");
        click(R.id.btn_pulR1off);
        Board.await(() -> board.board.relay(1) == 1);
        click(R.id.btn_pulR1on);
        Board.await(() -> board.board.relay(1) == 0);
    }

    @Test
    public void pulseTimerShowsTheElapsedTimeAndSwitchesRelay1Off() throws Exception {
        // TRelay1 "1" with TRelayms1 "500" turns the on button into a 500 ms pulse.
        start("ModeUsed", "1", "TRelay1", "1", "TRelayms1", "500");
        click(R.id.btn_pulR1on);
        ShadowLooper looper = shadowOf(getMainLooper());
        // Runs one looper task at a time until the on request lands, because idling the looper
        // fully could keep running the pulse timer.
        long end = System.currentTimeMillis() + 10000;
        while (board.board.relay(1) == 0 && System.currentTimeMillis() < end) {
            looper.runOneTask();
            Thread.sleep(1);
        }
        assertEquals(1, board.board.relay(1));
        while ((board.board.relay(1) == 1 || !shown(R.id.btn_pulR1off).equals("switch_t")) && System.currentTimeMillis() < end) {
            looper.runOneTask();
            // Each step moves the clock by 100 ms, so the pulse ends after about five steps. The
            // log must then read 0:00: followed by 500 to 999.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(1);
        }
        assertEquals(0, board.board.relay(1));
        assertEquals("switch_t", shown(R.id.btn_pulR1off));
        assertTrue(text(R.id.txtLogTime1), text(R.id.txtLogTime1).matches("0:00:[5-9]\\d\\d"));
    }

    @Test
    public void onAgainDuringAPulseSwitchesTheRelayOff() throws Exception {
        // 60 s pulses on both relays outlast the test, so only the second clicks can end them
        // early.
        start("ModeUsed", "1", "TRelay1", "1", "TRelayms1", "60000", "TRelay2", "1", "TRelayms2", "60000");
        click(R.id.btn_pulR1on);
        // A second on-click during a running pulse must switch that relay off, sending /FF0100 for
        // relay 1 and /FF0200 for relay 2.
        click(R.id.btn_pulR1on);
        click(R.id.btn_pulR2on);
        click(R.id.btn_pulR2on);
        List<String> off = Arrays.asList("/FF0100", "/FF0200");
        long end = System.currentTimeMillis() + 10000;  // not Board.await: idling would run the pulse timers forever
        while (!board.board.requests().containsAll(off) && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(board.board.requests().toString(), board.board.requests().containsAll(off));
    }

    @Test
    public void relay2ButtonsSwitchItInDirectAndClassicMode() throws Exception {
        start("ModeUsed", "1");
        click(R.id.btn_pulR2on);
        Board.await(() -> board.board.relay(2) == 1 && shown(R.id.btn_pulR2on).equals("switch_on_t_expert"));
        click(R.id.btn_pulR2off);
        Board.await(() -> board.board.relay(2) == 0 && shown(R.id.btn_pulR2off).equals("switch_t_expert"));

        // In classic mode relay 2's off button toggles relay 2 on, and relay 1 stays at 0.
        start("ModeUsed", "0");
        click(R.id.btn_pulR2off);
        Board.await(() -> board.board.relay(2) == 1);
        assertEquals(0, board.board.relay(1));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLinks() throws Exception {
        MainActivity main = start();
        // Closes the first-start changelog, so the latest dialog later on is the one opened from
        // the menu.
        ShadowDialog.getLatestDialog().dismiss();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        ShadowActivity activity = shadowOf(main);

        menu.performIdentifierAction(R.id.nav_item_settings, 0);
        ShadowActivity.IntentForResult settings = activity.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        View page = MainActivity.views.get(0);
        // The stored background (Sfondo) changes to energy_control before the settings result
        // arrives.
        Util.saveData(context, "settings", board.save(context, "0", "secret").put("Sfondo", "energy_control").toString());
        // Even a cancelled result makes the activity rebuild its pages from the stored settings,
        // so page 0 is a new view with the new background.
        activity.receiveResult(settings.intent, MainActivity.RESULT_CANCELED, null);
        assertNotSame(page, MainActivity.views.get(0));
        assertEquals(R.drawable.energy_control,
                shadowOf(MainActivity.views.get(0).findViewById(R.id.Main01).getBackground()).getCreatedFromResId());

        menu.performIdentifierAction(R.id.nav_item_share, 0);
        Intent share = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.garmefen.plc2relayonoff"));
        menu.performIdentifierAction(R.id.nav_item_BlogSite, 0);
        assertEquals("http://relayblog.example/", activity.getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.nav_item_MagicMud, 0);
        assertEquals("http://sigma-shop.com/", activity.getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.nav_item_sendFeedback, 0);
        // Feedback goes through a chooser. The mail intent is its EXTRA_INTENT, and the mail's
        // subject carries the app name and version.
        Intent mail = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback  PLC2 Relay On Off 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        menu.performIdentifierAction(R.id.nav_item_donate, 0);
        assertEquals("www.paypal.com", activity.getNextStartedActivity().getData().getHost());

        menu.performIdentifierAction(R.id.nav_item_about, 0);
        Intent about = activity.getNextStartedActivity();
        // The about screen is built from the intent the drawer started, and its text has the name
        // and the version on two lines.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("PLC2 Relay On Off\nVersion 1.0",
                ((TextView) aboutActivity.findViewById(R.id.txtAboutVersion)).getText().toString());

        menu.performIdentifierAction(R.id.nav_item_changelog, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Exit finishes the activity straight away, with no confirmation dialog.
        menu.performIdentifierAction(R.id.nav_item_exit, 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        MainActivity main = start();
        // Back only opens a confirmation. The activity finishes once the positive button is
        // clicked and the looper runs.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void twoControllersGetAPageEachWithTheirBoardButtonsOfTheFirstAndDotsThatFollowThePage() throws Exception {
        // A second board on its own free port. The test stops it itself, because the rule only
        // manages the first.
        RelayBoard second = new RelayBoard(0, "admin", "secret", "Fan", "Heater");
        JSONObject settings = board.save(context, "0", "secret");  // classic mode
        JSONArray controllers = settings.getJSONArray("controllers");
        // The second controller is a copy of the first with the second board's address and
        // ModeUsed "1". Page 0 is classic and page 1 direct.
        controllers.put(new JSONObject(controllers.getJSONObject(0).toString())
                .put("ip", "http://127.0.0.1:" + second.port()).put("ModeUsed", "1"));
        Util.saveData(context, "settings", settings.toString());
        // Relay 1 of the first board is on, and the second board's relays are left as they start.
        board.send("/FF0101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, MainActivity.vp.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot2).getVisibility());
        Board.await(() -> text(0, R.id.txtNameRelayR1).equals("Pump") && text(1, R.id.txtNameRelayR1).equals("Fan"));
        assertEquals("switch_on_t", shown(0, R.id.btn_pulR1on));
        // Page 0's on button is lit because the first board's relay 1 is on. Page 1's relay 1 is
        // off, so its on button is plain.
        assertEquals("switch_on", shown(1, R.id.btn_pulR1on));

        click(R.id.btn_pulR1on);  // toggles relay 1 of the first board
        Board.await(() -> board.board.relay(1) == 0);
        second.stop();

        // Moving the pager to page 1 fills the second dot and empties the first.
        MainActivity.vp.setCurrentItem(1);
        assertEquals("dot_empty", Board.shown((ImageView) main.findViewById(R.id.dot1)));
        assertEquals("dot_full", Board.shown((ImageView) main.findViewById(R.id.dot2)));
    }
}
