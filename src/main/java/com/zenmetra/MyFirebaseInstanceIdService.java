/*
 * Logs the device's current Firebase registration token under the MyRefreshedToken tag whenever
 * Firebase reports that the token was refreshed.
 */
package com.zenmetra;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.d("MyRefreshedToken", refreshedToken);
    }

}
