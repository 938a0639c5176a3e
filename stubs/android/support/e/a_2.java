/*
 * Stand-in for the support library's multidex installer (called as a_2.a(Context)). The runtimes
 * this build targets load every class from one archive, so there is nothing to install.
 */
package android.support.e;

import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    public static void a(Context context) {
    }
}
