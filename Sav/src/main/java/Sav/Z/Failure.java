/*
 * Wraps a failure met while a script executes as a Warning; the statement-based constructors also
 * count it in that statement's failures.
 */
package Sav.Z;

/**
 * A failure met while a script is executed.
 */
public class Failure extends Warning {

    Failure(Session ss, Exception exc, int line, int pos) {
        super(ss, "Failure", line, exc.toString());
    }

    Failure(Statement stm, int pos, String message) {
        super(stm, "Failure", pos, message);
        stm.failures++;
    }

    Failure(Exception exc, Statement stm, int pos) {
        // The exception's message is used when it has one, otherwise its toString.
        this(stm, pos, exc.getMessage() != null ? exc.getMessage() : exc.toString());
    }
}
