package Sav.Z;

/**
 * An error found while a script is analysed; the script is not executed.
 */
public class Error extends Warning {

    Error(Session ss, Exception exc, int line, int pos) {
        super(ss, "Error", line, exc.toString());
    }

    Error(Statement stm, int pos, String message) {
        super(stm, "Error", pos, message);
        // Errors made through a statement are counted on it.
        stm.errors++;
    }

    Error(Exception exc, Statement stm, int pos) {
        this(stm, pos, exc.toString());
    }
}
