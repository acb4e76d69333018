/*
 * Edits and stores the settings of one relay controller: its address and login, pulse mode and
 * pulse length per relay, start/end timers for two relays, classic or direct mode, relay labels,
 * custom images for four states of each relay, a background and the refresh rate. onCreate halts
 * the main screen's refresh timer, binds every view, fills them through loadSettings and then
 * init, and imports the first row of a database file if one exists before deleting that file.
 * Values live as one JSON text stored through Util under the key "settings". onPause writes that
 * JSON back through saveSettings and then re-arms or cancels the refresh timer. Image picks return
 * through onActivityResult and set the path fields that saveSettings persists.
 */
package com.garmefen.plc2relayonoff;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garmefen.plc2relayonoff.library.AbstractWheel;
import com.garmefen.plc2relayonoff.library.ListNumericWheelAdapter;
import com.garmefen.plc2relayonoff.library.OnWheelScrollListener;
import com.garmefen.plc2relayonoff.utils.Banner;
import com.garmefen.plc2relayonoff.utils.IPAddressValidator;
import com.garmefen.plc2relayonoff.utils.PurchaseHelper;
import com.garmefen.plc2relayonoff.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity
{   
	/* Settings */
	private ListNumericWheelAdapter wheel_adapter;
	/**
	 * Wheel whose item index points into m_list, so the selected index, not a raw number, decides
	 * the refresh rate.
	 */
	private AbstractWheel wheel_refresh; 
	/**
	 * Rebuilt on every save to hold exactly one controller object, the one built from the current
	 * form.
	 */
	private ArrayList<JSONObject> c_list;
    /**
     * Refresh choices in seconds, in wheel order: index 0 is 1 s and index 4 is 60 s.
     */
    private ArrayList<Integer> m_list;
    /**
     * Derived from refresh_rate in loadSettings (any nonzero rate means auto) and from the auto
     * radio button in saveSettings.
     */
    private boolean isAuto        = true; 
	/**
	 * Refresh period in seconds; 0 stands for manual refresh, both in memory and in the stored
	 * JSON.
	 */
	private int refresh_rate      = 1;//refresh is every 1s
	
	/**
	 * Refreshed from the purchase status each time the screen resumes.
	 */
	private boolean isPro = true;
	
	private IPAddressValidator validator;
	private RadioButton cb_auto;
	private RadioButton cb_manual;
	private EditText et_ipx;
	private EditText et_userx;
	private EditText et_passwordx;
	private CheckBox et_TRelay1x;
	private CheckBox et_TRelay2x;
	private EditText et_TRelayms1x;
	private EditText et_TRelayms2x;
	
	
	private CheckBox et_TStartTime1x;
    /**
     * Captured once when the activity object is built, so the initial hours below and the picker
     * minutes all reflect that moment, not when a dialog opens.
     */
    Calendar mcurrentTime = Calendar.getInstance();
    int hourTimeStart1 = mcurrentTime.get(Calendar.HOUR_OF_DAY);
    /**
     * Relay 1 start hour and minute: filled by loadSettings, replaced by the time picker, and
     * written by saveSettings as TRStartHH1 and TRStartMM1.
     */
    int hStartTime1=0, mStartTime1=0;
    
	private CheckBox et_TEndTime1x;
    int hourTimeEnd1 = mcurrentTime.get(Calendar.HOUR_OF_DAY);
    /**
     * Relay 1 end hour and minute, saved as TREndHH1 and TREndMM1.
     */
    int hEndTime1=0, mEndTime1=0;
    
	private CheckBox et_TStartTime2x;
    int hourTimeStart2 = mcurrentTime.get(Calendar.HOUR_OF_DAY);
    int hStartTime2=0, mStartTime2=0;
    
	private CheckBox et_TEndTime2x;
    int hourTimeEnd2 = mcurrentTime.get(Calendar.HOUR_OF_DAY);
    int hEndTime2=0, mEndTime2=0;
    /**
     * 0 means classic mode and 1 means direct mode; the two mode checkboxes are kept opposite so
     * this value always matches the one that is ticked.
     */
    int ModeUsed=0;
    
    /**
     * Relay 1 image flags, 0 or 1, recomputed from their checkboxes on every save.
     */
    int UseImageR1OnNull=0,UseImageR1On=0,UseImageR1OffNull=0,UseImageR1Off=0;
    /**
     * File paths of the chosen relay 1 images, set by the picker or by loaded JSON; a path with no
     * file behind it makes the button show its bundled drawable.
     */
    private String pathImageR1OnNull="";private String pathImageR1On="";
    private String pathImageR1OffNull="";private String pathImageR1Off="";
    
    /**
     * Relay 2 counterparts of the image flags and paths above, handled the same way.
     */
    int UseImageR2OnNull=0,UseImageR2On=0,UseImageR2OffNull=0,UseImageR2Off=0;
    private String pathImageR2OnNull="";private String pathImageR2On="";
    private String pathImageR2OffNull="";private String pathImageR2Off="";
    
	private Button btnTimeStart1;private Button btnTimeEnd1;
	private Button btnTimeStart2;private Button btnTimeEnd2;
	private CheckBox et_TDirectMode;
	private CheckBox et_TClassicMode;
	private EditText et_TLabelR1;private EditText et_TLabelR2;
	private CheckBox et_TLabelClassicMode;
	

	private CheckBox et_UseImageR1OnNull, et_UseImageR1On;
	private CheckBox et_UseImageR1OffNull, et_UseImageR1Off;
	private ImageButton btn_ImageR1OnNull, btn_ImageR1On;	
	private ImageButton btn_ImageR1OffNull, btn_ImageR1Off;	
	private GestureDetector gestureDetector;	

	private CheckBox et_UseImageR2OnNull, et_UseImageR2On;
	private CheckBox et_UseImageR2OffNull, et_UseImageR2Off;
	private ImageButton btn_ImageR2OnNull, btn_ImageR2On;	
	private ImageButton btn_ImageR2OffNull, btn_ImageR2Off;	
	/**
	 * Static, so these views and the chosen background are shared across instances of the
	 * activity.
	 */
	static Spinner spinRegRes;
	static ImageView TestSfondo;
	static ImageView TitleBarSfondo;
	/**
	 * Name of the selected background item; saveSettings stores it and loadSettings uses it to
	 * reselect the spinner.
	 */
	static String Sfondo = "";
	/**
	 * Drawable id resolved from Sfondo by name.
	 */
	static int res = 0;
	LinearLayout holder1;
		
	private int position = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every findViewById below must finish before loadSettings, which writes straight into
        // these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        
        /* Stop timer */
        MainActivity.RefrshActive = false;
        // Refresh stays halted while settings are edited; onPause restarts or cancels it from the
        // saved values.
        if (MainActivity.timerRefresh != null) MainActivity.timerRefresh.stop();
        
        TitleBarSfondo = (ImageView) findViewById(R.id.img_top_bar);
        holder1 = (LinearLayout) findViewById(R.id.Container_LinearLayout7);
        
        validator = new IPAddressValidator();
        c_list  = new ArrayList<JSONObject>();
        m_list  = new ArrayList<Integer>();
        // Must match the wheel order, since saveSettings reads m_list.get(currentItem) and init
        // searches this list for the stored rate.
        m_list.add(1);m_list.add(5);    m_list.add(10);
        m_list.add(30);m_list.add(60);

        cb_auto            = (RadioButton)findViewById(R.id.auto_refresh);
        cb_manual          = (RadioButton)findViewById(R.id.manual_refresh);
        
        wheel_refresh      = (AbstractWheel)findViewById(R.id.wheel_auto_refresh);
        
        et_ipx = (EditText)findViewById(R.id.cedit_ip);
        et_userx = (EditText)findViewById(R.id.cdefault_user);
        et_passwordx = (EditText)findViewById(R.id.cdefault_pw);
        et_TRelay1x = (CheckBox)findViewById(R.id.default_TRelay_Signal1);
        et_TRelayms1x = (EditText)findViewById(R.id.default_TRelay_ms1);
        et_TRelay2x = (CheckBox)findViewById(R.id.default_TRelay_Signal2);
        et_TRelayms2x = (EditText)findViewById(R.id.default_TRelay_ms2);
        
        et_TStartTime1x = (CheckBox)findViewById(R.id.TimerStartRelay1);
        et_TEndTime1x = (CheckBox)findViewById(R.id.TimerEndRelay1);
    	btnTimeStart1=(Button)findViewById(R.id.btnStartRelay1);
    	btnTimeEnd1=(Button)findViewById(R.id.btnEndRelay1);
    	
        et_TStartTime2x = (CheckBox)findViewById(R.id.TimerStartRelay2);
        et_TEndTime2x = (CheckBox)findViewById(R.id.TimerEndRelay2);
    	btnTimeStart2=(Button)findViewById(R.id.btnStartRelay2);
    	btnTimeEnd2=(Button)findViewById(R.id.btnEndRelay2);
        
        et_TClassicMode = (CheckBox)findViewById(R.id.cbActivate2W);
        et_TDirectMode = (CheckBox)findViewById(R.id.cbActivate2C);
        et_TLabelR1 = (EditText)findViewById(R.id.LabelR1);
        et_TLabelR2 = (EditText)findViewById(R.id.LabelR2);
        et_TLabelClassicMode = (CheckBox)findViewById(R.id.cbLabelClassicModeON);
        
        

        // ImageR1
        et_UseImageR1OnNull = (CheckBox)findViewById(R.id.cbUseImageR1OnNull);
        et_UseImageR1On = (CheckBox)findViewById(R.id.cbUseImageR1On);
        et_UseImageR1OffNull = (CheckBox)findViewById(R.id.cbUseImageR1OffNull);
        et_UseImageR1Off = (CheckBox)findViewById(R.id.cbUseImageR1Off);
        btn_ImageR1OnNull = (ImageButton)findViewById(R.id.btnImageR1OnNull);
        
        // SingleTapConfirm returns true only on a single tap up, so the detector reports true only
        // for the event that ends a tap.
        gestureDetector = new GestureDetector(this, new SingleTapConfirm());
        
        // Only this image button uses a touch listener: a confirmed tap opens the picker with
        // request code 1110 and consumes the event, while every other touch event returns false so
        // the button's own handling still runs.
        btn_ImageR1OnNull.setOnTouchListener(new View.OnTouchListener()
        {

            public boolean onTouch(View v, MotionEvent event) {

                boolean needScrolling = true;
                    if (gestureDetector.onTouchEvent(event)) {
                    	SettingsActivity.this.onClickImageR1OnNull(v);
                        Toast.makeText(getApplicationContext(), "Evento Click", Toast.LENGTH_LONG).show();
                    } else {
                        needScrolling = false;
                    }

                    return needScrolling;

            }
        });

        
        btn_ImageR1On = (ImageButton)findViewById(R.id.btnImageR1On);
        btn_ImageR1OffNull = (ImageButton)findViewById(R.id.btnImageR1OffNull);
        btn_ImageR1Off = (ImageButton)findViewById(R.id.btnImageR1Off);

        // Bundled defaults shown first; loadSettings swaps in decoded custom images when their
        // files exist.
        btn_ImageR1OnNull.setImageResource(R.drawable.i1nullon);
        btn_ImageR1On.setImageResource(R.drawable.i1on);
        btn_ImageR1OffNull.setImageResource(R.drawable.i2nulloff);
        btn_ImageR1Off.setImageResource(R.drawable.i2off);
        
        // Image R2
        et_UseImageR2OnNull = (CheckBox)findViewById(R.id.cbUseImageR2OnNull);
        et_UseImageR2On = (CheckBox)findViewById(R.id.cbUseImageR2On);
        et_UseImageR2OffNull = (CheckBox)findViewById(R.id.cbUseImageR2OffNull);
        et_UseImageR2Off = (CheckBox)findViewById(R.id.cbUseImageR2Off);
        btn_ImageR2OnNull = (ImageButton)findViewById(R.id.btnImageR2OnNull);
        btn_ImageR2On = (ImageButton)findViewById(R.id.btnImageR2On);
        btn_ImageR2OffNull = (ImageButton)findViewById(R.id.btnImageR2OffNull);
        btn_ImageR2Off = (ImageButton)findViewById(R.id.btnImageR2Off);
        // Relay 2 defaults use their own set of drawables, distinct from relay 1.
        btn_ImageR2OnNull.setImageResource(R.drawable.i3nullon);
        btn_ImageR2On.setImageResource(R.drawable.i3on);
        btn_ImageR2OffNull.setImageResource(R.drawable.i4nulloff);
        btn_ImageR2Off.setImageResource(R.drawable.i4off);

        spinRegRes = (Spinner) findViewById(R.id.spinnerRegRes);
        // Looks up the selected item's text as a drawable name in this package and previews it;
        // getIdentifier returns 0 when no drawable has that name, and any exception, such as a
        // preview view not yet bound, is swallowed, leaving the preview unchanged.
        spinRegRes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try
				{
					// Whatever item was selected last is what saveSettings persists as the
					// background.
					Sfondo = spinRegRes.getSelectedItem().toString();
					res = getBaseContext().getResources().getIdentifier(Sfondo, "drawable", getPackageName());
					TestSfondo.setImageResource(res);
					
				}
				catch(Exception ei)
				{
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        // Bound after the listener is registered; the listener reads this static field only when a
        // selection event arrives.
        TestSfondo = (ImageView)findViewById(R.id.imgTestSfondo);

		// loadSettings runs before init so the wheel can be positioned from the loaded
		// refresh_rate and isAuto.
		loadSettings();
        init();
        
        /* Load data base if it exists */
        DatabaseDatiWbs dbAdapter = DatabaseDatiWbs.getDBAdapterInstance(this);
		// Runs only when the database file exists; its first row overwrites the connection and
		// pulse fields just loaded from JSON, and the file is deleted afterwards so the import
		// happens once.
		File DataBase=new File(DatabaseDatiWbs.DB_PATH,DatabaseDatiWbs.DB_NAME);
        if(DataBase.exists())
        {
        	try {
				dbAdapter.createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	dbAdapter.openDataBase();
        	Cursor cur;
        	int MyTRelay1;
        	int MyTRelay2;
            // Only the first row returned is read, with columns taken by position for URL, PORT,
            // USER and PASSWORD.
            String query = "SELECT _ID, URL, PORT, USER, PASSWORD, TRelay1, Timer1, TRelay2, Timer2    FROM datiwbs ";
            cur = dbAdapter.selectRecordsFromDB(query,null);
	        if (cur.getCount()>0)
	        {
	        	cur.moveToFirst();
	        	String stmp = cur.getString(1)+":"+cur.getString(2);
				et_ipx.setText(stmp);
				et_userx.setText(cur.getString(3));
				et_passwordx.setText(cur.getString(4));
            	// A TRelay value above zero ticks pulse mode; zero or a negative value clears it.
            	MyTRelay1 = cur.getInt(cur.getColumnIndex("TRelay1"));
            	if(MyTRelay1>0){et_TRelay1x.setChecked(true);}else{et_TRelay1x.setChecked(false);}
				et_TRelayms1x.setText(""+cur.getInt(cur.getColumnIndex("Timer1")));
            	MyTRelay2 = cur.getInt(cur.getColumnIndex("TRelay2"));
            	if(MyTRelay2>0){et_TRelay2x.setChecked(true);}else{et_TRelay2x.setChecked(false);}
				et_TRelayms2x.setText(""+cur.getInt(cur.getColumnIndex("Timer2")));
	        }
	        cur.close();
        dbAdapter.close();
        	DataBase.delete();
        }
    }
    /**
     * Pulse mode and the relay 1 timers are exclusive: any click clears both timer checkboxes and
     * explains why, whether the box was just ticked or unticked.
     */
    public void onClickTRelay1(View v) {
    	et_TStartTime1x.setChecked(false);
    	et_TEndTime1x.setChecked(false);
		MessageBox(getResources().getString(R.string.TimerStartEndTitle),getResources().getString(R.string.TimerStartEndtext3));
    }
    /**
     * Relay 2 counterpart: clears both relay 2 timer checkboxes on every click.
     */
    public void onClickTRelay2(View v) {
    	et_TStartTime2x.setChecked(false);
    	et_TEndTime2x.setChecked(false);
		MessageBox(getResources().getString(R.string.TimerStartEndTitle),getResources().getString(R.string.TimerStartEndtext3));
    }
    /**
     * Unticking classic ticks direct and the reverse, so exactly one mode stays on after each
     * click and ModeUsed follows it.
     */
    public void onClickTClassicMode(View v) {
    	if(et_TClassicMode.isChecked()){et_TDirectMode.setChecked(false);ModeUsed=0;}
    	else{et_TDirectMode.setChecked(true);ModeUsed=1;}
		MessageBox(getResources().getString(R.string.TimerStartEndTitle),getResources().getString(R.string.TimerStartEndtext30));
    }
    /**
     * Mirror of onClickTClassicMode for the direct mode box.
     */
    public void onClickTDirectMode(View v) {
    	if(et_TDirectMode.isChecked()){et_TClassicMode.setChecked(false);ModeUsed=1;}
    	else{et_TClassicMode.setChecked(true);ModeUsed=0;}
		MessageBox(getResources().getString(R.string.TimerStartEndTitle),getResources().getString(R.string.TimerStartEndtext30));
    }
    /**
     * Only ticking does anything: it clears relay 1 pulse mode and forces auto refresh at 1 s
     * (wheel index 0, first entry of m_list), since timers rely on frequent refresh; unticking
     * leaves everything as is.
     */
    public void onClickTStartTime1(View v) {
    	if(et_TStartTime1x.isChecked()){Toast.makeText(this, "E' attivo", Toast.LENGTH_SHORT).show();
    	et_TRelay1x.setChecked(false);
        cb_auto.setChecked(true); isAuto=true;
        refresh_rate=1;
        wheel_refresh.setCurrentItem(0);
		MessageBox(getResources().getString(R.string.TimerStartEndTitle),getResources().getString(R.string.TimerStartEndtext3));
    	}
    }        
	/**
	 * Same rule as the start timer for relay 1's end time, without the short toast.
	 */
	public void onClickTEndTime1(View v) {
    	if(et_TEndTime1x.isChecked()){
    	et_TRelay1x.setChecked(false);
        cb_auto.setChecked(true); isAuto=true;
        refresh_rate=1;
        wheel_refresh.setCurrentItem(0);
		MessageBox(getResources().getString(R.string.TimerStartEndTitle),getResources().getString(R.string.TimerStartEndtext3));
    	}
    }
	/**
	 * Relay 2 counterpart: ticking clears relay 2 pulse mode and forces auto refresh at 1 s.
	 */
	public void onClickTStartTime2(View v) {
    	if(et_TStartTime2x.isChecked()){
    	et_TRelay2x.setChecked(false);
        cb_auto.setChecked(true); isAuto=true;
        refresh_rate=1;
        wheel_refresh.setCurrentItem(0);
		MessageBox(getResources().getString(R.string.TimerStartEndTitle),getResources().getString(R.string.TimerStartEndtext3));
    	}
    }
	/**
	 * Relay 2 end time, with the same effects as its start time.
	 */
	public void onClickTEndTime2(View v) {
    	if(et_TEndTime2x.isChecked()){
    	et_TRelay2x.setChecked(false);
        cb_auto.setChecked(true); isAuto=true;
        refresh_rate=1;
        wheel_refresh.setCurrentItem(0);
		MessageBox(getResources().getString(R.string.TimerStartEndTitle),getResources().getString(R.string.TimerStartEndtext3));
    	}
    }        
	
	/**
	 * Message text goes through Html.fromHtml, so string resources may carry markup; OK, back or a
	 * tap outside dismisses it.
	 */
	public void MessageBox(String Title,String Message)
	{
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
		dlgAlert.setMessage(Html.fromHtml(Message));
		dlgAlert.setTitle(Title);
		dlgAlert.setPositiveButton("OK", null);
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}        
	
	/**
	 * The dialog opens at the hour and minute from when the activity was created, not at the saved
	 * start time; the label is built without padding, so 9:05 shows as "9:5".
	 */
	public void onClickStartTime1(View v) {
    int minuteTimeStart = mcurrentTime.get(Calendar.MINUTE);
    TimePickerDialog mTimePicker;
    mTimePicker = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            // Only these fields change here; the value reaches storage when saveSettings runs in
            // onPause.
            hStartTime1 = selectedHour;
            mStartTime1 = selectedMinute;
            btnTimeStart1.setText(hStartTime1+":"+mStartTime1);
        }
    },hourTimeStart1, minuteTimeStart, true);//Yes 24 hour time
    mTimePicker.setTitle("Select Time");
    mTimePicker.show();
	
	}    
	/**
	 * Same pattern as onClickStartTime1, writing relay 1's end hour and minute.
	 */
	public void onClickEndTime1(View v) {
    int minuteTimeEnd = mcurrentTime.get(Calendar.MINUTE);
    TimePickerDialog mTimePicker;
    mTimePicker = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            hEndTime1 = selectedHour;
            mEndTime1 = selectedMinute;
            btnTimeEnd1.setText(hEndTime1+":"+mEndTime1);
        }
    },hourTimeEnd1, minuteTimeEnd, true);//Yes 24 hour time
    mTimePicker.setTitle("Select Time");
    mTimePicker.show();
	
	}  
	/**
	 * Same pattern, writing relay 2's start hour and minute.
	 */
	public void onClickStartTime2(View v) {
    int minuteTimeStart = mcurrentTime.get(Calendar.MINUTE);
    TimePickerDialog mTimePicker;
    mTimePicker = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            hStartTime2 = selectedHour;
            mStartTime2 = selectedMinute;
            btnTimeStart2.setText(hStartTime2+":"+mStartTime2);
        }
    },hourTimeStart2, minuteTimeStart, true);//Yes 24 hour time
    mTimePicker.setTitle("Select Time");
    mTimePicker.show();
	}    
	/**
	 * Same pattern, writing relay 2's end hour and minute.
	 */
	public void onClickEndTime2(View v) {
    int minuteTimeEnd = mcurrentTime.get(Calendar.MINUTE);
    TimePickerDialog mTimePicker;
    mTimePicker = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            hEndTime2 = selectedHour;
            mEndTime2 = selectedMinute;
            btnTimeEnd2.setText(hEndTime2+":"+mEndTime2);
        }
    },hourTimeEnd2, minuteTimeEnd, true);//Yes 24 hour time
    mTimePicker.setTitle("Select Time");
    mTimePicker.show();

	}  
	
    @Override
    protected void onResume() {
        super.onResume();
        
        // isPro is true only when the stored purchase status equals Banner.PREMIUM.
        Banner token = PurchaseHelper.getPurchaseStatus(this);
        if(token.equals(Banner.PREMIUM)){ isPro = true;}
        else{ isPro = false; }
    }
    
    /**
     * Binds m_list to the wheel, makes any wheel scroll switch to auto refresh, then selects the
     * index whose value equals refresh_rate, e.g. 30 selects index 3; a rate not in the list, such
     * as 0 for manual, leaves the wheel where it is.
     */
    private void init() {
    	/* Set refresh list adapter */
        wheel_adapter = new ListNumericWheelAdapter(this, m_list);
        wheel_adapter.setItemResource(R.layout.wheel_text_centered);
        wheel_adapter.setItemTextResource(R.id.text);
        
        // A failure to attach the adapter is only logged, and the rest of setup goes on.
        try { wheel_refresh.setViewAdapter(wheel_adapter);
        } catch(Exception e) { e.printStackTrace();}
        
        wheel_refresh.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(AbstractWheel wheel) {
                /* set auto refresh */
                isAuto = true;
                cb_auto.setChecked(isAuto);
            }
            public void onScrollingFinished(AbstractWheel wheel) {
            }
        });
        /* Update refresh wheel */
        for(int i=0; i<m_list.size(); i++) {
        	if(m_list.get(i) == refresh_rate) {
        		wheel_refresh.setCurrentItem(i); break;}}
                cb_auto.setChecked(isAuto);
    }

