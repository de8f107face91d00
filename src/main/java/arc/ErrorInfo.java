package arc;

import java.util.Collection;

/**
 * An error identified by a code, with alias codes and a parent error. The try command's catch
 * clauses match it by these names rather than by Java class.
 */
public interface ErrorInfo
{
    public String getCode();

    public Collection getAliases();

    public ErrorInfo getParent();

    public String getMessage();

    public String getTrace();
}
