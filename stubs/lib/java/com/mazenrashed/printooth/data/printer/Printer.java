// Stand-in for the Printooth library (com.mazenrashed.printooth), which no registry serves: only the members the app calls.
package com.mazenrashed.printooth.data.printer;

import com.mazenrashed.printooth.data.PrintingImagesHelper;
import com.mazenrashed.printooth.data.converter.Converter;

/** A printer model: the ESC/POS command prefixes it uses. */
public abstract class Printer {
    public abstract byte[] initFeedLineCommand();

    public abstract byte[] initEmphasizedModeCommand();

    public abstract byte[] initCharacterCodeCommand();

    public abstract byte[] initFontSizeCommand();

    public abstract byte[] initInitPrinterCommand();

    public abstract byte[] initJustificationCommand();

    public abstract byte[] initLineSpacingCommand();

    public abstract byte[] initUnderlineModeCommand();

    public abstract Converter useConverter();

    public abstract PrintingImagesHelper initPrintingImagesHelper();
}
