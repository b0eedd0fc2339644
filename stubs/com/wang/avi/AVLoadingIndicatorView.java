// Stand-in for the AVLoadingIndicatorView library (not served): an indeterminate ProgressBar;
// b() shows it, a() hides it.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void b() {
        setVisibility(VISIBLE);
    }

    public void a() {
        setVisibility(GONE);
    }
}
