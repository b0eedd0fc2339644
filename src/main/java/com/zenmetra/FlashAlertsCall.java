/*
 * Shows the preference screen built from R.xml.userpreferences; the static active flag is cleared
 * when the user backs out with the back button.
 */
package com.zenmetra;

import android.os.Bundle;
import android.preference.PreferenceActivity;

@SuppressWarnings("deprecation")
public class FlashAlertsCall extends PreferenceActivity {

	static boolean active = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.userpreferences);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		active = false;

	}
}
