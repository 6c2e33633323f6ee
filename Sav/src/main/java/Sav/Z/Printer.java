package Sav.Z;

/**
 * Receives the lines a session prints.
 */
public abstract class Printer {

    /**
     * Receives one finished line per call.
     */
    public abstract void println(String s);
}
