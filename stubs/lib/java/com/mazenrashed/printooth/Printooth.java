// Stand-in for the Printooth library (com.mazenrashed.printooth), which no registry serves: only the members the app calls.
package com.mazenrashed.printooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.utilities.Printing;

/** Kotlin object seen from Java: Printooth.INSTANCE. The paired printer lives in SharedPreferences "printooth". */
public final class Printooth {
    public static final Printooth INSTANCE = new Printooth();
    private static final String KEY_NAME = "paired_name";
    private static final String KEY_ADDRESS = "paired_address";
    private SharedPreferences prefs;
    private Printing printing;

    private Printooth() {
    }

    /** Also drops the current Printing (and its open socket), so a new app start reconnects. */
    public void init(Context context) {
        printing = null;
        prefs = context.getApplicationContext().getSharedPreferences("printooth", Context.MODE_PRIVATE);
    }

    public boolean hasPairedPrinter() {
        return prefs.contains(KEY_ADDRESS);
    }

    /** @return the paired printer, or null if none. */
    public PairedPrinter getPairedPrinter() {
        return hasPairedPrinter() ? new PairedPrinter(prefs.getString(KEY_NAME, null), prefs.getString(KEY_ADDRESS, null)) : null;
    }

    public void setPrinter(String name, String address) {
        prefs.edit().putString(KEY_NAME, name).putString(KEY_ADDRESS, address).apply();
    }

    public void removeCurrentPrinter() {
        prefs.edit().remove(KEY_NAME).remove(KEY_ADDRESS).apply();
    }

    /** One Printing for the app, so a callback set on printer() applies to every later print. */
    public Printing printer() {
        if (printing == null) printing = new Printing();
        return printing;
    }
}
