// Stand-in for the DantSu ESCPOS-ThermalPrinter-Android library, which no registry serves: only the members the app calls.
package com.dantsu.escposprinter.textparser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dantsu.escposprinter.EscPosPrinterSize;

public class PrinterTextParserImg {

    /**
     * Scales the bitmap to the printer width in dots and returns the ESC/POS raster command
     * (GS v 0 xL xH yL yH, then one bit per dot, 1 = black) as an upper-case hexadecimal string,
     * the content of an &lt;img&gt; tag.
     */
    public static String bitmapToHexadecimalString(EscPosPrinterSize printerSize, Bitmap bitmap) {
        int width = Math.round(printerSize.getPrinterWidthMM() * printerSize.getPrinterDpi() / 25.4f);
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int bytesPerRow = (width + 7) / 8;
        StringBuilder hex = new StringBuilder("1D763000");
        appendHex(hex, bytesPerRow & 0xFF);
        appendHex(hex, bytesPerRow >> 8);
        appendHex(hex, height & 0xFF);
        appendHex(hex, height >> 8);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            scaled.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += 8) {
                int b = 0;
                for (int bit = 0; bit < 8 && x + bit < width; bit++) {
                    int p = row[x + bit];
                    // Opaque pixels darker than mid-grey print; transparent ones stay white.
                    if (Color.alpha(p) > 127 && Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 128000) {
                        b |= 0x80 >> bit;
                    }
                }
                appendHex(hex, b);
            }
        }
        return hex.toString();
    }

    public static String bitmapToHexadecimalString(EscPosPrinterSize printerSize, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return bitmapToHexadecimalString(printerSize, ((BitmapDrawable) drawable).getBitmap());
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmapToHexadecimalString(printerSize, bitmap);
    }

    private static void appendHex(StringBuilder hex, int b) {
        hex.append(Character.toUpperCase(Character.forDigit(b >> 4, 16))).append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
    }
}
