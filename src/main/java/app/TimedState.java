/*
 * Holds a creation time in milliseconds, taken at construction, and a dirty flag that starts
 * false.
 */
package app;

public class TimedState {

    long createdAt;

    boolean dirty;

    public TimedState() {
        this.createdAt = System.currentTimeMillis();
        this.dirty = false;
    }
}
