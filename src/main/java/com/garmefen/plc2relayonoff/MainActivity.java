/*
 * Main screen of a remote relay switch: it reads stored JSON settings, draws one pager page per
 * configured controller, polls each controller's status over HTTP and sends relay commands.
 * loadSettings fills the parallel arrays urlz, userz and passwordz plus shared fields for pulse
 * timers, clock schedules, command mode, labels and button images. initViews inflates the pages
 * and initDots the page indicators. fetchData requests status.xml from every controller, converts
 * the XML to JSON and redraws names and button images. A UITimer runs RefreshAutomatico every
 * refresh_rate seconds; button handlers, timer runnables and clock schedules build their commands
 * against urlz[0]. onCreate must run the legacy migration, then loadSettings, initViews and
 * initDots, in that order.
 */
package com.garmefen.plc2relayonoff;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garmefen.plc2relayonoff.utils.Util;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

	Context ctx;

	private DrawerLayout drawerLayout;

	private Toolbar toolbar;

	private NavigationView navigationView;

	private ViewPagerAdapter vpAdapter;
	/**
	 * Resource ids of the indicator dots for the pages actually built; initViews rebuilds this
	 * with addElement and onPageSelected indexes it by page position.
	 */
	private int[] ids = {};
	/**
	 * All five indicator dots in the layout; initDots collapses every one after the first before
	 * showing the dots named in ids.
	 */
	private int[] idsAll = {
			R.id.dotAll1,
			R.id.dotAll2,
			R.id.dotAll3,
			R.id.dotAll4,
			R.id.dotAll5
	};
	/**
	 * Assigned by initViews, so onCreate can only call setCurrentItem after initViews has run.
	 */
	static ViewPager vp;

	private ImageView[] dots;
	private ImageView[] dotsAll;

	/**
	 * Pages built by initViews; index i matches controller i in urlz and the per-page view arrays
	 * below.
	 */
	static List<View> views;

	/**
	 * Page shown at start-up; initViews resets it to 0.
	 */
	int StartPage = 0;


	private InterstitialAd mInterstitialAd;

	/**
	 * refresh_rate is the auto-refresh period in seconds, with 0 turning the timer off; MaxControl
	 * is the controller count from settings and decides how many pages initViews builds.
	 */
	private int refresh_rate, MaxControl;

	private boolean isInit = false;

	/**
	 * temp_list is recreated on every fetchData; once every controller has answered, list is
	 * cleared and refilled from it, keyed by position.
	 */
	private ArrayList<JSONObject> temp_list;
	private HashMap<Integer, JSONObject> list;

	/**
	 * Parallel per-controller arrays: index i holds the address, user and password of controller
	 * i. They stay empty until loadSettings finds a controllers array, and fetchData fills a
	 * one-entry default if they are still empty.
	 */
	private String[] urlz = {};
	private String[] userz = {};
	private String[] passwordz = {};


	//-------------------------------------------------------------------------------------------
	public int h = 0;

	/**
	 * Pulse lengths in milliseconds for relays 1 and 2, compared against the elapsed time in
	 * ClickTimerR1 and ClickTimerR2.
	 */
	int MyTimer1 = 0;
	int MyTimer2 = 0;

	/**
	 * True when the settings give TRelay1 or TRelay2 above 0; then a press on an on button starts
	 * a timed pulse instead of only sending the on command.
	 */
	boolean ReleConTimerR1 = false;
	boolean ReleConTimerR2 = false;
	/**
	 * True while the matching ClickTimer runnable is scheduled; the off handlers check it to
	 * decide between a plain off and cancelling the pulse.
	 */
	boolean RunReleTimerR1 = false;
	boolean RunReleTimerR2 = false;
	/**
	 * SystemClock.uptimeMillis() at the moment the pulse began; the timer runnables subtract it to
	 * get the elapsed time.
	 */
	private long startTimeR1 = 0;
	private long startTimeR2 = 0;

	/**
	 * Created on the main thread, so the pulse runnables posted to them run on the UI thread and
	 * can update views directly.
	 */
	private Handler customHandlerClickTimerR1 = new Handler();
	private Handler customHandlerClickTimerR2 = new Handler();

	/**
	 * Elapsed pulse time for each relay: timeInMilliseconds is measured from startTime and
	 * updatedTime adds timeSwapBuff to it before formatting.
	 */
	long timeInMillisecondsR1 = 0L;
	long timeInMillisecondsR2 = 0L;
	long timeSwapBuffR1 = 0L;
	long timeSwapBuffR2 = 0L;
	long updatedTimeR1 = 0L;
	long updatedTimeR2 = 0L;

	/**
	 * Above 0, commands use the FF-style path after the address; at 0 they use the relays.cgi
	 * query form.
	 */
	private int ModeUsed=0;

	/**
	 * Used as relay names when TLabelClassic is above 0; otherwise fetchData shows the r1Name and
	 * r2Name values the controller reports.
	 */
	private String LabelR1="";
	private String LabelR2="";
	private int TLabelClassic=0;

	/**
	 * Flags above 0 make the buttons draw the matching decoded bitmap instead of a built-in
	 * drawable. In fetchData the plain On and Off images mark the button that matches the relay's
	 * reported state, and the Null variants mark the other button.
	 */
	int UseImageR1OnNull=0;
	int UseImageR1On=0;
	int UseImageR1OffNull=0;
	int UseImageR1Off=0;

	/**
	 * File paths from settings; loadSettings decodes them into the bmpImage fields below.
	 */
	private String pathImageR1OnNull="";
	private String pathImageR1On="";
	private String pathImageR1OffNull="";
	private String pathImageR1Off="";

	int UseImageR2OnNull=0;
	int UseImageR2On=0;
	int UseImageR2OffNull=0;
	int UseImageR2Off=0;

	private String pathImageR2OnNull="";
	private String pathImageR2On="";
	private String pathImageR2OffNull="";
	private String pathImageR2Off="";

	/**
	 * Buttons of page 0 only, set by initViews; the click handlers and pulse timers draw onto
	 * these, while fetchData looks up each page's own buttons.
	 */
	private ImageView btn_pulR1on;
	private ImageView btn_pulR1off;
	private ImageView btn_pulR2on;
	private ImageView btn_pulR2off;
	/**
	 * Background name from settings: "Standard" selects the built-in background, and any other
	 * value is looked up as a drawable of that name.
	 */
	private String Sfondo = "";

	/**
	 * Decoded from the configured paths in loadSettings; when decoding fails they fall back to the
	 * built-in switch drawables, so they are not left null after a successful load.
	 */
	private Bitmap bmpImageR1OnNull;
	private Bitmap bmpImageR1On;
	private Bitmap bmpImageR1OffNull;
	private Bitmap bmpImageR1Off;

	private Bitmap bmpImageR2OnNull;
	private Bitmap bmpImageR2On;
	private Bitmap bmpImageR2OffNull;
	private Bitmap bmpImageR2Off;
	private Bitmap bmpCoverImage;
	/**
	 * Set from the picked image when a request with code 2334 returns.
	 */
	private File imageFile;

	/**
	 * Handler passed to every UITimer that loadSettings creates, so RefreshAutomatico runs on the
	 * main thread.
	 */
	public Handler uiHandler = new Handler();



	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Asks for both storage permissions when write access is not granted yet, with request code 1;
	 * onCreate calls it only on API 23 and later, where permissions are granted at run time.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					1
			);
		}
	}

	/**
	 * Resolves a string resource from its name at run time; getIdentifier returns 0 for an unknown
	 * name, and getString(0) then throws Resources.NotFoundException.
	 */
	private String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		int resId = getResources().getIdentifier(aString, "string", packageName);
		return getString(resId);
	}

	/**
	 * Shows the changelog layout in a translucent dialog without a title bar; a tap anywhere on
	 * its root layout dismisses it.
	 */
	private void showOverLay() {

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.changelog);

		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.mainLayout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the changelog once per new versionCode. For example, a saved value of 0 on first run
	 * and a versionCode of 5 shows the dialog and stores 5, and the next start finds 5 > 5 false.
	 * If the package lookup fails, the current number stays 0 and the dialog is not shown.
	 */
	private void initWhatsNew() {
		SharedPreferences sharedPref = getSharedPreferences("plc2relayonoff", Activity.MODE_PRIVATE);
		// get saved version number
		int savedVersionNumber = sharedPref.getInt("version_number", 0);

		// get current version number
		int currentVersionNumber = 0;

		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersionNumber = pi.versionCode;
		} catch (Exception e) {

		}

		// check if we need to show dialog to show new changes
		if (currentVersionNumber > savedVersionNumber) {
			showOverLay();
			// save version number
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("version_number", currentVersionNumber);
			// commit writes synchronously, so the new number is stored before the method returns.
			editor.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Locks the screen to portrait; the page layouts and the half-width blocks in initViews
		// are sized for that.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			verifyStoragePermissions(this);
		}


		// Must run before loadSettings so that settings migrated from the legacy database are read
		// on this same start.
		loadOldSettingDB();

		// loadSettings sets MaxControl and Sfondo, which initViews needs; initViews builds views
		// and ids, which initDots needs.
		loadSettings();

		initViews();

		initDots();

		// Applies the app typeface to every view under the first child of the content frame.
		ViewGroup viewGroup = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		Util.setViewGroupTypeface(this, viewGroup);

		// The listener set up in newInterstitialAd shows the ad as soon as it finishes loading.
		mInterstitialAd = newInterstitialAd();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Waits for a layout pass in which the toolbar's but_main view can be found. The listener
		// then removes itself, so the click handler is attached exactly once.
		toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				View but_main = toolbar.findViewById(R.id.but_main);
				if (but_main != null) {
					toolbar.removeOnLayoutChangeListener(this);
					but_main.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Half a turn of the button as visual feedback, then a full settings
							// reload and status fetch.
							ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", v.getRotation() + 180f);
							animator.start();
							onRefreshBtn(v);
						}
					});
				}
			}
		});

		setSupportActionBar(toolbar);

		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override

			public boolean onNavigationItemSelected(MenuItem menuItem) {
				// Inverts the checked state of the tapped item before acting on it.
				if (menuItem.isChecked()) menuItem.setChecked(false);
				else menuItem.setChecked(true);

				drawerLayout.closeDrawers();

				switch (menuItem.getItemId()) {
					case R.id.nav_item_main:
						vp.setCurrentItem(0);
						break;

					case R.id.nav_item_settings:
						// Stops automatic refresh and clock commands while settings are edited;
						// the 1234 result in onActivityResult reloads the settings, and
						// loadSettings turns the timer back on.
						RefrshActive = false;

						if (timerRefresh != null)
							timerRefresh.stop();

						Intent settingsIntent = new Intent(getBaseContext(), SettingsActivity.class);
						startActivityForResult(settingsIntent, 1234);
						overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
						break;

					case R.id.nav_item_share:
						// Shares a plain-text store link through the system chooser.
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.garmefen.plc2relayonoff");
						sendIntent.setType("text/plain");
						startActivity(sendIntent);
						break;

					case R.id.nav_item_BlogSite:
						Intent BlogIntentShop = new Intent(Intent.ACTION_VIEW, Uri.parse("http://relayblog.example/"));
						startActivity(BlogIntentShop);
						break;

					case R.id.nav_item_MagicMud:
						Intent browserIntentShop = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sigma-shop.com/"));
						startActivity(browserIntentShop);

						break;

					case R.id.nav_item_sendFeedback:
						// Stays empty when the package lookup fails, so the subject then ends with
						// the app name and a space.
						String versionName = "";

						try {
							versionName = getApplication().getPackageManager()
									.getPackageInfo(getPackageName(), 0).versionName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@relayapp.example"});
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback  " + getStringResourceByName("app_name") + " " + versionName);
						emailIntent.putExtra(Intent.EXTRA_TEXT, "Testo ...");
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
						break;

					case R.id.nav_item_donate:
						// Opens a donation page in the browser.
						Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=PAYPAL_BUSINESS_ID&lc=IT&item_name=plc2%20webrealycontrol&item_number=plc2webrelay&currency_code=EUR&bn=PP-DonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted"));
						startActivity(browserIntent);
						break;

					case R.id.nav_item_about:
						Intent aboutIntent = new Intent(getBaseContext(), AboutActivity.class);
						startActivity(aboutIntent);
						overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
						break;

					case R.id.nav_item_changelog:
						try {
							showOverLay();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					case R.id.nav_item_exit:
						finish();
						break;

					default:
						break;
				}

				// Returning true marks the item as handled, so the drawer keeps the new checked
				// state.
				return true;
			}
		});

		drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);

		// Links the toolbar's drawer icon to the drawer; both overrides only call super.
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

			// Called when a drawer has settled in a completely closed state.
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			// Called when a drawer has settled in a completely open state.
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};


		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(actionBarDrawerToggle);

		// Makes the drawer icon match the drawer's current open or closed state.
		actionBarDrawerToggle.syncState();

		// Builds an API client with the AppIndex API.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

		// Must exist before the first fetchData response arrives, because onSuccess clears and
		// refills it.
		list = new HashMap<Integer, JSONObject>();


		// vp was assigned by initViews above, and StartPage has just been reset to 0 there.
		vp.setCurrentItem(StartPage);

		ctx = this;

		initWhatsNew();

		// First status fetch; onRefreshBtn reloads the settings, which also replaces the refresh
		// timer started by the loadSettings call above.
		onRefreshBtn(views.get(0));
	}

	/**
	 * One-time migration: when the legacy SQLite file exists, its first datiwbs row is turned into
	 * the JSON settings format and saved under "settings", and the database file is then deleted
	 * so this never runs again.
	 */
	private void loadOldSettingDB() {
		DatabaseDatiWbs dbAdapter = DatabaseDatiWbs.getDBAdapterInstance(this);
		File dba = new File(DatabaseDatiWbs.DB_PATH, DatabaseDatiWbs.DB_NAME);

		if (dba.exists()) {

			try {
				// An IOException here is only logged, and the database is opened anyway.
				dbAdapter.createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dbAdapter.openDataBase();

			// Columns are read by position below: 1 is URL, 2 is PORT, 3 is USER and 4 is
			// PASSWORD, so the column order in this query matters.
			String query = "SELECT _ID, URL, PORT, USER, PASSWORD, TRelay1, Timer1, TRelay2, Timer2    FROM datiwbs ";

			String url = "";
			String stmp = "";
			String user = "";
			String password = "";


			Cursor cur = dbAdapter.selectRecordsFromDB(query, null);

			// Only the first row is migrated; an empty table still ends with the file being
			// deleted.
			if (cur.getCount() > 0) {
				// siamo su un record valido della tabella datiwbs
				cur.moveToFirst();

				stmp = cur.getString(1) + ":" + cur.getString(2);
				url = stmp;
				user = cur.getString(3);
				password = cur.getString(4);

				int TR1 = cur.getInt(cur.getColumnIndex("TRelay1"));
				int TRms1 = cur.getInt(cur.getColumnIndex("Timer1"));

				int TR2 = cur.getInt(cur.getColumnIndex("TRelay2"));
				int TRms2 = cur.getInt(cur.getColumnIndex("Timer2"));


				try {
					// Defaults for the migrated settings: a refresh every 1 second and the
					// "default" background name.
					JSONObject settings = new JSONObject();

					// settings
					settings.put("refresh_rate", "1");
					settings.put("Sfondo", "default");

					JSONArray all_controllers = new JSONArray();
					JSONObject def = new JSONObject();
					if (!url.startsWith("http://"))
						url = "http://" + url;
					def.put("ip", url + "");
					def.put("visual_ip", url.replace("http://", ""));
					def.put("user", user);
					def.put("password", password);
					// Numbers are stored as strings, because loadSettings reads them with
					// getString and Integer.parseInt.
					def.put("TRelay1", "" + TR1 + "");
					def.put("TRelayms1", "" + TRms1 + "");

					def.put("TRelay2", "" + TR2 + "");
					def.put("TRelayms2", "" + TRms2 + "");
					// no clock, classic mode, no labels, no images: as SettingsActivity saves them when nothing is set
					for (String key : new String[]{"TRStart1", "TRStartHH1", "TRStartMM1", "TREnd1", "TREndHH1", "TREndMM1",
							"TRStart2", "TRStartHH2", "TRStartMM2", "TREnd2", "TREndHH2", "TREndMM2", "ModeUsed", "LabelClassicMode",
							"UseImageR1OnNull", "UseImageR1On", "UseImageR1OffNull", "UseImageR1Off",
							"UseImageR2OnNull", "UseImageR2On", "UseImageR2OffNull", "UseImageR2Off"})
						def.put(key, "0");
					for (String key : new String[]{"LabelR1", "LabelR2", "pathImageR1OnNull", "pathImageR1On", "pathImageR1OffNull",
							"pathImageR1Off", "pathImageR2OnNull", "pathImageR2On", "pathImageR2OffNull", "pathImageR2Off"})
						def.put(key, "");

					// A list holding exactly one controller; the loop copies that single entry
					// into the JSON array.
					ArrayList<JSONObject> c_list = new ArrayList<>();
					c_list.clear();
					c_list.add(def);

					for (int i = 0; i < 1; i++) {
						all_controllers.put(c_list.get(i));
					}

					// Util.saveData stores the whole object under the "settings" key that
					// loadSettings reads.
					settings.put("controllers", all_controllers);

					// salviamo i settings nel DB
					Util.saveData(this, "settings", settings.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			cur.close();
			dbAdapter.close();

			// Deleting the file makes the exists() check false on later starts.
			dba.delete();

		}


	}

	/**
	 * @param contentURI
	 * @return String contenente il percorso verso l'immagine selezionata
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		if (cursor == null) {
			result = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			result = cursor.getString(idx);
			cursor.close();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		// Request 2334 is an image pick and 1234 is the settings screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2334) {
				// The picked image is decoded from the URI and shown on page 0's relay 1 on
				// button; an IOException shows a toast instead.
				Uri selectedImageUri = data.getData();
				if (null != selectedImageUri) {
					try {
						imageFile = new File(getRealPathFromURI(selectedImageUri));
						Toast.makeText(getBaseContext(), getRealPathFromURI(selectedImageUri) +
										"An error occurred with the file selected",
								Toast.LENGTH_SHORT).show();
						bmpCoverImage = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);

						if (bmpCoverImage != null) {
							btn_pulR1on.setImageBitmap(bmpCoverImage);
						}
					} catch (IOException e) {
						Toast.makeText(getBaseContext(), "An error occurred with the file selected", Toast.LENGTH_SHORT).show();
					}
				}

			}
			// Settings may have changed, so the controller data is reloaded and the pages and dots
			// are rebuilt.
			if (requestCode == 1234) {
				loadSettings();
				initViews();
				initDots();
			}
		}
		if (resultCode == RESULT_CANCELED) {
			// A cancelled settings screen is handled the same way, which also restarts the refresh
			// timer stopped when settings opened.
			if (requestCode == 1234) {
				loadSettings();
				initViews();
				initDots();
			}
		}

	}


	/**
	 * Reloads settings, which also replaces the refresh timer, and then polls every controller.
	 * Exceptions from either step are only logged, including parse errors that loadSettings does
	 * not catch itself.
	 */
	public void onRefreshBtn(View v) {
		isInit = false;

		try {
			loadSettings();

			fetchData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws both relay 1 buttons in their idle images, then sends the on-form command to
	 * controller 0. Every successful command triggers fetchData, which redraws the buttons from
	 * the state the controller reports, so these images are only interim.
	 */
	public void OnClickBtnR1On(View v) {
		if (UseImageR1OnNull > 0){
			btn_pulR1on.setImageBitmap(bmpImageR1OnNull);
		}else{
			btn_pulR1on.setImageResource(R.drawable.switch_on);
		}
		if (UseImageR1OffNull > 0){
			btn_pulR1off.setImageBitmap(bmpImageR1OffNull);
		}else{
			btn_pulR1off.setImageResource(R.drawable.switch_off_t);
		}


		String u = userz[0];
		String p = passwordz[0];
		String i = urlz[0];
		// With ModeUsed 0 the same relays.cgi path is used for on and off.
		if (ModeUsed > 0) {
			i +="/FF0101";
		}else{
			i += "/relays.cgi?relay=1";
		}

		SendUrlCommand(i, u, p);

		// Rotates the pressed view by a full turn, starting from btn_pulR1on's current rotation.
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", btn_pulR1on.getRotation() + 360f);
		animator.start();

		// In pulse mode the first press records the start time and starts ClickTimerR1 at once. A
		// press while the pulse runs redraws and sends the off-form command but leaves
		// ClickTimerR1 scheduled.
		if (ReleConTimerR1) {
			if (!RunReleTimerR1) {
				RunReleTimerR1 = true;
				startTimeR1 = SystemClock.uptimeMillis();
				customHandlerClickTimerR1.postDelayed(ClickTimerR1, 0);
			} else {
				if (UseImageR1OnNull > 0){
					btn_pulR1on.setImageBitmap(bmpImageR1OnNull);
				}else{
					btn_pulR1on.setImageResource(R.drawable.switch_on);
				}
				if (UseImageR1OffNull > 0){
					btn_pulR1off.setImageBitmap(bmpImageR1OffNull);
				}else{
					btn_pulR1off.setImageResource(R.drawable.switch_off_t);
				}

				String ix = urlz[0];
				if (ModeUsed > 0) {
					ix += "/FF0100";
				}else{
					ix += "/relays.cgi?relay=1";
				}
				SendUrlCommand(ix, u, p);

			}
		}

	}
	/**
	 * Without a running pulse it redraws idle images and sends the off-form command. With a pulse
	 * running it cancels ClickTimerR1 first, sends the same command, and draws the off state: idle
	 * on button and Off image on the off button.
	 */
	public void OnClickBtnR1Off(View v) {
		if (!RunReleTimerR1) {
			// chiediamo lo spegnimento delle luci
			if (UseImageR1OnNull > 0){
				btn_pulR1on.setImageBitmap(bmpImageR1OnNull);
			}else{
				btn_pulR1on.setImageResource(R.drawable.switch_on);
			}
			if (UseImageR1OffNull > 0){
				btn_pulR1off.setImageBitmap(bmpImageR1OffNull);
			}else{
				btn_pulR1off.setImageResource(R.drawable.switch_off_t);
			}

			String u = userz[0];
			String p = passwordz[0];
			String i = urlz[0];
			if (ModeUsed > 0) {
				i +="/FF0100";
			}else{
				i += "/relays.cgi?relay=1";
			}
			SendUrlCommand(i, u, p);


			ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", v.getRotation() + 360f);
			animator.start();

		} else {
			// fermiamo tutto
			// e chiediamo lo spegnimento delle luci Rele1
			customHandlerClickTimerR1.removeCallbacks(ClickTimerR1);
			RunReleTimerR1 = false;

			// chiediamo lo spegnimento delle luci

			String u = userz[0];
			String p = passwordz[0];
			String i = urlz[0];
			if (ModeUsed > 0) {
				i +="/FF0100";
			}else{
				i += "/relays.cgi?relay=1";
			}

			SendUrlCommand(i, u, p);

			if (UseImageR1OnNull > 0){
				btn_pulR1on.setImageBitmap(bmpImageR1OnNull);
			}else{
				btn_pulR1on.setImageResource(R.drawable.switch_on);
			}
			if (UseImageR1Off > 0){
				btn_pulR1off.setImageBitmap(bmpImageR1Off);
			}else{
				btn_pulR1off.setImageResource(R.drawable.switch_t);
			}

			ObjectAnimator animator = ObjectAnimator.ofFloat(btn_pulR1off, "rotation", btn_pulR1off.getRotation() + 360f);
			animator.start();
		}

	}

	/**
	 * Same flow as OnClickBtnR1On for relay 2, with the relay 2 paths, ReleConTimerR2,
	 * ClickTimerR2 and the expert drawables.
	 */
	public void OnClickBtnR2On(View v) {
		if (UseImageR2OnNull > 0){
			btn_pulR2on.setImageBitmap(bmpImageR2OnNull);
		}else{
			btn_pulR2on.setImageResource(R.drawable.switch_on_expert);
		}
		if (UseImageR2OffNull > 0){
			btn_pulR2off.setImageBitmap(bmpImageR2OffNull);
		}else{
			btn_pulR2off.setImageResource(R.drawable.switch_off_t_expert);
		}

		String u = userz[0];
		String p = passwordz[0];
		String i = urlz[0];

		if (ModeUsed > 0) {
			i +="/FF0201";
		}else{
			i += "/relays.cgi?relay=2";
		}

		SendUrlCommand(i, u, p);

		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", btn_pulR2on.getRotation() + 360f);
		animator.start();

		// First press starts the relay 2 pulse timer; a press during the pulse sends the off-form
		// command without cancelling ClickTimerR2.
		if (ReleConTimerR2) {
			if (!RunReleTimerR2) {
				RunReleTimerR2 = true;
				startTimeR2 = SystemClock.uptimeMillis();
				customHandlerClickTimerR2.postDelayed(ClickTimerR2, 0);
			} else {
				if (UseImageR2OnNull > 0){
					btn_pulR2on.setImageBitmap(bmpImageR2OnNull);
				}else{
					btn_pulR2on.setImageResource(R.drawable.switch_on_expert);
				}
				if (UseImageR2OffNull > 0){
					btn_pulR2off.setImageBitmap(bmpImageR2OffNull);
				}else{
					btn_pulR2off.setImageResource(R.drawable.switch_off_t_expert);
				}


				String ix = urlz[0];
				if (ModeUsed > 0) {
					ix += "/FF0200";
				}else{
					ix += "/relays.cgi?relay=2";
				}

				SendUrlCommand(ix, u, p);

			}
		}

	}
	/**
	 * Relay 2 counterpart of OnClickBtnR1Off: a plain off command, or cancelling a running relay 2
	 * pulse and drawing the off state.
	 */
	public void OnClickBtnR2Off(View v) {
		if (!RunReleTimerR2) {
			// chiediamo lo spegnimento delle luci
			if (UseImageR2OnNull > 0){
				btn_pulR2on.setImageBitmap(bmpImageR2OnNull);
			}else{
				btn_pulR2on.setImageResource(R.drawable.switch_on_expert);
			}
			if (UseImageR2OffNull > 0){
				btn_pulR2off.setImageBitmap(bmpImageR2OffNull);
			}else{
				btn_pulR2off.setImageResource(R.drawable.switch_off_t_expert);
			}


			String u = userz[0];
			String p = passwordz[0];
			String i = urlz[0];
			if (ModeUsed > 0) {
				i +="/FF0200";
			}else{
				i += "/relays.cgi?relay=2";
			}

			SendUrlCommand(i, u, p);

			ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", v.getRotation() + 360f);
			animator.start();

		} else {
			// fermiamo tutto
			// e chiediamo lo spegnimento delle luci Rele2
			customHandlerClickTimerR2.removeCallbacks(ClickTimerR2);
			RunReleTimerR2 = false;
			// chiediamo lo spegnimento delle luci
			//turn rele off2

			String u = userz[0];
			String p = passwordz[0];
			String i = urlz[0];
			if (ModeUsed > 0) {
				i +="/FF0200";
			}else{
				i += "/relays.cgi?relay=2";
			}

			SendUrlCommand(i, u, p);

			if (UseImageR2OnNull > 0){
				btn_pulR2on.setImageBitmap(bmpImageR2OnNull);
			}else{
				btn_pulR2on.setImageResource(R.drawable.switch_on_expert);
			}
			if (UseImageR2Off > 0){
				btn_pulR2off.setImageBitmap(bmpImageR2Off);
			}else{
				btn_pulR2off.setImageResource(R.drawable.switch_t_expert);
			}


			ObjectAnimator animator = ObjectAnimator.ofFloat(btn_pulR2off, "rotation", btn_pulR2off.getRotation() + 360f);
			animator.start();
		}

	}


	/**
	 * Static, so it outlives a single instance; each replacement is stopped first in loadSettings,
	 * and the timer is also stopped when settings open and in onDestroy.
	 */
	static UITimer timerRefresh;
	/**
	 * Sends one GET with basic authentication through a new client. A successful reply triggers
	 * fetchData so the screen shows the new relay states; a failed one shows the URL in a toast.
	 */
	private void SendUrlCommand(final String urlc, String userc, String passwordc) {
		  AsyncHttpClient clientu = new AsyncHttpClient();
          clientu.setBasicAuth(userc, passwordc);
		  clientu.get(urlc, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				fetchData();
				// called when response HTTP status is "200 OK"
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(MainActivity.this, "Error read url: " + urlc, Toast.LENGTH_SHORT).show();
				// called when response HTTP status is "4XX" (eg. 401, 403, 404)
			}
		});
	}

	/**
	 * Parses the stored settings JSON into the fields of this class. A missing Sfondo, a missing
	 * controller key or unparsable settings throw JSONException, which ends the method early, so
	 * the refresh timer is neither replaced nor stopped. Non-numeric TRelay values throw
	 * NumberFormatException, which is not caught here.
	 */
	private void loadSettings() {
		String val = "";
		try {
			JSONObject obj = new JSONObject(Util.getData(this, "settings", val));

			// refresh_rate is optional and keeps its previous value when the key is absent.
			if (obj.has("refresh_rate"))
				refresh_rate = Integer.parseInt(obj.getString("refresh_rate"));

			Sfondo = obj.getString("Sfondo");

			if (obj.has("controllers")) {
				JSONArray ctrls = obj.getJSONArray("controllers");
				// Arrays are sized to the controller count, so index i always refers to controller
				// i.
				urlz = new String[ctrls.length()];
				userz = new String[ctrls.length()];
				passwordz = new String[ctrls.length()];
				MaxControl = ctrls.length();
				// backwards, so that the shared timer, clock, mode, label and image fields end with the first
				// controller's: the one that the buttons and the clock timers command
				for (int i = MaxControl - 1; i >= 0; i--) {
					urlz[i] = ctrls.getJSONObject(i).getString("ip");
					userz[i] = ctrls.getJSONObject(i).getString("user");
					passwordz[i] = ctrls.getJSONObject(i).getString("password");

					// These are parsed without the "0" prefix, so each must hold a plain number.
					int TR1 = Integer.parseInt(ctrls.getJSONObject(i).getString("TRelay1"));
					int TR2 = Integer.parseInt(ctrls.getJSONObject(i).getString("TRelay2"));

					MyTimer1 = Integer.parseInt(ctrls.getJSONObject(i).getString("TRelayms1"));
					MyTimer2 = Integer.parseInt(ctrls.getJSONObject(i).getString("TRelayms2"));

					if (TR1 > 0) {
						ReleConTimerR1 = true;
					} else {
						ReleConTimerR1 = false;
					}

					if (TR2 > 0) {
						ReleConTimerR2 = true;
					} else {
						ReleConTimerR2 = false;
					}


					// Prefixing "0" lets a blank value parse as 0 and leaves digits unchanged,
					// e.g. "7" becomes "07", which is 7. A value such as "-5" becomes "0-5" and
					// throws.
					int TRStart1 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TRStart1"));
					hStartClock1 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TRStartHH1"));
					mStartClock1 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TRStartMM1"));

					int TREnd1 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TREnd1"));
					hEndClock1 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TREndHH1"));
					mEndClock1 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TREndMM1"));

					// These static flags enable the clock schedule that RefreshAutomatico checks
					// on each cycle.
					if (TRStart1 > 0) {
						StartR1prgClock = true;
					} else {
						StartR1prgClock = false;
					}

					if (TREnd1 > 0) {
						EndR1prgClock = true;
					} else {
						EndR1prgClock = false;
					}



					int TRStart2 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TRStart2"));
					hStartClock2 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TRStartHH2"));
					mStartClock2 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TRStartMM2"));

					int TREnd2 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TREnd2"));
					hEndClock2 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TREndHH2"));
					mEndClock2 = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("TREndMM2"));

					if (TRStart2 > 0) {
						StartR2prg = true;
					} else {
						StartR2prg = false;
					}

					if (TREnd2 > 0) {
						EndR2prg = true;
					} else {
						EndR2prg = false;
					}
					// A missing key or a bad number falls back to 0, the relays.cgi command form.
					try{
						ModeUsed = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("ModeUsed"));
					} catch (Exception e) {
						e.printStackTrace();
						ModeUsed=0;
					}

					LabelR1 = ctrls.getJSONObject(i).getString("LabelR1");
					LabelR2 = ctrls.getJSONObject(i).getString("LabelR2");

					// On failure the previous TLabelClassic value is kept, not reset.
					try{
						TLabelClassic = Integer.parseInt("0"+ctrls.getJSONObject(i).getString("LabelClassicMode"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 1 decodes the images at full resolution.
					options.inSampleSize = 1;

					try {
						UseImageR1OnNull = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("UseImageR1OnNull"));
					} catch (Exception e) {
						e.printStackTrace();
						UseImageR1OnNull=0;
					}
					try {
						UseImageR1On = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("UseImageR1On"));
					} catch (Exception e) {
						e.printStackTrace();
						UseImageR1On=0;
					}
					try {
						UseImageR1OffNull = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("UseImageR1OffNull"));
					} catch (Exception e) {
						e.printStackTrace();
						UseImageR1OffNull=0;
					}
					try {
						UseImageR1Off = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("UseImageR1Off"));
					} catch (Exception e) {
						e.printStackTrace();
						UseImageR1Off=0;
					}

					pathImageR1OnNull = ctrls.getJSONObject(i).getString("pathImageR1OnNull");
					pathImageR1On = ctrls.getJSONObject(i).getString("pathImageR1On");
					pathImageR1OffNull = ctrls.getJSONObject(i).getString("pathImageR1OffNull");
					pathImageR1Off = ctrls.getJSONObject(i).getString("pathImageR1Off");

					// decodeFile returns null for a path it cannot decode, and the built-in
					// drawable for that button state is used instead. Each controller's images are
					// decoded in turn, but only those of controller 0, decoded last, remain.
					bmpImageR1OnNull = BitmapFactory.decodeFile(pathImageR1OnNull, options);
					if (bmpImageR1OnNull==null){
						bmpImageR1OnNull = BitmapFactory.decodeResource(getResources(),R.drawable.switch_on);
					}

					bmpImageR1On = BitmapFactory.decodeFile(pathImageR1On,options);
					if (bmpImageR1On==null){
						bmpImageR1On = BitmapFactory.decodeResource(getResources(),R.drawable.switch_on_t);
					}

					bmpImageR1OffNull = BitmapFactory.decodeFile(pathImageR1OffNull, options);
					if (bmpImageR1OffNull==null){
						bmpImageR1OffNull = BitmapFactory.decodeResource(getResources(),R.drawable.switch_off_t);
					}

					bmpImageR1Off = BitmapFactory.decodeFile(pathImageR1Off, options);
					if (bmpImageR1Off==null){
						bmpImageR1Off = BitmapFactory.decodeResource(getResources(),R.drawable.switch_t);
					}

					try {
						UseImageR2OnNull = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("UseImageR2OnNull"));
					} catch (Exception e) {
						e.printStackTrace();
						UseImageR2OnNull=0;
					}
					try {
						UseImageR2On = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("UseImageR2On"));
					} catch (Exception e) {
						e.printStackTrace();
						UseImageR2On=0;
					}
					try {
						UseImageR2OffNull = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("UseImageR2OffNull"));
					} catch (Exception e) {
						e.printStackTrace();
						UseImageR2OffNull=0;
					}
					try {
						UseImageR2Off = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("UseImageR2Off"));
					} catch (Exception e) {
						e.printStackTrace();
						UseImageR2Off=0;
					}

					pathImageR2OnNull = ctrls.getJSONObject(i).getString("pathImageR2OnNull");
					pathImageR2On = ctrls.getJSONObject(i).getString("pathImageR2On");
					pathImageR2OffNull = ctrls.getJSONObject(i).getString("pathImageR2OffNull");
					pathImageR2Off = ctrls.getJSONObject(i).getString("pathImageR2Off");

					bmpImageR2OnNull = BitmapFactory.decodeFile(pathImageR2OnNull, options);
					if (bmpImageR2OnNull==null){
						bmpImageR2OnNull = BitmapFactory.decodeResource(getResources(),R.drawable.switch_on_expert);
					}

					bmpImageR2On = BitmapFactory.decodeFile(pathImageR2On,options);
					if (bmpImageR2On==null){
						bmpImageR2On = BitmapFactory.decodeResource(getResources(),R.drawable.switch_on_t_expert);
					}

					bmpImageR2OffNull = BitmapFactory.decodeFile(pathImageR2OffNull, options);
					if (bmpImageR2OffNull==null){
						bmpImageR2OffNull = BitmapFactory.decodeResource(getResources(),R.drawable.switch_off_t_expert);
					}

					bmpImageR2Off = BitmapFactory.decodeFile(pathImageR2Off, options);
					if (bmpImageR2Off==null){
						bmpImageR2Off = BitmapFactory.decodeResource(getResources(),R.drawable.switch_t_expert);
					}
				}

			}
			// The period is refresh_rate × 1000 ms, e.g. "1" gives 1000 ms. The old timer is
			// stopped first, so repeated reloads from the refresh button do not stack timers.
			if (refresh_rate != 0) {
				if (timerRefresh != null)
					timerRefresh.stop();
				timerRefresh = new UITimer(uiHandler, RefreshAutomatico, refresh_rate * 1000);

				RefrshActive = true;
				timerRefresh.start();
			} else {
				RefrshActive = false;
				if (timerRefresh != null)
					timerRefresh.stop();

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * conta counts the cycles that did work; RefrshActive gates the whole runnable; LoadComing
	 * makes the work run on alternate ticks.
	 */
	static int conta = 0;
	static boolean RefrshActive = false;
	static boolean LoadComing = false;

	/**
	 * Runs on each UITimer tick. A tick that finds LoadComing false sets it and does the work, and
	 * the next tick only clears it. So with refresh_rate 1 the clock checks and status fetch run
	 * every 2 seconds.
	 */
	private Runnable RefreshAutomatico = new Runnable() {
		@Override
		public void run() {
			if (RefrshActive){
				if (!LoadComing){
					LoadComing = true;
					conta++;

					// Current local hour (0–23) and minute, compared with the configured schedule
					// times.
					DateFormat dfHH = new SimpleDateFormat("HH");
					DateFormat dfmm = new SimpleDateFormat("mm");

					String dateHH = dfHH.format(Calendar.getInstance().getTime());
					String datemm = dfmm.format(Calendar.getInstance().getTime());
					int HH = Integer.parseInt(dateHH);
					int mm = Integer.parseInt(datemm);

					String i;
					// The start fires once when its time is reached: StartR1runClock blocks
					// repeats during the rest of that minute, which spans several cycles.
					if (StartR1prgClock && !StartR1runClock && HH==hStartClock1 && mm == mStartClock1){
						StartR1runClock = true;
						txtLogTime1[0].setText(getResources().getString(R.string.rele_on));
						// invia comando di start
						String u = userz[0];
						String p = passwordz[0];

						i = urlz[0];
						if (ModeUsed > 0) {
							i +="/FF0101";
						}else{
							i += "/relays.cgi?relay=1";
						}
						SendUrlCommand(i, u, p);


					}
					// The end fires only after a start has fired, because it needs
					// StartR1runClock. Clearing the flag lets the next start time fire again.
					if (EndR1prgClock && StartR1runClock && HH==hEndClock1 && mm == mEndClock1){
						StartR1runClock = false;
						txtLogTime1[0].setText(getResources().getString(R.string.rele_off));
						// invia comando di stop

						String u = userz[0];
						String p = passwordz[0];
						i = urlz[0];

						if (ModeUsed > 0) {
							i +="/FF0100";
						}else{
							i += "/relays.cgi?relay=1";
						}

						SendUrlCommand(i, u, p);
					}

					// Same start and end logic for relay 2, shown on the relay 2 line of page 0.
					if (StartR2prg && !StartR2run && HH==hStartClock2 && mm == mStartClock2){
						StartR2run = true;
						txtLogTime2[0].setText(getResources().getString(R.string.rele_on));
						// invia comando di start
						String u = userz[0];
						String p = passwordz[0];
						i = urlz[0];

						if (ModeUsed > 0) {
							i +="/FF0201";
						}else{
							i += "/relays.cgi?relay=2";
						}

						SendUrlCommand(i, u, p);


					}
					if (EndR2prg && StartR2run && HH==hEndClock2 && mm == mEndClock2){
						StartR2run = false;
						txtLogTime2[0].setText(getResources().getString(R.string.rele_off));
						// invia comando di stop
						String u = userz[0];
						String p = passwordz[0];

						i = urlz[0];
						if (ModeUsed > 0) {
							i +="/FF0200";
						}else{
							i += "/relays.cgi?relay=2";
						}

						SendUrlCommand(i, u, p);

					}

					// Polls every controller after any schedule command, so the pages show current
					// states.
					try {
						fetchData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					LoadComing = false;
				}
			}
		}
	};

	/**
	 * Static schedule flags: prg flags enable the start or end time, and run flags stay true
	 * between a fired start and its end.
	 */
	static boolean StartR1runClock = false;
	static boolean StartR1prgClock = false;
	static boolean EndR1prgClock = false;

	static boolean StartR2run = false;
	static boolean StartR2prg = false;
	static boolean EndR2prg = false;

	/**
	 * Hour and minute targets for the schedules, set in loadSettings.
	 */
	int hStartClock1 = 0;
	int mStartClock1 = 0;
	int hEndClock1 = 0;
	int mEndClock1 = 0;

	int hStartClock2 = 0;
	int mStartClock2 = 0;
	int hEndClock2 = 0;
	int mEndClock2 = 0;


	/**
	 * Sends one status.xml GET per controller with its own credentials; replies arrive in any
	 * order and each is matched to its page by the captured index finalI.
	 */
	private void fetchData() {
		job_count = 0;
		temp_list = new ArrayList<JSONObject>();
		// Without configured controllers it falls back to a single built-in address and
		// credentials.
		if (urlz.length == 0) {
			urlz = new String[1];
			userz = new String[1];
			passwordz = new String[1];

			urlz[0] = "http://192.168.1.190";
			userz[0] = "admin";
			passwordz[0] = "admin";
		}

		for (int i = 0; i < urlz.length; i++) {

			final int finalI = i;

			AsyncHttpClient clientu = new AsyncHttpClient();
			clientu.setBasicAuth(userz[finalI], passwordz[finalI]);


			clientu.get(urlz[finalI] + "/status.xml", new AsyncHttpResponseHandler() {

				// Per-request flag, so the refresh button turns half a turn on the first progress
				// callback only, not on every chunk.
				boolean myRefrsh=false;

				@Override
				public void onStart() {
					super.onStart();
					// called before request is started

				}

				@Override

				public void onProgress(long bytesWritten, long totalSize) {
					super.onProgress(bytesWritten, totalSize);
					Log.w("login:progress", bytesWritten + " of " + totalSize);

					if (!myRefrsh) {
						myRefrsh = true;
						View but_main = toolbar.findViewById(R.id.but_main);
						ObjectAnimator animator = ObjectAnimator.ofFloat(but_main, "rotation", but_main.getRotation() + 180f);
						animator.start();
					}


				}


				@Override
				public void onFinish() {
				}

				@Override

				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String resp = new String(responseBody);
					System.out.println(resp);
					// Counts successful replies only, so one failed controller stops the list
					// rebuild below for that round.
					job_count++;

					if (resp != null) {
						try {
							// Adds an XML declaration when missing, then takes the content of the
							// response root element and parses it again as JSON. For example,
							// <response><relay1>1</relay1></response> gives {"relay1":1}.
							if (!resp.startsWith("<?xml"))
								resp = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + resp;

							String relays = XML.toJSONObject(resp).getString("response");

							JSONObject jrelays = new JSONObject(relays);

							// initViews hides each page's relay block, so it appears only once
							// that controller has answered with parseable XML.
							holder1[finalI].setVisibility(View.VISIBLE);
							// this controller's page
							ImageView btn_pulR1on = (ImageView) views.get(finalI).findViewById(R.id.btn_pulR1on);
							ImageView btn_pulR1off = (ImageView) views.get(finalI).findViewById(R.id.btn_pulR1off);
							ImageView btn_pulR2on = (ImageView) views.get(finalI).findViewById(R.id.btn_pulR2on);
							ImageView btn_pulR2off = (ImageView) views.get(finalI).findViewById(R.id.btn_pulR2off);



							String RelayNameR1="";
							// Label, mode and image settings come from the shared fields, so
							// controller 0's choices apply to every page. A missing r1Name leaves
							// the name blank.
							if (TLabelClassic>0){
								RelayNameR1=LabelR1;
							}else{
								try{
									RelayNameR1= jrelays.getString("r1Name");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							txtNameRelayR1[finalI].setText(RelayNameR1.trim());

							// getInt throws when relay1 is absent; the catch below then skips the
							// rest of this page, relay 2 included.
							int StatusR1 = jrelays.getInt("relay1");

							// Above 0: the on button shows its On image and the off button its
							// idle image. At 0 or below it is the other way round.
							if (StatusR1>0){

								if (UseImageR1On > 0){
									btn_pulR1on.setImageBitmap(bmpImageR1On);
								}else{
									btn_pulR1on.setImageResource(R.drawable.switch_on_t);
								}
								if (UseImageR1OffNull > 0){
									btn_pulR1off.setImageBitmap(bmpImageR1OffNull);
								}else{
									btn_pulR1off.setImageResource(R.drawable.switch_off_t);
								}


							}else{

								if (UseImageR1OnNull > 0){
									btn_pulR1on.setImageBitmap(bmpImageR1OnNull);
								}else{
									btn_pulR1on.setImageResource(R.drawable.switch_on);
								}
								if (UseImageR1Off > 0){
									btn_pulR1off.setImageBitmap(bmpImageR1Off);
								}else{
									btn_pulR1off.setImageResource(R.drawable.switch_t);
								}

							}
							String RelayName2="";
							if (TLabelClassic>0){
								RelayName2=LabelR2;
							}else{
								try{
									RelayName2= jrelays.getString("r2Name");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							txtNameRelayR2[finalI].setText(RelayName2.trim());

							int StatusR2 = jrelays.getInt("relay2");

					            if (StatusR2>0){

									if (UseImageR2On > 0){
										btn_pulR2on.setImageBitmap(bmpImageR2On);
									}else{
										btn_pulR2on.setImageResource(R.drawable.switch_on_t_expert);
									}
									if (UseImageR2OffNull > 0){
										btn_pulR2off.setImageBitmap(bmpImageR2OffNull);
									}else{
										btn_pulR2off.setImageResource(R.drawable.switch_off_t_expert);
									}


					            }else{

									if (UseImageR2OnNull > 0){
										btn_pulR2on.setImageBitmap(bmpImageR2OnNull);
									}else{
										btn_pulR2on.setImageResource(R.drawable.switch_on_expert);
									}
									if (UseImageR2Off > 0){
										btn_pulR2off.setImageBitmap(bmpImageR2Off);
									}else{
										btn_pulR2off.setImageResource(R.drawable.switch_t_expert);
									}


					            }


						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Rebuilds list only when the number of successful replies equals the number
					// of controllers.
					if (job_count == urlz.length) {

						list.clear();

						for (int j = 0; j < temp_list.size(); j++) {
							list.put(j, temp_list.get(j));
						}
					}
				}

				// The toast only appears when the controller sent a body; connection failures
				// without one show nothing.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (responseBody != null) {

						// called when response HTTP status is "4XX" (eg. 401, 403, 404)
						String resp = new String(responseBody);
						String msg = "*" + " \n" + "Error: "  + resp;
						Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}


	/**
	 * Per-page view arrays indexed like views and urlz, with room for six pages; initViews fills
	 * indices 0 to MaxControl − 1.
	 */
	RelativeLayout[] RelLayoutMain = new RelativeLayout[6];

	LinearLayout[] RelLayoutTemp1 = new LinearLayout[6];
	LinearLayout[] RelLayoutTemp2 = new LinearLayout[6];
	LinearLayout[] RelLayoutTemp3 = new LinearLayout[6];
	LinearLayout[] RelLayoutTemp4 = new LinearLayout[6];
	LinearLayout[] RelLayoutTemp5 = new LinearLayout[6];
	LinearLayout[] RelLayoutTemp6 = new LinearLayout[6];

	LinearLayout[] holder1 = new LinearLayout[6];
	LinearLayout[] holder2 = new LinearLayout[6];
	LinearLayout[] holder3 = new LinearLayout[6];

	TextView[] txtNameRelayR1 = new TextView[6];
	TextView[] txtNameRelayR2 = new TextView[6];
	TextView[] txtNameRelayR3 = new TextView[6];
	TextView[] txtNameRelayR4 = new TextView[6];
	TextView[] txtNameRelayR5 = new TextView[6];
	TextView[] txtNameRelayR6 = new TextView[6];

	/**
	 * The pulse timers and clock schedules write only to index 0, the first page.
	 */
	TextView[] txtLogTime1 = new TextView[6];
	TextView[] txtLogTime2 = new TextView[6];

	// shows the elapsed time of relay 1 and switches it off once MyTimer1 has passed
	private Runnable ClickTimerR1 = new Runnable() {
		@Override
		public void run() {
			// Example: an updatedTime of 75 250 ms gives 75 s, so 1 min and 15 s remain, plus 250
			// ms, shown as "1:15:250".
			timeInMillisecondsR1 = SystemClock.uptimeMillis() - startTimeR1;
			updatedTimeR1 = timeSwapBuffR1 + timeInMillisecondsR1;
			int secs = (int) (updatedTimeR1 / 1000);
			int mins = secs / 60;
			secs = secs % 60;
			int milliseconds = (int) (updatedTimeR1 % 1000);
			txtLogTime1[0].setText(mins + ":" + String.format("%02d", secs) + ":" + String.format("%03d", milliseconds));
			// Reposts itself with no delay, so the display updates whenever the main looper is
			// free. This must come before the check below, whose removeCallbacks cancels this
			// repost once the pulse ends.
			customHandlerClickTimerR1.postDelayed(this, 0);

			// Once the elapsed time passes MyTimer1 (e.g. more than 3000 ms for a 3000 ms pulse),
			// it sends the off-form command and draws the off state.
			if (timeInMillisecondsR1 > MyTimer1) {
				customHandlerClickTimerR1.removeCallbacks(ClickTimerR1);
				RunReleTimerR1 = false;

				String u = userz[0];
				String p = passwordz[0];
				String i = urlz[0];
				if (ModeUsed > 0) {
					i +="/FF0100";
				}else{
					i += "/relays.cgi?relay=1";
				}

				SendUrlCommand(i, u, p);

				if (UseImageR1OnNull > 0){
					btn_pulR1on.setImageBitmap(bmpImageR1OnNull);
				}else{
					btn_pulR1on.setImageResource(R.drawable.switch_on);
				}
				if (UseImageR1Off > 0){
					btn_pulR1off.setImageBitmap(bmpImageR1Off);
				}else{
					btn_pulR1off.setImageResource(R.drawable.switch_t);
				}

				ObjectAnimator animator = ObjectAnimator.ofFloat(btn_pulR1off, "rotation", btn_pulR1off.getRotation() + 360f);
				animator.start();
			}
		}
	};

	// shows the elapsed time of relay 2 and switches it off once MyTimer2 has passed
	private Runnable ClickTimerR2 = new Runnable() {
		@Override
		public void run() {
			// Relay 2 counterpart of ClickTimerR1, using MyTimer2, the relay 2 paths and the
			// expert drawables.
			timeInMillisecondsR2 = SystemClock.uptimeMillis() - startTimeR2;
			updatedTimeR2 = timeSwapBuffR2 + timeInMillisecondsR2;
			int secs = (int) (updatedTimeR2 / 1000);
			int mins = secs / 60;
			secs = secs % 60;
			int milliseconds = (int) (updatedTimeR2 % 1000);
			txtLogTime2[0].setText(mins + ":" + String.format("%02d", secs) + ":" + String.format("%03d", milliseconds));
			// Reposted before the check, so removeCallbacks below can cancel it when the pulse
			// ends.
			customHandlerClickTimerR2.postDelayed(this, 0);

			if (timeInMillisecondsR2 > MyTimer2) {
				customHandlerClickTimerR2.removeCallbacks(ClickTimerR2);
				RunReleTimerR2 = false;

				String u = userz[0];
				String p = passwordz[0];
				String i = urlz[0];
				if (ModeUsed > 0) {
					i +="/FF0200";
				}else{
					i += "/relays.cgi?relay=2";
				}

				SendUrlCommand(i, u, p);

				if (UseImageR2OnNull > 0){
					btn_pulR2on.setImageBitmap(bmpImageR2OnNull);
				}else{
					btn_pulR2on.setImageResource(R.drawable.switch_on_expert);
				}
				if (UseImageR2Off > 0){
					btn_pulR2off.setImageBitmap(bmpImageR2Off);
				}else{
					btn_pulR2off.setImageResource(R.drawable.switch_t_expert);
				}

				ObjectAnimator animator = ObjectAnimator.ofFloat(btn_pulR2off, "rotation", btn_pulR2off.getRotation() + 360f);
				animator.start();
			}
		}
	};


	@Override
	protected void onDestroy() {
		// Stops the static refresh timer, which otherwise keeps running this instance's
		// RefreshAutomatico.
		super.onDestroy();
		if (timerRefresh != null)
			timerRefresh.stop();
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation before finishing; "No" only closes the dialog.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(getResources().getString(R.string.ask_for_exit_app))
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				})
				.setNegativeButton("No", null)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// but_main is handled by the click listener attached in onCreate, so the item only reports
		// handled here.
		if (id == R.id.but_main) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the interstitial only once it has loaded; otherwise it does nothing.
	 */
	public void displayInterstitial() {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	/**
	 * The listener shows the ad as soon as it loads; failed loads and closing are ignored.
	 */
	private InterstitialAd newInterstitialAd() {
		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {
			}
		});
		return interstitialAd;
	}

	private GoogleApiClient client;


	/**
	 * Returns a copy one element longer with the element appended, e.g. {} plus dot1 gives {dot1};
	 * the input array is left unchanged.
	 */
	static int[] addElement(int[] array, int element) {
		int[] result = Arrays.copyOf(array, array.length + 1);
		result[result.length - 1] = element;
		return result;
	}

	private AdView mAdView;

	/**
	 * Rebuilds pages from scratch on every call. page1 is always added, page2 when MaxControl > 1
	 * and page3 when > 2, each with its dot id, so ids and views stay the same length.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);

		ids = new int[]{};
		views = new ArrayList<View>();
		ids = addElement(ids, R.id.dot1);
		views.add(inflater.inflate(R.layout.page1, null));

		if (MaxControl > 1) {
			ids = addElement(ids, R.id.dot2);
			views.add(inflater.inflate(R.layout.page2, null));
		}
		if (MaxControl > 2) {
			ids = addElement(ids, R.id.dot3);
			views.add(inflater.inflate(R.layout.page3, null));
		}

		btn_pulR1on = (ImageView) views.get(0).findViewById(R.id.btn_pulR1on);
		btn_pulR1off = (ImageView) views.get(0).findViewById(R.id.btn_pulR1off);
		btn_pulR2on = (ImageView) views.get(0).findViewById(R.id.btn_pulR2on);
		btn_pulR2off = (ImageView) views.get(0).findViewById(R.id.btn_pulR2off);

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int SizeWidth = metrics.widthPixels;

		// Half the screen width, e.g. 540 px on a 1080 px screen, applied to each RlTemp block
		// below.
		int s2 = SizeWidth / 2;

		RelLayoutMain[0] = (RelativeLayout) views.get(0).findViewById(R.id.Main01);

		// "Standard" selects the built-in background. Any other name is resolved by getIdentifier,
		// which gives 0 when no drawable has that name, and setBackgroundResource(0) removes the
		// background rather than throwing.
		if (Sfondo != null)
			if (Sfondo.equals("Standard")) {
				try {
					RelLayoutMain[0].setBackgroundResource(R.drawable.background);
				} catch (Exception e) {
					RelLayoutMain[0].setBackgroundResource(R.drawable.energy_control);
				}

			} else {
				int res = getBaseContext().getResources().getIdentifier(Sfondo, "drawable", getPackageName());
				try {
					RelLayoutMain[0].setBackgroundResource(res);
				} catch (Exception e) {
					RelLayoutMain[0].setBackgroundResource(R.drawable.energy_control);
				}
			}

		else try {
			RelLayoutMain[0].setBackgroundResource(R.drawable.background);
		} catch (Exception e) {
			RelLayoutMain[0].setBackgroundResource(R.drawable.energy_control);
		}

		RelLayoutMain[0].requestLayout();

		// For each controller page it looks up the text, holder and layout views, hides the relay
		// blocks until fetchData shows them, sets the background and sizes the half-width blocks.
		if (MaxControl > 0) {
			for (int i = 0; i < MaxControl; i++) {
				txtNameRelayR1[i] = (TextView) views.get(i).findViewById(R.id.txtNameRelayR1);
				txtNameRelayR2[i] = (TextView) views.get(i).findViewById(R.id.txtNameRelayR2);
				txtNameRelayR3[i] = (TextView) views.get(i).findViewById(R.id.txtNameRelayR3);
				txtNameRelayR4[i] = (TextView) views.get(i).findViewById(R.id.txtNameRelayR4);
				txtNameRelayR5[i] = (TextView) views.get(i).findViewById(R.id.txtNameRelayR5);
				txtNameRelayR6[i] = (TextView) views.get(i).findViewById(R.id.txtNameRelayR6);

				txtLogTime1[i] = (TextView) views.get(i).findViewById(R.id.txtLogTime1);
				txtLogTime2[i] = (TextView) views.get(i).findViewById(R.id.txtLogTime2);

				holder1[i] = (LinearLayout) views.get(i).findViewById(R.id.holder1);
				holder2[i] = (LinearLayout) views.get(i).findViewById(R.id.holder2);
				holder3[i] = (LinearLayout) views.get(i).findViewById(R.id.holder3);

				holder1[i].setVisibility(View.GONE);
				holder2[i].setVisibility(View.GONE);
				holder3[i].setVisibility(View.GONE);

				RelLayoutMain[i] = (RelativeLayout) views.get(i).findViewById(R.id.Main01);

				if (Sfondo != null)
					if (Sfondo.equals("Standard")) {
						try {
							RelLayoutMain[i].setBackgroundResource(R.drawable.background);
						} catch (Exception e) {
							RelLayoutMain[i].setBackgroundResource(R.drawable.energy_control);
						}

					} else {
						int res = getBaseContext().getResources().getIdentifier(Sfondo, "drawable", getPackageName());
						try {
							RelLayoutMain[i].setBackgroundResource(res);
						} catch (Exception e) {
							RelLayoutMain[i].setBackgroundResource(R.drawable.energy_control);
						}
					}

				else try {
					RelLayoutMain[i].setBackgroundResource(R.drawable.background);
				} catch (Exception e) {
					RelLayoutMain[i].setBackgroundResource(R.drawable.energy_control);
				}

				RelLayoutMain[i].requestLayout();


				RelLayoutTemp1[i] = (LinearLayout) views.get(i).findViewById(R.id.RlTemp1);
				RelLayoutTemp2[i] = (LinearLayout) views.get(i).findViewById(R.id.RlTemp2);
				RelLayoutTemp3[i] = (LinearLayout) views.get(i).findViewById(R.id.RlTemp3);
				RelLayoutTemp4[i] = (LinearLayout) views.get(i).findViewById(R.id.RlTemp4);
				RelLayoutTemp5[i] = (LinearLayout) views.get(i).findViewById(R.id.RlTemp5);
				RelLayoutTemp6[i] = (LinearLayout) views.get(i).findViewById(R.id.RlTemp6);

				RelLayoutTemp1[i].getLayoutParams().width = s2;
				RelLayoutTemp1[i].requestLayout();
				RelLayoutTemp2[i].getLayoutParams().width = s2;
				RelLayoutTemp2[i].requestLayout();
				RelLayoutTemp3[i].getLayoutParams().width = s2;
				RelLayoutTemp3[i].requestLayout();
				RelLayoutTemp4[i].getLayoutParams().width = s2;
				RelLayoutTemp4[i].requestLayout();
				RelLayoutTemp5[i].getLayoutParams().width = s2;
				RelLayoutTemp5[i].requestLayout();
				RelLayoutTemp6[i].getLayoutParams().width = s2;
				RelLayoutTemp6[i].requestLayout();

			}
		} else {
			// init singola
			holder1[0] = (LinearLayout) views.get(0).findViewById(R.id.holder1);
			holder2[0] = (LinearLayout) views.get(0).findViewById(R.id.holder2);
			holder3[0] = (LinearLayout) views.get(0).findViewById(R.id.holder3);

			holder1[0].setVisibility(View.GONE);
			holder2[0].setVisibility(View.GONE);
			holder3[0].setVisibility(View.GONE);

			RelLayoutMain[0] = (RelativeLayout) views.get(0).findViewById(R.id.Main01);
			try {
				RelLayoutMain[0].setBackgroundResource(R.drawable.background);
			} catch (Exception e) {
				RelLayoutMain[0].setBackgroundResource(R.drawable.energy_control);
			}
		}

		// A new adapter over the rebuilt pages; this activity receives page changes for the
		// indicator dots.
		vpAdapter = new ViewPagerAdapter(views, this);
		vp = (ViewPager) findViewById(R.id.pager_main_activity);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);



		// Starts the mobile ads library and loads a banner on page 0, with the emulator as test
		// device.
		MobileAds.initialize(this, "YOUR_AD_UNIT_ID");

		mAdView = (AdView) views.get(0).findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		mAdView.loadAd(adRequest);
		StartPage = 0;
	}

	/**
	 * Collapses dots 2 to 5 to zero width and hides them, then shows one dot per page at 60 px
	 * wide. It depends on ids and views from initViews being the same length.
	 */
	private void initDots() {
		dotsAll = new ImageView[idsAll.length];
		for (int i = 0; i < idsAll.length; i++) {
			dotsAll[i] = (ImageView) findViewById(idsAll[i]);
			if (i > 0) {
				dotsAll[i].setVisibility(View.INVISIBLE);
				dotsAll[i].getLayoutParams().width = 0;
				dotsAll[i].requestLayout();
			}
		}

		dots = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) findViewById(ids[i]);
			dots[i].setVisibility(View.VISIBLE);
			dots[i].getLayoutParams().width = 60;
			dots[i].requestLayout();
		}
	}

	/**
	 * Successful status replies counted in the current fetchData round.
	 */
	private int job_count;

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Fills the dot of the selected page and empties the rest, e.g. with three pages and position
	 * 1: empty, full, empty.
	 */
	@Override
	public void onPageSelected(int position) {

		for (int i = 0; i < ids.length; i++) {
			if (position == i) {
				dots[i].setImageResource(R.drawable.dot_full);
			} else {
				dots[i].setImageResource(R.drawable.dot_empty);
			}
		}
	}
}
