// Stand-in for the Printooth library (com.mazenrashed.printooth), which no registry serves: only the members the app calls.
package com.mazenrashed.printooth.utilities;

/** Print progress, delivered on the main thread. */
public interface PrintingCallback {
    void connectingWithPrinter();

    void printingOrderSentSuccessfully();

    void connectionFailed(String error);

    void onError(String error);

    void onMessage(String message);
}
