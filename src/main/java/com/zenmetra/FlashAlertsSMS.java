/*
 * Shows the preference screen inflated from R.xml.flash_sms, with no behaviour beyond loading it.
 */
package com.zenmetra;

import android.os.Bundle;
import android.preference.PreferenceActivity;

@SuppressWarnings("deprecation")
public class FlashAlertsSMS extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.flash_sms);
	}
}
