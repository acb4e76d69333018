/*
 * Drives the settings screen under Robolectric against the board rule, whose url() is stored as
 * the controller address. Each test saves settings, opens the activity, works its widgets, then
 * pauses it so the form is written back as JSON under the "settings" key. It then checks that
 * JSON, the refresh alarm, and how MainActivity and FileExplore use the saved values. The helpers
 * share the controller and settings fields, so open (or an explicit build) must run before text,
 * checked, click, wheel or leave.
 */
package com.garmefen.plc2relayonoff;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.garmefen.plc2relayonoff.library.AbstractWheel;
import com.garmefen.plc2relayonoff.utils.BcastReceiver;
import com.garmefen.plc2relayonoff.utils.Util;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics let Bitmap.compress and decoding produce real pixel data, which the image test
 * checks by width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    /**
     * A new rule instance is made for each test, so every test talks to its own board.
     */
    @Rule
    public Board board = new Board();
    private Context context = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;

    /** Saves settings (auto refresh every 5 s) that point at the board, then opens the settings screen. */
    private void open(Object... keyValues) throws Exception {
        // keyValues alternate key and value for the first controller entry, e.g. ("TRelayms1",
        // "700") shows 700 in relay 1's pulse field and is read back from controllers[0].
        board.save(context, "5", "secret", keyValues);
        // setup() runs create, start and resume, so the form is already filled from the saved
        // settings when open returns.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
    }

    private JSONObject leave() throws Exception {
        // Pausing writes the form back; the empty default would make the JSONObject constructor
        // throw if nothing had been saved.
        controller.pause();
        return new JSONObject(Util.getData(context, "settings", ""));
    }

    private String text(int id) {
        return ((EditText) settings.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CompoundButton) settings.findViewById(id)).isChecked();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
        // Click handlers may post work or dialogs to the main looper, and idling runs them before
        // the test asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks the button that shows the text, through its android:onClick binding. */
    private void clickButton(String text) {
        // findViewsWithText matches any text containing the string, ignoring case, so every such
        // Button is clicked; unlike click, this does not idle the looper.
        ArrayList<View> found = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) view.performClick();
        }
    }

    private AbstractWheel wheel() {
        return (AbstractWheel) settings.findViewById(R.id.wheel_auto_refresh);
    }

    @Test
    public void formShowsTheSavedSettingsAndLeavingSavesThemAndSetsTheRefreshAlarm() throws Exception {
        open("TRelay1", "1", "TRelayms1", "700", "ModeUsed", "1", "LabelR1", "Garden");
        assertEquals(board.url(), text(R.id.cedit_ip));
        assertEquals("secret", text(R.id.cdefault_pw));
        assertTrue(checked(R.id.default_TRelay_Signal1));
        assertEquals("700", text(R.id.default_TRelay_ms1));
        assertTrue(checked(R.id.cbActivate2C));
        assertFalse(checked(R.id.cbActivate2W));
        assertEquals("Garden", text(R.id.LabelR1));
        // A saved rate of 5 s shows as wheel item 1.
        assertEquals(1, wheel().getCurrentItem());

        ((EditText) settings.findViewById(R.id.cdefault_user)).setText("operator");
        JSONObject saved = leave();
        assertEquals(5, saved.getInt("refresh_rate"));
        JSONObject ctrl = saved.getJSONArray("controllers").getJSONObject(0);
        assertEquals("operator", ctrl.getString("user"));
        assertEquals(board.url(), ctrl.getString("ip"));
        assertEquals("700", ctrl.getString("TRelayms1"));
        assertEquals("1", ctrl.getString("ModeUsed"));

        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Pausing schedules the refresh alarm refresh_rate seconds ahead: 5 s gives a trigger near
        // now + 5000 ms, and the 2000 ms slack covers time spent in the test.
        long inFive = System.currentTimeMillis() + 5000;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inFive) < 2000);
        // Cancelling first empties the schedule, so any alarm found after firing must have been
        // set by the broadcast receiver.
        context.getSystemService(AlarmManager.class).cancel(alarm.operation);
        // Firing the pending intent by hand delivers the refresh broadcast, whose action must
        // match BcastReceiver's BROADCAST_ACTION.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(new BcastReceiver().BROADCAST_ACTION, broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(1, alarms.getScheduledAlarms().size());  // the receiver set the next one
    }

    @Test
    public void formShowsDefaultsWithoutSavedSettings() throws Exception {
        // Built without open, so the activity finds no stored settings and has to fall back to its
        // defaults.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
        assertEquals("admin", text(R.id.cdefault_user));
        assertEquals("0", text(R.id.default_TRelay_ms1));
        assertFalse(checked(R.id.default_TRelay_Signal1));
        assertEquals(0, wheel().getCurrentItem());
    }

    @Test
    public void refreshWheelStepsStopsAtItsEndsAndADragSwitchesToAutoRefresh() throws Exception {
        open();
        // Manual refresh is chosen first so the later drag can be seen switching the mode back to
        // auto.
        click(R.id.manual_refresh);
        // Starting from item 1, the second "<" click is already at 0 and must not wrap around.
        clickButton("<");
        clickButton("<");
        assertEquals(0, wheel().getCurrentItem());
        // Six clicks from 0 overshoot the last item by two, so the index must clamp at 4.
        for (int i = 0; i < 6; i++) clickButton(">");
        assertEquals(4, wheel().getCurrentItem());

        // The wheel's own height is used as the drag step: moving the pointer down by twice that
        // from item 4 is expected to land on item 2.
        int itemHeight = wheel().getHeight();
        assertTrue(itemHeight > 0);
        // Down, move and up events with increasing times form one drag gesture, and the up event
        // lets the wheel settle on an item.
        wheel().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100 + 2 * itemHeight, 0));
        wheel().dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100 + 2 * itemHeight, 0));
        assertEquals(2, wheel().getCurrentItem());
        assertTrue(checked(R.id.auto_refresh));
        // Item 2 is saved as a 10 s rate.
        assertEquals(10, leave().getInt("refresh_rate"));
    }

    @Test
    public void manualRefreshSavesRate0AndCancelsTheAlarm() throws Exception {
        open();
        click(R.id.manual_refresh);
        // Rate 0 stands for manual refresh, and pausing with it must leave no refresh alarm
        // scheduled.
        assertEquals("0", leave().getString("refresh_rate"));
        assertNull(shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void checkboxesKeepPulseAndClockTimersAndTheModesApart() throws Exception {
        // Relay 1 starts with both its clock timers, start and end, ticked.
        open("TRStart1", "1", "TREnd1", "1");
        // Ticking pulse mode must clear both clock timers of the same relay and open a dialog.
        click(R.id.default_TRelay_Signal1);
        assertFalse(checked(R.id.TimerStartRelay1));
        assertFalse(checked(R.id.TimerEndRelay1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Manual refresh is set before ticking the end timer so the timer can be seen forcing auto
        // refresh. Ticking the timer also clears the pulse box again, and the wheel stays at item
        // 0.
        click(R.id.manual_refresh);
        click(R.id.TimerEndRelay1);
        assertFalse(checked(R.id.default_TRelay_Signal1));
        assertTrue(checked(R.id.auto_refresh));
        assertEquals(0, wheel().getCurrentItem());

        // The 2C and 2W mode boxes exclude each other, and choosing 2C saves ModeUsed as "1".
        click(R.id.cbActivate2C);
        assertFalse(checked(R.id.cbActivate2W));
        // The relay 1 start button opens a TimePickerDialog; confirming 7:45 must store hour and
        // minute as separate strings without zero padding.
        click(R.id.btnStartRelay1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        JSONObject saved = leave();
        // Wheel item 0 is saved as a rate of 1.
        assertEquals(1, saved.getInt("refresh_rate"));
        JSONObject ctrl = saved.getJSONArray("controllers").getJSONObject(0);
        assertEquals("0", ctrl.getString("TRelay1"));
        assertEquals("1", ctrl.getString("TREnd1"));
        assertEquals("1", ctrl.getString("ModeUsed"));
        assertEquals("7", ctrl.getString("TRStartHH1"));
        assertEquals("45", ctrl.getString("TRStartMM1"));
    }

    @Test
    public void aPickedImageIsSavedAndShownOnTheMainScreen() throws Exception {
        open();
        // The image button starts FileExplore for a result, and the chosen path comes back in the
        // "some_key" extra.
        click(R.id.btnImageR1On);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FileExplore.class.getName(), pick.intent.getComponent().getClassName());
        File image = new File(context.getFilesDir(), "lamp.png");
        // Writes a real 7 by 5 PNG into the app's files directory so the main screen can later
        // decode it and its width can be checked.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick.intent, SettingsActivity.RESULT_OK,
                new Intent().putExtra("some_key", image.getPath()));
        // Ticking the use-image box saves UseImageR1On as "1" next to the picked path.
        click(R.id.cbUseImageR1On);
        JSONObject ctrl = leave().getJSONArray("controllers").getJSONObject(0);
        assertEquals(image.getPath(), ctrl.getString("pathImageR1On"));
        assertEquals("1", ctrl.getString("UseImageR1On"));

        // Sends the direct-mode request that switches relay 1 on, before MainActivity starts and
        // reads the board.
        board.send("/FF0101");
        Robolectric.buildActivity(MainActivity.class).setup();
        ImageView on = (ImageView) MainActivity.views.get(0).findViewById(R.id.btn_pulR1on);
        // The image appears asynchronously, so the test waits until Board.shown reports a bitmap
        // on the relay 1 on button, then checks that it is the 7-pixel-wide picked image.
        Board.await(() -> Board.shown(on).equals("bitmap"));
        assertEquals(7, ((BitmapDrawable) on.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void fileExploreBrowsesIntoAFolderAndReturnsThePickedFile() throws Exception {
        // The list entries are plain strings with a trailing slash on folders, so the test builds
        // pics/lamp.png here and clicks "pics/" to enter it, then "lamp.png".
        File folder = new File(Environment.getExternalStorageDirectory(), "pics");
        folder.mkdirs();
        File picked = new File(folder, "lamp.png");
        picked.createNewFile();
        FileExplore explore = Robolectric.buildActivity(FileExplore.class).setup().get();
        // The activity's list has no id and is found as the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) explore.findViewById(android.R.id.content)).getChildAt(0);
        // After "pics/" is clicked the list holds that folder's entries, so the inner search
        // starts again for "lamp.png"; a name that is not found is skipped silently, and the
        // asserts then fail.
        for (String name : new String[]{"pics/", "lamp.png"}) {
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(list.getItemAtPosition(i))) {
                    list.performItemClick(null, i, i);
                    break;
                }
            }
        }
        // Picking a file finishes the activity with RESULT_OK and puts the absolute path in
        // "some_key", the extra SettingsActivity reads.
        assertTrue(explore.isFinishing());
        assertEquals(FileExplore.RESULT_OK, shadowOf(explore).getResultCode());
        assertEquals(picked.getAbsolutePath(), shadowOf(explore).getResultIntent().getStringExtra("some_key"));
    }

    @Test
    public void theChosenBackgroundIsSavedAndUsedByTheMainScreen() throws Exception {
        open();
        ((Spinner) settings.findViewById(R.id.spinnerRegRes)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        // Spinner item 1 is energy_control; the preview image and the saved Sfondo key both use
        // that name.
        assertEquals("energy_control", Board.shown((ImageView) settings.findViewById(R.id.imgTestSfondo)));
        assertEquals("energy_control", leave().getString("Sfondo"));

        // MainActivity turns the saved name into the drawable resource behind the Main01 view of
        // its first page.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(R.drawable.energy_control,
                shadowOf(MainActivity.views.get(0).findViewById(R.id.Main01).getBackground()).getCreatedFromResId());
    }

    @Test
    public void buyAboutAndBackButtons() throws Exception {
        open();
        // Each button is checked through the next started activity in order, so the Buy intent
        // must be taken off the queue before About's.
        clickButton("Buy");
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("http://shop.example/"));

        clickButton("About");
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(context.getDatabasePath(DatabaseDatiWbs.DB_NAME).exists());  // that Settings would import next time

        // Back finishes the settings screen instead of starting another activity.
        clickButton("Back");
        assertTrue(settings.isFinishing());
    }
}
