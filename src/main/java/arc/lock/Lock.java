/*
 * A mutual-exclusion lock on the object's monitor: lock() waits until the flag is clear and then
 * sets it, and unlock() clears it and wakes any waiters.
 */
package arc.lock;

/**
 * Mutex lock
 * 
 */
public final class Lock {

    private boolean locked = false;

    private int waiting = 0;

    public final synchronized Lock lock() {
        // Rechecked after each wake-up because notifyAll wakes every waiter but only one can take
        // the flag; interrupts are ignored, so waiting continues.
        while (locked) {
            try {
                waiting++;
                wait();
            } catch (InterruptedException ie) { // ignore
            } catch (Exception ex) { // ignore
            } finally {
                waiting--;
            }
        }
        locked = true;
        return this;
    }

    public final synchronized void unlock() {
        if (locked) {
            locked = false;
            if (waiting > 0) {
                // The waiting count skips notifyAll when no thread is blocked.
                notifyAll();
            }
        }
    }

    public static class ExTimeout extends Exception {
    }
}
