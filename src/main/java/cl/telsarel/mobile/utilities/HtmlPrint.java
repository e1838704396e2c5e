package cl.telsarel.mobile.utilities;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cl.telsarel.mobile.listeners.PrinterListener;

/**
 * Prints a server-rendered page: it loads the URL in an off-screen WebView and hands the page to
 * Android's print framework. The listener, when not null, hears printSuccess once the print job
 * is handed over, or onPrinterBluetoothError if the page cannot be loaded.
 */
public class HtmlPrint {
    private final Activity activity;
    // Kept so the WebView lives until its page is handed to the print framework.
    private WebView webView;
    private boolean done;

    public HtmlPrint(Activity activity) {
        this.activity = activity;
    }

    public void print(String url, final PrinterListener listener) {
        done = false;
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                // Called after an error too, and again after redirects: only the first outcome
                // counts.
                if (done) return;
                done = true;
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                printManager.print("Documento", view.createPrintDocumentAdapter("Documento"), new PrintAttributes.Builder().build());
                if (listener != null) listener.printSuccess();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (done) return;
                done = true;
                if (listener != null) listener.onPrinterBluetoothError("No se pudo cargar el documento: " + description);
            }
        });
        webView.loadUrl(url);
    }
}
