/*
 * Forwards XSLT transformer warnings, errors and fatal errors to a MessageLog at the matching
 * level, each with the exception's location string and localized message. None of the three
 * rethrows the exception.
 */
package app;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public final class TransformErrorListener implements ErrorListener {

    private MessageLog logger;

    public TransformErrorListener(final MessageLog logger) {
        this.logger = logger;
    }

    public final void warning(final TransformerException ex) {
        this.logger.addWarning(ex.getLocationAsString(), ex.getLocalizedMessage());
    }

    public final void error(final TransformerException ex) {
        this.logger.addError(ex.getLocationAsString(), ex.getLocalizedMessage());
    }

    public final void fatalError(final TransformerException ex) {
        this.logger.addFatal(ex.getLocationAsString(), ex.getLocalizedMessage());
    }
}
