package Sav.Z;

/**
 * A message about a statement of a script, kept by the session
 * and printed through its message printer.
 */
public class Warning {

    String message;

    Warning(Session ss, String kind, int line, String message) {
        this.message = kind + " (line " + line + "): " + message;
        // Without a session the warning is neither recorded nor printed.
        if (ss != null) {
            ss.warn(this);
        }
    }

    Warning(Statement stm, String kind, int pos, String message) {
        this(stm.ss, kind, stm.lineOf(pos), message);
    }

    public String toString() {
        return message;
    }
}
