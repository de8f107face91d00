/*
 * Receives onConfigChanged after LogConfig saves a changed logging configuration, and may throw
 * FileNotFoundException.
 */
package app;

import java.io.FileNotFoundException;

public interface ChangeListener {

    void onConfigChanged() throws FileNotFoundException;
}
