/*
 * Receives text one string at a time; XmlSerializer implements it so its escaping code can emit
 * output through write.
 */
package app;

public interface TextSink
{
    public void write( String s );
}
