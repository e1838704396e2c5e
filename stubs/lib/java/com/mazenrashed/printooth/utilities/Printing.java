// Stand-in for the Printooth library (com.mazenrashed.printooth), which no registry serves: only the members the app calls.
package com.mazenrashed.printooth.utilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.data.printable.Printable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends print jobs to the paired printer over an RFCOMM (SPP) socket. Jobs run one after another on a
 * background thread; the socket stays open between jobs while the paired printer is the same.
 */
public class Printing {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PrintingCallback printingCallback;
    private BluetoothSocket socket;
    private String socketAddress;

    public void setPrintingCallback(PrintingCallback printingCallback) {
        this.printingCallback = printingCallback;
    }

    public void print(ArrayList<Printable> printables) {
        executor.execute(() -> send(printables));
    }

    private void send(ArrayList<Printable> printables) {
        PairedPrinter printer = Printooth.INSTANCE.getPairedPrinter();
        if (socket == null || !printer.getAddress().equals(socketAddress)) {
            post(callback -> callback.connectingWithPrinter());
            try {
                socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(printer.getAddress()).createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                socketAddress = printer.getAddress();
            } catch (IOException | SecurityException e) {
                socket = null;
                post(callback -> callback.connectionFailed(e.getMessage()));
                return;
            }
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{0x1B, '@'});
            for (Printable printable : printables) out.write(printable.getPrintableByteArray());
            out.flush();
            post(callback -> callback.printingOrderSentSuccessfully());
        } catch (IOException e) {
            socket = null;
            post(callback -> callback.onError(e.getMessage()));
        }
    }

    private interface Event {
        void deliver(PrintingCallback callback);
    }

    /** Delivers the event on the main thread to the callback set at that moment, if any. */
    private void post(Event event) {
        mainHandler.post(() -> {
            if (printingCallback != null) event.deliver(printingCallback);
        });
    }
}
