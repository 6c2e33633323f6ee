package Sav.Z;

/**
 * A switch that stops the sessions sharing it.
 */
public class Commutator {

    /**
     * volatile so a setOff from one thread is seen by sessions running on others.
     */
    volatile boolean off;

    public Commutator() {
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean isOff() {
        return off;
    }
}
