package Sav.Z;

/**
 * Stops the analysis or the execution of a script after a Warning was recorded.
 */
public class ZException extends RuntimeException {

    /**
     * Thrown after a Warning has been recorded; Script's catchers only set the error or failure
     * flag.
     */
    ZException() {
    }

    ZException(String message) {
        super(message);
    }
}
