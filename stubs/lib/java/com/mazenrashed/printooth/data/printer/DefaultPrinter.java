// Stand-in for the Printooth library (com.mazenrashed.printooth), which no registry serves: only the members the app calls.
package com.mazenrashed.printooth.data.printer;

/** Only the Kotlin companion constants the app reads (ESC/POS parameter values). */
public class DefaultPrinter {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** ESC t 16: Windows-1252. */
        public int getCHARCODE_PC1252() {
            return 16;
        }

        /** ESC a 2. */
        public int getALIGNMENT_RIGHT() {
            return 2;
        }

        /** ESC E 1. */
        public int getEMPHASIZED_MODE_BOLD() {
            return 1;
        }

        /** ESC - 1. */
        public int getUNDERLINED_MODE_ON() {
            return 1;
        }
    }
}
