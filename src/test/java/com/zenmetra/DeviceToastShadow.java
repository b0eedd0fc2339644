/*
 * A test shadow that makes Toast.makeText return a toast carrying a real text view.
 */
package com.zenmetra;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's text toast: a device gives an app at targetSdk 28 the platform's text-toast view,
 * where Robolectric's Toast keeps only the text.
 */
@Implements(Toast.class)
public class DeviceToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // The platform view holds the text in android.R.id.message, which lets a test read the
        // shown text's color.
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
