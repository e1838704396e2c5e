// Stand-in for the Printooth library (com.mazenrashed.printooth), which no registry serves: only the members the app calls.
package com.mazenrashed.printooth.data.converter;

/** Type only: returned by Printer.useConverter(). */
public interface Converter {
}
