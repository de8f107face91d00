/*
 * Resolves stylesheet references for an XSLT transformer and opens them as stream sources.
 * Absolute "file:", "http:" and "https:" references, matched regardless of case, are opened
 * directly. Anything else is built on the base URL's protocol, host and port.
 */
package app;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public final class ResourceUriResolver implements URIResolver {

    public final Source resolve(String href, final String base) throws TransformerException {
        try {
            final String lowerCase;
            final URL url;
            if (!(lowerCase = href.toLowerCase()).startsWith("file:/") && !lowerCase.startsWith("http:/") && !lowerCase.startsWith("https:/")) {
                final URL baseUrl = new URL(base);
                // A relative path without a scheme is resolved against the base's directory.
                if (!href.startsWith("/") && href.indexOf(':') == -1) {
                    // For example, base file "/a/b/main.xsl" and href "inc/c.xsl" give
                    // "/a/b/inc/c.xsl". An href starting with "/" or containing a colon keeps its
                    // own path.
                    href = PathUtils.normalizePath(PathUtils.joinPath(PathUtils.splitOnSeparator(baseUrl.getFile(), "/", true).parent, href, "/"), "/", ".", "..");
                }
                url = new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), href);
            } else {
                url = new URL(href);
            }
            // The system id set below lets references inside the loaded stylesheet resolve
            // relative to this URL.
            final URLConnection urlConnection = url.openConnection();
            final InputStream inputStream = urlConnection.getInputStream();
            final StreamSource streamSource;
            // The parser reads the bytes in the stylesheet's declared encoding.
            (streamSource = new StreamSource(inputStream)).setSystemId(url.toString());
            return streamSource;
        } catch (Throwable t) {
            // Any failure, including a malformed base, surfaces as a TransformerException that
            // carries the original cause.
            throw new TransformerException(t.getMessage(), t);
        }
    }
}
