// Stand-in for the exit-ad dialog builder: no ad server here, so it shows nothing and never handles Back.
package a.a.a;

import android.app.Activity;
import android.content.Context;

public class a_2 {

    private a_2() {
    }

    /** Starts a builder. */
    public static a_2 a(Context context) {
        return new a_2();
    }

    /** Whether the exit dialog is handling Back: never, so Back leaves at once. */
    public static boolean a(Activity activity) {
        return false;
    }

    public a_2 b(int value) {
        return this;
    }

    public a_2 a(int value) {
        return this;
    }

    public a_2 c(int value) {
        return this;
    }

    public a_2 a(boolean value) {
        return this;
    }

    public a_2 c(boolean value) {
        return this;
    }

    public a_2 a(d listener) {
        return this;
    }

    /** Would show the dialog; there is no ad to show, so nothing happens and the listener is not called. */
    public void b() {
    }
}
