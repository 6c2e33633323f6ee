package Sav.Z;

/**
 * Prints to the console.
 */
public class ConsolePrinter extends Printer {

    public ConsolePrinter() {
    }

    public void println(String s) {
        // Each line goes to standard output unchanged.
        System.out.println(s);
    }
}
