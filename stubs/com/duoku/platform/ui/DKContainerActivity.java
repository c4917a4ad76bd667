// Stand-in for the Duoku SDK's screen container.
package com.duoku.platform.ui;

import android.app.Activity;

public class DKContainerActivity extends Activity {
}
