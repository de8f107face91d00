package app;

import java.util.Date;

/**
 * Date that formats itself either with or without the time.
 */
public final class DisplayDate  
    extends Date
{
    
    private boolean withTime;

    @Override
    public final String toString() {
    	// Formats with LocaleHolder's locale in the default time zone. The time is shown only when
    	// withTime is set.
    	if(withTime) {
            return DateType.formatDateTime(this);
        } else {
            return DateType.formatDate(this);
        }
    }

}
