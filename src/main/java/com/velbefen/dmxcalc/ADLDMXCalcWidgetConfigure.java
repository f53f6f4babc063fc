/*
 * Configuration screen for the app widget: it shows the appwidget_configure layout and a short
 * toast, and sets no result and saves nothing.
 */
package com.velbefen.dmxcalc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * The configuration screen for the AppWidget.
 */
public class ADLDMXCalcWidgetConfigure extends Activity {
    public ADLDMXCalcWidgetConfigure() {
        super();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.appwidget_configure);
        Toast.makeText(getApplicationContext(), "We are in ClickOneActivity", Toast.LENGTH_SHORT).show();
}

}
