// Stand-in for Google Play services' connection result (b.a.b.a.c.b_2); the stand-in client never fails.
package b.a.b.a.c;

import android.app.Activity;

public class b_2 {
    public int J() {
        return 0;
    }

    public boolean M() {
        return false;
    }

    public void a(Activity activity, int requestCode) {
    }
}
