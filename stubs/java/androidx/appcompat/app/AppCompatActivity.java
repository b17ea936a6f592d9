// Stand-in for androidx.appcompat's AppCompatActivity: the platform Activity does the work.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity directly, unlike the library's class, which extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