// OPEN spinner with specified text selected
    public void setSpinText(Spinner spin, String text)
    {
        // Selects every item whose text contains the given text, so the last match wins; an empty
        // text matches every item and ends on the last one.
        for(int i= 0; i < spin.getAdapter().getCount(); i++)
        {
            if(spin.getAdapter().getItem(i).toString().contains(text))
            {
            	spin.setSelection(i);
            }
        }
    }	
	
    /* Load settings, controllers, IP addresses */
    private void loadSettings() {
    	try {
        	// If nothing is stored or the text is not valid JSON, this throws and the outer catch
        	// fills defaults.
        	JSONObject settings = new JSONObject(Util.getData(this, "settings", ""));
        	// A missing "refresh_rate" or "Sfondo" key throws as well, so none of the controller
        	// data below is loaded.
        	refresh_rate = Integer.parseInt( settings.getString("refresh_rate") );
        	setSpinText(spinRegRes, settings.getString("Sfondo"));        	

        	// Every controller overwrites the same form fields, so the last one in the array wins;
        	// saveSettings always writes exactly one.
        	if(settings.has("controllers")) {
            	JSONArray ctrls = settings.getJSONArray("controllers");
            	for(int i=0; i<ctrls.length(); i++) {
                	String ur = ctrls.getJSONObject(i).getString("ip");//ip
            		String urip = ctrls.getJSONObject(i).getString("visual_ip");//visual_ip
                	String us = ctrls.getJSONObject(i).getString("user");//user
                	String pw = ctrls.getJSONObject(i).getString("password");//password
                	// Prefixing "0" turns an empty value into 0 and leaves numbers intact, e.g. ""
                	// becomes "0" and gives 0, while "1" becomes "01" and gives 1; non-numeric
                	// text still throws to the outer catch.
                	int TR1 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TRelay1"));
                	int TR2 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TRelay2"));
                	// An empty visual_ip, which saveSettings writes when the address field was
                	// left blank, resets the connection and pulse flags to their defaults.
                	if(TextUtils.isEmpty(urip)) {
                		ur = "http://203.0.113.10:8006"; us = "admin"; pw = "admin";
                		TR1 = 0; TR2 = 0;
                	}
                	et_ipx.setText(ur);
                	et_userx.setText(us);
                	et_passwordx.setText(pw);
                	if(TR1>0){et_TRelay1x.setChecked(true);}else{et_TRelay1x.setChecked(false);}
                	if(TR2>0){et_TRelay2x.setChecked(true);}else{et_TRelay2x.setChecked(false);}
                	// The pulse lengths are shown as stored, with no parsing.
                	et_TRelayms1x.setText(ctrls.getJSONObject(i).getString("TRelayms1"));
                	et_TRelayms2x.setText(ctrls.getJSONObject(i).getString("TRelayms2"));

                	/* Start/end timers of relay 1 and relay 2 */
                	int TRStart1 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TRStart1"));
                	hStartTime1 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TRStartHH1"));
                	mStartTime1 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TRStartMM1"));
                	// Labels are built without zero padding, e.g. hour 7 and minute 0 show "7:0".
                	btnTimeStart1.setText(hStartTime1+":"+mStartTime1);
                	int TREnd1 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TREnd1"));
                	hEndTime1 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TREndHH1"));
                	mEndTime1 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TREndMM1"));
                	btnTimeEnd1.setText(hEndTime1+":"+mEndTime1);
                	if(TRStart1>0){et_TStartTime1x.setChecked(true);}else{et_TStartTime1x.setChecked(false);}
                	if(TREnd1>0){et_TEndTime1x.setChecked(true);}else{et_TEndTime1x.setChecked(false);}
                	
                	int TRStart2 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TRStart2"));
                	hStartTime2 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TRStartHH2"));
                	mStartTime2 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TRStartMM2"));
                	btnTimeStart2.setText(hStartTime2+":"+mStartTime2);
                	int TREnd2 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TREnd2"));
                	hEndTime2 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TREndHH2"));
                	mEndTime2 = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("TREndMM2"));
                	btnTimeEnd2.setText(hEndTime2+":"+mEndTime2);
                	if(TRStart2>0){et_TStartTime2x.setChecked(true);}else{et_TStartTime2x.setChecked(false);}
                	if(TREnd2>0){et_TEndTime2x.setChecked(true);}else{et_TEndTime2x.setChecked(false);}
                	
                	// These keys sit in their own try blocks, so settings that lack them leave
                	// those views as they were and loading continues.
                	try{
                	ModeUsed=Integer.parseInt("0"+ctrls.getJSONObject(i).getString("ModeUsed"));
                	if(ModeUsed>0){et_TClassicMode.setChecked(false);et_TDirectMode.setChecked(true);}
                	else{et_TClassicMode.setChecked(true);et_TDirectMode.setChecked(false);}
                	}catch(Exception e){e.printStackTrace();}
                	try{
                	et_TLabelR1.setText(ctrls.getJSONObject(i).getString("LabelR1"));
                	et_TLabelR2.setText(ctrls.getJSONObject(i).getString("LabelR2"));
                	}catch(Exception e){e.printStackTrace();}
                	try{
                	int TLabelClassic = Integer.parseInt("0" + ctrls.getJSONObject(i).getString("LabelClassicMode"));
                	if(TLabelClassic>0){et_TLabelClassicMode.setChecked(true);}
                	else{et_TLabelClassicMode.setChecked(false);}
                	}catch(Exception e){e.printStackTrace();}


                    // Each image flag is parsed and applied on its own, so one missing key does
                    // not stop the rest.
                    try{
                    	UseImageR1OnNull=Integer.parseInt("0"+ctrls.getJSONObject(i).getString("UseImageR1OnNull"));
                        if(UseImageR1OnNull>0){et_UseImageR1OnNull.setChecked(true);}
                        else{et_UseImageR1OnNull.setChecked(false);}
                    	}catch(Exception e){e.printStackTrace();}
                    try{
                    	UseImageR1On=Integer.parseInt("0"+ctrls.getJSONObject(i).getString("UseImageR1On"));
                        if(UseImageR1On>0){et_UseImageR1On.setChecked(true);}
                        else{et_UseImageR1On.setChecked(false);}
                    	}catch(Exception e){e.printStackTrace();}
                    try{
                    	UseImageR1OffNull=Integer.parseInt("0"+ctrls.getJSONObject(i).getString("UseImageR1OffNull"));
                        if(UseImageR1OffNull>0){et_UseImageR1OffNull.setChecked(true);}
                        else{et_UseImageR1OffNull.setChecked(false);}
                    	}catch(Exception e){e.printStackTrace();}
                    try{
                    	UseImageR1Off=Integer.parseInt("0"+ctrls.getJSONObject(i).getString("UseImageR1Off"));
                        if(UseImageR1Off>0){et_UseImageR1Off.setChecked(true);}
                        else{et_UseImageR1Off.setChecked(false);}
                    	}catch(Exception e){e.printStackTrace();}

                        // These path reads are outside any inner try: a missing path key throws to
                        // the outer catch, which skips the rest of this controller and resets the
                        // connection fields.
                        pathImageR1OnNull=ctrls.getJSONObject(i).getString("pathImageR1OnNull");
                        pathImageR1On=ctrls.getJSONObject(i).getString("pathImageR1On");
                        pathImageR1OffNull=ctrls.getJSONObject(i).getString("pathImageR1OffNull");
                        pathImageR1Off=ctrls.getJSONObject(i).getString("pathImageR1Off");
                        Bitmap bitmap = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                		// A sample size of 1 decodes at full resolution.
                		options.inSampleSize = 1;
                		File imgFile = new  File(pathImageR1OnNull);
                		// A custom image is used only when its file exists and decodes; a missing
                		// file or a failed decode shows the bundled drawable instead.
                		if(imgFile.exists()){
                			bitmap = BitmapFactory.decodeFile(pathImageR1OnNull,options);
                			if(bitmap!=null)btn_ImageR1OnNull.setImageBitmap(bitmap);
                			else btn_ImageR1OnNull.setImageResource(R.drawable.i1nullon);
                		}
                		else
                		{
                			btn_ImageR1OnNull.setImageResource(R.drawable.i1nullon);
                		}
                		imgFile = new  File(pathImageR1On);
                		if(imgFile.exists()){
                			bitmap = BitmapFactory.decodeFile(pathImageR1On,options);
                			if(bitmap!=null)btn_ImageR1On.setImageBitmap(bitmap);
                			else btn_ImageR1On.setImageResource(R.drawable.i1on);
                		}
                		else
                		{
                			btn_ImageR1On.setImageResource(R.drawable.i1on);
                		}
                		imgFile = new  File(pathImageR1OffNull);
                		if(imgFile.exists()){
                			bitmap = BitmapFactory.decodeFile(pathImageR1OffNull,options);
                			if(bitmap!=null)btn_ImageR1OffNull.setImageBitmap(bitmap);
                			else btn_ImageR1OffNull.setImageResource(R.drawable.i2nulloff);
                		}
                		else
                		{
                			btn_ImageR1OffNull.setImageResource(R.drawable.i2nulloff);
                		}
                		imgFile = new  File(pathImageR1Off);
                		if(imgFile.exists()){
                			bitmap = BitmapFactory.decodeFile(pathImageR1Off,options);
                			if(bitmap!=null)btn_ImageR1Off.setImageBitmap(bitmap);
                			else btn_ImageR1Off.setImageResource(R.drawable.i2off);
                		}
                		else
                		{
                			btn_ImageR1Off.setImageResource(R.drawable.i2off);
                		}
                    
                    
                    
                    // Relay 2 flags follow the same per-key try pattern as relay 1.
                    try{
                    	UseImageR2OnNull=Integer.parseInt("0"+ctrls.getJSONObject(i).getString("UseImageR2OnNull"));
                        if(UseImageR2OnNull>0){et_UseImageR2OnNull.setChecked(true);}
                        else{et_UseImageR2OnNull.setChecked(false);}
                    	}catch(Exception e){e.printStackTrace();}
                    try{
                    	UseImageR2On=Integer.parseInt("0"+ctrls.getJSONObject(i).getString("UseImageR2On"));
                        if(UseImageR2On>0){et_UseImageR2On.setChecked(true);}
                        else{et_UseImageR2On.setChecked(false);}
                    	}catch(Exception e){e.printStackTrace();}
                    try{
                    	UseImageR2OffNull=Integer.parseInt("0"+ctrls.getJSONObject(i).getString("UseImageR2OffNull"));
                        if(UseImageR2OffNull>0){et_UseImageR2OffNull.setChecked(true);}
                        else{et_UseImageR2OffNull.setChecked(false);}
                    	}catch(Exception e){e.printStackTrace();}
                    try{
                    	UseImageR2Off=Integer.parseInt("0"+ctrls.getJSONObject(i).getString("UseImageR2Off"));
                        if(UseImageR2Off>0){et_UseImageR2Off.setChecked(true);}
                        else{et_UseImageR2Off.setChecked(false);}
                    	}catch(Exception e){e.printStackTrace();}
                    
                        // As with relay 1, a missing path key here ends loading through the outer
                        // catch.
                        pathImageR2OnNull=ctrls.getJSONObject(i).getString("pathImageR2OnNull");
                        pathImageR2On=ctrls.getJSONObject(i).getString("pathImageR2On");
                        pathImageR2OffNull=ctrls.getJSONObject(i).getString("pathImageR2OffNull");
                        pathImageR2Off=ctrls.getJSONObject(i).getString("pathImageR2Off");
                		// Reuses the same options and bitmap variable; each button falls back to
                		// its own bundled drawable.
                		imgFile = new  File(pathImageR2OnNull);
                		if(imgFile.exists()){
                			bitmap = BitmapFactory.decodeFile(pathImageR2OnNull,options);
                			if(bitmap!=null)btn_ImageR2OnNull.setImageBitmap(bitmap);
                			else btn_ImageR2OnNull.setImageResource(R.drawable.i3nullon);
                		}
                		else
                		{
                			btn_ImageR2OnNull.setImageResource(R.drawable.i3nullon);
                		}
                		imgFile = new  File(pathImageR2On);
                		if(imgFile.exists()){
                			bitmap = BitmapFactory.decodeFile(pathImageR2On,options);
                			if(bitmap!=null)btn_ImageR2On.setImageBitmap(bitmap);
                			else btn_ImageR2On.setImageResource(R.drawable.i3on);
                		}
                		else
                		{
                			btn_ImageR2On.setImageResource(R.drawable.i3on);
                		}
                		imgFile = new  File(pathImageR2OffNull);
                		if(imgFile.exists()){
                			bitmap = BitmapFactory.decodeFile(pathImageR2OffNull,options);
                			if(bitmap!=null)btn_ImageR2OffNull.setImageBitmap(bitmap);
                			else btn_ImageR2OffNull.setImageResource(R.drawable.i4nulloff);
                		}
                		else
                		{
                			btn_ImageR2OffNull.setImageResource(R.drawable.i4nulloff);
                		}
                		imgFile = new  File(pathImageR2Off);
                		if(imgFile.exists()){
                			bitmap = BitmapFactory.decodeFile(pathImageR2Off,options);
                			if(bitmap!=null)btn_ImageR2Off.setImageBitmap(bitmap);
                			else btn_ImageR2Off.setImageResource(R.drawable.i4off);
                		}
                		else
                		{
                			btn_ImageR2Off.setImageResource(R.drawable.i4off);
                		}

                    
            	}
            } }catch(Exception e) {
            // Restores only the connection, pulse and refresh fields; timer, mode, label and image
            // views keep whatever was applied before the failure.
            e.printStackTrace();
        	et_ipx.setText("http://203.0.113.10:8006");
        	et_userx.setText("admin");
        	et_passwordx.setText("admin");
        	et_TRelay1x.setChecked(false);
        	et_TRelay2x.setChecked(false);
        	et_TRelayms1x.setText("0");
        	et_TRelayms2x.setText("0");
            refresh_rate = 1;
        }
    	// Reached on both the success and the failure path, so the fallback rate of 1 also gives
    	// auto refresh.
    	isAuto = refresh_rate==0?false:true;
    }

    /**
     * Saving happens on every pause, including leaving through the back button, so no explicit
     * save action is needed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        /* Save settings */
        saveSettings();
        
        /* Continue or cancel auto refresh */
        if(isAuto && refresh_rate != 0) {
        	// Cancel timer
            Util.cancelTimer(this);
            // Restart timer
            Calendar c = Calendar.getInstance();
            // Next refresh fires refresh_rate seconds from now, e.g. 5 s from the moment of
            // pausing; cancelTimer is always called first, on both branches.
            c.add(Calendar.SECOND, refresh_rate);
            Util.setTimer(this, c.getTime());
        } else {
        	// Cancel timer
            Util.cancelTimer(this);
        }
    }
    
    /* Save settings */
    private void saveSettings() {
    	// The rate is taken from the wheel only in auto mode, e.g. index 2 gives 10 s; manual mode
    	// saves 0.
    	isAuto          = cb_auto.isChecked();
    	refresh_rate    = isAuto ? m_list.get(wheel_refresh.getCurrentItem()) : 0;
    	try {
	    	JSONObject settings = new JSONObject();
	    	// Auto mode stores the rate as a number and manual mode as the text "0"; loadSettings
	    	// reads both through getString and parseInt.
	    	settings.put("refresh_rate", isAuto==true? refresh_rate : "0");
    	    settings.put("Sfondo", Sfondo);
	    	JSONArray all_controllers = new JSONArray();
			JSONObject def = new JSONObject();
				String url = "" + et_ipx.getText();
				String user = "" + et_userx.getText();
				String password = "" + et_passwordx.getText();
				int TR1 = 0;
				int TR2 = 0;
				if(et_TRelay1x.isChecked()) TR1=1;
				if(et_TRelay2x.isChecked()) TR2=1;
				int TRms1 = 0;
				int TRms2 = 0;
				// The "0" prefix turns an empty field into 0; non-numeric text or a value too
				// large for an int throws, and 0 is stored.
				try{TRms1 = Integer.parseInt("0"+et_TRelayms1x.getText().toString());}catch(Exception e){TRms1=0;e.printStackTrace();}
				try{TRms2 = Integer.parseInt("0"+et_TRelayms2x.getText().toString());}catch(Exception e){TRms2=0;e.printStackTrace();}
				
				int TRStart1 = 0;// Timer Relay 1 abilitato Start
				if(et_TStartTime1x.isChecked()) TRStart1=1;
				int TREnd1 = 0;// Timer Relay 1 abilitato End
				if(et_TEndTime1x.isChecked()) TREnd1=1;
				int TRStart2 = 0;// Timer Relay 2 abilitato Start
				if(et_TStartTime2x.isChecked()) TRStart2=1;
				int TREnd2 = 0;// Timer Relay 2 abilitato End
				if(et_TEndTime2x.isChecked()) TREnd2=1;
					
				if(!url.startsWith("http://") ){ url = "http://" + url; }
				def.put("ip", "" + url + "" );
				def.put("visual_ip", url.replace("http://", "") );
				def.put("user", user );
				def.put("password", password );
				def.put("TRelay1", "" + TR1 );
				def.put("TRelayms1", "" + TRms1 );
				def.put("TRelay2", "" + TR2 );
				def.put("TRelayms2", "" + TRms2 );
				
		    	// Hours and minutes are stored as text whether or not the matching timer is
		    	// enabled.
		    	def.put("TRStart1", "" + TRStart1 ); def.put("TRStartHH1", "" + hStartTime1 );def.put("TRStartMM1", "" + mStartTime1 );
		    	def.put("TREnd1", "" + TREnd1 ); def.put("TREndHH1", "" + hEndTime1 );def.put("TREndMM1", "" + mEndTime1 );

		    	def.put("TRStart2", "" + TRStart2 ); def.put("TRStartHH2", "" + hStartTime2 );def.put("TRStartMM2", "" + mStartTime2 );
		    	def.put("TREnd2", "" + TREnd2 ); def.put("TREndHH2", "" + hEndTime2 );def.put("TREndMM2", "" + mEndTime2 );

                def.put("ModeUsed", ""+ModeUsed );
                def.put("LabelR1", ""+et_TLabelR1.getText().toString() );
                def.put("LabelR2", ""+et_TLabelR2.getText().toString() );
                int TLabelClassic = 0;
                if(et_TLabelClassicMode.isChecked()) TLabelClassic=1;
				def.put("LabelClassicMode", "" + TLabelClassic );

                // The image flags are recomputed from their checkboxes, so the fields always match
                // what the user sees when the JSON is written.
                if(et_UseImageR1OnNull.isChecked()) UseImageR1OnNull=1;else UseImageR1OnNull=0;
                def.put("UseImageR1OnNull", ""+ UseImageR1OnNull);
                if(et_UseImageR1On.isChecked()) UseImageR1On=1;else UseImageR1On=0;
                def.put("UseImageR1On", ""+ UseImageR1On);
                if(et_UseImageR1OffNull.isChecked()) UseImageR1OffNull=1;else UseImageR1OffNull=0;
                def.put("UseImageR1OffNull", ""+ UseImageR1OffNull);
                if(et_UseImageR1Off.isChecked()) UseImageR1Off=1;else UseImageR1Off=0;
                def.put("UseImageR1Off", ""+ UseImageR1Off);
                // Paths are saved even if the image never decoded, so the same file is tried again
                // on the next load.
                def.put("pathImageR1OnNull", ""+ pathImageR1OnNull);
                def.put("pathImageR1On", ""+ pathImageR1On);
                def.put("pathImageR1OffNull", ""+ pathImageR1OffNull);
                def.put("pathImageR1Off", ""+ pathImageR1Off);
                
                
                
                if(et_UseImageR2OnNull.isChecked()) UseImageR2OnNull=1;else UseImageR2OnNull=0;
                def.put("UseImageR2OnNull", ""+ UseImageR2OnNull);
                if(et_UseImageR2On.isChecked()) UseImageR2On=1;else UseImageR2On=0;
                def.put("UseImageR2On", ""+ UseImageR2On);
                if(et_UseImageR2OffNull.isChecked()) UseImageR2OffNull=1;else UseImageR2OffNull=0;
                def.put("UseImageR2OffNull", ""+ UseImageR2OffNull);
                if(et_UseImageR2Off.isChecked()) UseImageR2Off=1;else UseImageR2Off=0;
                def.put("UseImageR2Off", ""+ UseImageR2Off);
                def.put("pathImageR2OnNull", ""+ pathImageR2OnNull);
                def.put("pathImageR2On", ""+ pathImageR2On);
                def.put("pathImageR2OffNull", ""+ pathImageR2OffNull);
                def.put("pathImageR2Off", ""+ pathImageR2Off);
                
				// The controller list is cleared first so repeated saves never collect duplicates;
				// the loop then copies only index 0.
				c_list.clear();
				c_list.add(def);

			for(int i=0; i<1; i++) {
				all_controllers.put( c_list.get(i) );
			}
	    	settings.put("controllers", all_controllers);
	    	// Any exception while building the JSON is only logged, and nothing is written, so the
	    	// previously stored settings stay in place.
	    	Util.saveData(this, "settings", settings.toString() );
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
    }
    

    // ImageR1
    public void onClickImageR1OnNull(View v) 
    {
        // Picker request codes are 111x for relay 1 and 112x for relay 2, and the last digit picks
        // the state: 0 OnNull, 1 On, 2 OffNull, 3 Off; onActivityResult maps each code back to its
        // path field and button.
        Intent intent = new Intent(getBaseContext(), FileExplore.class);
    	startActivityForResult(intent, 1110);
    }
    public void onClickImageR1On(View v) 
    {
        Intent intent = new Intent(getBaseContext(), FileExplore.class);
    	startActivityForResult(intent, 1111);
    }
    public void onClickImageR1OffNull(View v) 
    {
        Intent intent = new Intent(getBaseContext(), FileExplore.class);
    	startActivityForResult(intent, 1112);
    }
    public void onClickImageR1Off(View v) 
    {
        Intent intent = new Intent(getBaseContext(), FileExplore.class);
    	startActivityForResult(intent, 1113);
    }
    // ImageR2
    public void onClickImageR2OnNull(View v) 
    {
        Intent intent = new Intent(getBaseContext(), FileExplore.class);
    	startActivityForResult(intent, 1120);
    }
    public void onClickImageR2On(View v) 
    {
        Intent intent = new Intent(getBaseContext(), FileExplore.class);
    	startActivityForResult(intent, 1121);
    }
    public void onClickImageR2OffNull(View v) 
    {
        Intent intent = new Intent(getBaseContext(), FileExplore.class);
    	startActivityForResult(intent, 1122);
    }
    public void onClickImageR2Off(View v) 
    {
        Intent intent = new Intent(getBaseContext(), FileExplore.class);
    	startActivityForResult(intent, 1123);
    }
    
    
    public void onAboutBtn(View v) {
        // Opens the about screen; this screen stays underneath, and its onPause still saves the
        // settings.
        Intent aboutIntent = new Intent(getBaseContext(), AboutActivity.class);
        startActivity(aboutIntent);
    }
    
    public void onBuyBtn(View v) {
    	// Opens a fixed web page in whichever app handles ACTION_VIEW for that address.
    	String url = "http://shop.example/product/140/lan-ds18b20-web-temperature-monitor.html";
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(url));
    	startActivity(i);
    }
    public void onAddBtn(View v) {
    }
    
    /* Picked images and purchase results are handled here */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Every image branch reads the picked path from the "some_key" extra, whatever the
    	// resultCode; a null data intent throws a NullPointerException, which the outer catch
    	// silently ignores, so nothing changes.
    	try{
    	// ImageR1
	        if(requestCode == 1110) 
	        {
	            String returnValue = data.getStringExtra("some_key");
	            // The path is stored before decoding, so a file that fails to decode is still
	            // saved while the button keeps its previous image.
	            pathImageR1OnNull = returnValue;
	            // The toast shows the picked path followed by a fixed suffix.
	            Toast.makeText(this, returnValue + "onRefreshBtn ... ", Toast.LENGTH_SHORT).show();
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inSampleSize = 1;
	            	Bitmap bitmap = BitmapFactory.decodeFile(returnValue,options);
	            	if(bitmap!=null) btn_ImageR1OnNull.setImageBitmap(bitmap);            
	        }
	        if(requestCode == 1111) 
	        {
	            String returnValue = data.getStringExtra("some_key");
	            pathImageR1On = returnValue;
	            Toast.makeText(this, returnValue + "onRefreshBtn ... ", Toast.LENGTH_SHORT).show();
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inSampleSize = 1;
	            	Bitmap bitmap = BitmapFactory.decodeFile(returnValue,options);
	                if(bitmap!=null) btn_ImageR1On.setImageBitmap(bitmap);            
	        }
	        if(requestCode == 1112) 
	        {
	            String returnValue = data.getStringExtra("some_key");
	            pathImageR1OffNull = returnValue;
	            Toast.makeText(this, returnValue + "onRefreshBtn ... ", Toast.LENGTH_SHORT).show();
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inSampleSize = 1;
	            	Bitmap bitmap = BitmapFactory.decodeFile(returnValue,options);
	                if(bitmap!=null) btn_ImageR1OffNull.setImageBitmap(bitmap);            
	        }
	        if(requestCode == 1113) 
	        {
	            String returnValue = data.getStringExtra("some_key");
	            pathImageR1Off = returnValue;
	            Toast.makeText(this, returnValue + "onRefreshBtn ... ", Toast.LENGTH_SHORT).show();
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inSampleSize = 1;
	            	Bitmap bitmap = BitmapFactory.decodeFile(returnValue,options);
	                if(bitmap!=null) btn_ImageR1Off.setImageBitmap(bitmap);            
	        }
	        
	
	    	// ImageR2
	        if(requestCode == 1120) 
	        {
	            // Relay 2 branches repeat the relay 1 pattern for their own path fields and
	            // buttons.
	            String returnValue = data.getStringExtra("some_key");
	            pathImageR2OnNull = returnValue;
	            Toast.makeText(this, returnValue + "onRefreshBtn ... ", Toast.LENGTH_SHORT).show();
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inSampleSize = 1;
	            	Bitmap bitmap = BitmapFactory.decodeFile(returnValue,options);
	                if(bitmap!=null) btn_ImageR2OnNull.setImageBitmap(bitmap);            
	        }
	        if(requestCode == 1121) 
	        {
	            String returnValue = data.getStringExtra("some_key");
	            pathImageR2On = returnValue;
	            Toast.makeText(this, returnValue + "onRefreshBtn ... ", Toast.LENGTH_SHORT).show();
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inSampleSize = 1;
	            	Bitmap bitmap = BitmapFactory.decodeFile(returnValue,options);
	                if(bitmap!=null) btn_ImageR2On.setImageBitmap(bitmap);            
	        }
	        if(requestCode == 1122) 
	        {
	            String returnValue = data.getStringExtra("some_key");
	            pathImageR2OffNull = returnValue;
	            Toast.makeText(this, returnValue + "onRefreshBtn ... ", Toast.LENGTH_SHORT).show();
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inSampleSize = 1;
	            	Bitmap bitmap = BitmapFactory.decodeFile(returnValue,options);
	                if(bitmap!=null) btn_ImageR2OffNull.setImageBitmap(bitmap);            
	        }
	        if(requestCode == 1123) 
	        {
	            String returnValue = data.getStringExtra("some_key");
	            pathImageR2Off = returnValue;
	            Toast.makeText(this, returnValue + "onRefreshBtn ... ", Toast.LENGTH_SHORT).show();
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inSampleSize = 1;
	            	Bitmap bitmap = BitmapFactory.decodeFile(returnValue,options);
	                if(bitmap!=null) btn_ImageR2Off.setImageBitmap(bitmap);            
	        }
    	
    		/* Purchase */
            /* handle activity result to retrieve data from Purchase Dialog */
    		if(requestCode == 1122) {
        		// The purchase JSON is parsed only when resultCode is RESULT_OK; its productId is
        		// recorded through PurchaseHelper with status 1, and a malformed purchase text is
        		// only logged.
        		final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
    			if(resultCode == RESULT_OK) {
                	try {
                        String sku = new JSONObject(purchaseData).getString("productId");
                        PurchaseHelper.updatePurchaseStatus(this, 1, sku);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
	    		}
	        }
    	} catch(NullPointerException e) { }
    }
    
    
    /* Manage manual refresh rates */
    public void onAL(View v) {
        // Steps the wheel back one item with animation and stops at index 0, the 1 s choice.
        int current = wheel_refresh.getCurrentItem();
        if(current > 0) {
        	wheel_refresh.setCurrentItem(current-1, true);
        }}
    public void onAR(View v) {
        // Steps the wheel forward one item with animation.
        int current = wheel_refresh.getCurrentItem();
        if(current <= m_list.size()) {
        	wheel_refresh.setCurrentItem(current+1, true);
        }
    }
    
	public void onBackBtn(View v) {
	    // Closing this screen triggers onPause, which saves the settings and re-arms or cancels
	    // the refresh timer.
	    finish();
	}

   /**
    * Answers true only for a single tap up, which makes gestureDetector.onTouchEvent true just for
    * the event that completes a tap.
    */
   private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }
}
}
