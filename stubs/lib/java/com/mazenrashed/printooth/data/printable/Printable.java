// Stand-in for the Printooth library (com.mazenrashed.printooth), which no registry serves: only the members the app calls.
package com.mazenrashed.printooth.data.printable;

public interface Printable {
    /** @return the ESC/POS bytes this item sends to the printer. */
    byte[] getPrintableByteArray();
}
