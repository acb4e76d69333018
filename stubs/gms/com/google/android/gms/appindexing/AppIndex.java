// Stand-in for Google Play services' AppIndex (not available here).
package com.google.android.gms.appindexing;

public class AppIndex {
    public static final Object API = new Object();
}
