// Stand-in for AndroidX AppCompat's AppCompatActivity: Debian's aapt cannot build AppCompat's
// resources, so this is a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
