// Stand-in for the DantSu ESCPOS-ThermalPrinter-Android library, which no registry serves: only the members the app calls.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the library's formatted text into ESC/POS bytes. Each line is split into columns by
 * [L] / [C] / [R]; a column holds text with &lt;b&gt;, &lt;u&gt; and &lt;font size='big|medium'&gt; tags,
 * or a whole &lt;img&gt;HEX&lt;/img&gt; (see PrinterTextParserImg) or &lt;barcode type='128' height='mm'&gt;.
 * A line with several columns is laid out on the characters per line, one equal cell per column.
 */
public class EscPosPrinter extends EscPosPrinterSize {
    /**
     * Only <b>, <u> and <font size> tags are parsed here, and a size other than big or medium
     * prints at normal size; other tags, such as the DantSu library's <qrcode>, are sent to the
     * printer as literal text, whereas the library parses them.
     */
    private static final Pattern TAG = Pattern.compile("<(/?)(b|u|font)(?:\\s+size='(\\w+)')?>");
    private static final Pattern BARCODE = Pattern.compile("<barcode type='(\\w+)'(?: height='(\\d+)')?>(.*)</barcode>");
    private final DeviceConnection connection;
    private final EscPosCharsetEncoding encoding;

    public EscPosPrinter(DeviceConnection connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) throws EscPosConnectionException {
        this(connection, printerDpi, printerWidthMM, printerNbrCharactersPerLine, new EscPosCharsetEncoding("windows-1252", 16));
    }

    public EscPosPrinter(DeviceConnection connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine, EscPosCharsetEncoding encoding) throws EscPosConnectionException {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        this.connection = connection.connect();
        this.encoding = encoding;
    }

    public void printFormattedTextAndCut(String text) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        Charset charset;
        try {
            charset = Charset.forName(encoding.charsetName);
        } catch (IllegalArgumentException e) {
            throw new EscPosEncodingException("Unsupported charset: " + encoding.charsetName);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bytes(out, 0x1B, '@', 0x1B, 't', encoding.escPosCharsetId);
        for (String line : text.split("\n")) {
            printLine(out, line.startsWith("[") ? line : "[L]" + line, charset);
        }
        bytes(out, '\n', '\n', '\n', 0x1D, 'V', 1);
        connection.write(out.toByteArray());
        connection.send();
    }

    private void printLine(ByteArrayOutputStream out, String line, Charset charset) throws EscPosParserException, EscPosBarcodeException {
        String[] columns = line.split("(?=\\[[LCR]\\])");
        if (columns.length == 1) {
            String content = columns[0].substring(3);
            bytes(out, 0x1B, 'a', "LCR".indexOf(columns[0].charAt(1)));
            if (content.startsWith("<img>")) {
                image(out, content);
            } else if (content.startsWith("<barcode")) {
                barcode(out, content);
            } else {
                text(out, content, charset);
            }
        } else {
            bytes(out, 0x1B, 'a', 0);
            int width = getPrinterNbrCharactersPerLine(), carry = 0;
            for (int i = 0; i < columns.length; i++) {
                String content = columns[i].substring(3);
                int cell = width / columns.length + (i == columns.length - 1 ? width % columns.length : 0);
                // A column longer than its cell eats into the next cells' padding.
                int free = cell - TAG.matcher(content).replaceAll("").length() + carry;
                carry = Math.min(free, 0);
                free = Math.max(free, 0);
                char align = columns[i].charAt(1);
                int before = align == 'L' ? 0 : align == 'R' ? free : free / 2;
                text(out, repeat(' ', before) + content + repeat(' ', free - before), charset);
            }
        }
        bytes(out, '\n');
    }

    private void text(ByteArrayOutputStream out, String content, Charset charset) {
        Matcher tag = TAG.matcher(content);
        int pos = 0;
        while (tag.find()) {
            bytes(out, content.substring(pos, tag.start()).getBytes(charset));
            boolean on = tag.group(1).isEmpty();
            if (tag.group(2).equals("b")) {
                bytes(out, 0x1B, 'E', on ? 1 : 0);
            } else if (tag.group(2).equals("u")) {
                bytes(out, 0x1B, '-', on ? 1 : 0);
            } else {
                // GS ! n: high nibble = width multiplier - 1, low nibble = height multiplier - 1.
                bytes(out, 0x1D, '!', !on ? 0 : "big".equals(tag.group(3)) ? 0x11 : "medium".equals(tag.group(3)) ? 0x01 : 0);
            }
            pos = tag.end();
        }
        bytes(out, content.substring(pos).getBytes(charset));
    }

    private void image(ByteArrayOutputStream out, String content) throws EscPosParserException {
        int end = content.indexOf("</img>");
        String hex = end < 0 ? "" : content.substring(5, end);
        if (hex.isEmpty() || hex.length() % 2 != 0) throw new EscPosParserException("Invalid <img> content");
        byte[] raster = new byte[hex.length() / 2];
        for (int i = 0; i < raster.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new EscPosParserException("Invalid hexadecimal in <img>");
            raster[i] = (byte) (hi << 4 | lo);
        }
        bytes(out, raster);
    }

    private void barcode(ByteArrayOutputStream out, String content) throws EscPosParserException, EscPosBarcodeException {
        Matcher m = BARCODE.matcher(content);
        if (!m.matches()) throw new EscPosParserException("Invalid <barcode> tag");
        // Only Code 128 is accepted here, and any other type throws EscPosBarcodeException; the
        // DantSu library also prints other barcode types, such as EAN-13 and UPC-A.
        if (!m.group(1).equals("128")) throw new EscPosBarcodeException("Unsupported barcode type: " + m.group(1));
        String data = m.group(3);
        if (data.isEmpty() || data.length() > 253 || !data.matches("[\\x20-\\x7E]+")) throw new EscPosBarcodeException("Invalid code 128 data");
        int heightMM = m.group(2) == null ? 10 : Integer.parseInt(m.group(2));
        int height = Math.min(255, Math.max(1, Math.round(heightMM * getPrinterDpi() / 25.4f)));
        byte[] code = ("{B" + data).getBytes(StandardCharsets.US_ASCII);
        // GS h height, GS w module width, GS H text below, GS k 73 (CODE128) length data.
        bytes(out, 0x1D, 'h', height, 0x1D, 'w', 2, 0x1D, 'H', 2, 0x1D, 'k', 73, code.length);
        bytes(out, code);
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(c);
        return sb.toString();
    }

    private static void bytes(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    private static void bytes(ByteArrayOutputStream out, int... b) {
        for (int x : b) out.write(x);
    }
}
