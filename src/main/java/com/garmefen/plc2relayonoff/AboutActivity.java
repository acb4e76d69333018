/*
 * Builds the about screen's text: the app name, a newline, then the version label and the
 * installed package's versionName, which stays empty when the package lookup throws.
 */
package com.garmefen.plc2relayonoff;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

// shows the app's name and version
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		String versionName = "";
		try {
			// Flag 0 asks for no extra package details, since only versionName is read.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView txtVersion = (TextView) findViewById(R.id.txtAboutVersion);
		txtVersion.setText(getString(R.string.app_name) + "\n" + getString(R.string.version) + " " + versionName);
	}
}
