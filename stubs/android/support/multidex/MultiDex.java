/*
 * Stand-in for the support library's MultiDex (called as MultiDex.install(Context)). The runtimes
 * this build targets load every class from one archive, so there is nothing to install.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
