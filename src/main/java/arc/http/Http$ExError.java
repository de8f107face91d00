package arc.http;

/**
 * Thrown for an HTTP error response.
 */
public class Http$ExError extends Throwable
{
	/**
	 * A null body leaves only code and status, e.g. "HTTP error (404): Not Found".
	 */
	public Http$ExError(int code, String status, String body)
	{
		super((body == null)
			? "HTTP error (" + code + "): " + status
			: "HTTP error (" + code + "): " + status + "\n" + body
			);
	}
}
