/*
 * Passes each printed line straight to the wrapped PrintWriter with println.
 */
package Sav.Z;

import java.io.PrintWriter;

/**
 * Prints to a writer.
 */
class WPrinter extends Printer {

    PrintWriter pw;

    WPrinter(PrintWriter pw) {
        this.pw = pw;
    }

    public void println(String s) {
        pw.println(s);
    }
}
