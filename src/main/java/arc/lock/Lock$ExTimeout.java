package arc.lock;

/**
 * Checked exception; the Lock class itself never throws it.
 */
public class Lock$ExTimeout extends Exception {
}
