// Stand-in for the Printooth library (com.mazenrashed.printooth), which no registry serves: only the members the app calls.
package com.mazenrashed.printooth.data.printable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** A line of text: ESC t code, ESC a alignment, ESC E emphasis, ESC - underline, the text, then LFs. */
public class TextPrintable implements Printable {
    private final byte[] bytes;

    private TextPrintable(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getPrintableByteArray() {
        return bytes;
    }

    public static class Builder {
        private String text = "";
        private int characterCode = 0;
        private int alignment = 0;
        private int emphasizedMode = 0;
        private int underlined = 0;
        private int newLinesAfter = 0;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setCharacterCode(int characterCode) {
            this.characterCode = characterCode;
            return this;
        }

        public Builder setAlignment(int alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setEmphasizedMode(int emphasizedMode) {
            this.emphasizedMode = emphasizedMode;
            return this;
        }

        public Builder setUnderlined(int underlined) {
            this.underlined = underlined;
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public TextPrintable build() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] commands = {0x1B, 't', (byte) characterCode, 0x1B, 'a', (byte) alignment, 0x1B, 'E', (byte) emphasizedMode, 0x1B, '-', (byte) underlined};
            out.write(commands, 0, commands.length);
            // Code page 16 is Windows-1252; anything else is printed with the printer's default PC437.
            byte[] encoded = text.getBytes(Charset.forName(characterCode == 16 ? "windows-1252" : "IBM437"));
            out.write(encoded, 0, encoded.length);
            for (int i = 0; i < newLinesAfter; i++) out.write('\n');
            return new TextPrintable(out.toByteArray());
        }
    }
}
