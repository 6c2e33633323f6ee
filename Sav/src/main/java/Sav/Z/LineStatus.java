package Sav.Z;

/**
 * Reports the progress of a session: the process it runs, or every
 * interval-th line it reads or prints.
 */
public abstract class LineStatus {

    int interval = 100;

    protected LineStatus() {
    }

    protected void setLogInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Reports only lines that are multiples of interval; an interval of zero throws
     * ArithmeticException.
     */
    void setLine(int line) {
        if (line % interval == 0) {
            println(line + " lines");
            flush();
        }
    }

    public abstract void println(String s);

    public abstract void flush();
}
