/*
 * A plain stand-in for the data-management server, which cannot be had here. It is test code only.
 *
 * It speaks the protocol as this project's client writes and reads it: DIME messages (one request,
 * then one reply, in turn on a kept-open connection) over raw TCP, over HTTP/1.1 and over HTTPS (key
 * and certificate from a keystore made with keytool). It reads and writes DIME and XML with its own
 * code and the JDK's DOM parser, not with the client's classes, so that it checks the client's
 * framing. It keeps users, sessions, namespaces, assets (fields, metadata documents, content,
 * versions, CRC32 checksums), upload jobs, the tasks of each session, its TLS identities and its
 * peers' routes in memory, and computes every answer from the request and that state. It serves
 * only the services that the client's code calls (see SERVICES); their argument elements are
 * checked against the same table, which system.service.describe also returns.
 *
 * Start: see usage() below, or the README section "Stand-in server".
 */
package stub;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

import static java.nio.charset.StandardCharsets.*;

/**
 * Answers DIME request messages from in-memory state over TCP, HTTP and HTTPS listeners on the
 * loopback address. Each accepted socket gets a daemon thread that reads one request message,
 * replies through handle, and repeats while the connection stays open. handle parses the request
 * XML, checks the session, records the call, and runs call under the server's lock, except for
 * task describe and abort. It wraps the result or a Fail in a response document, gzipped when the
 * gzip flag is set. call checks inputs and arguments against SERVICES and dispatches by name, and
 * service.execute builds a second call from upload-job data.
 */
public final class StandInServer {
    static final String AUTH = "arc.mf.authentication.Authentication$ExFailure",
            INVALID = "arc.mf.server.Session$ExSessionInvalid", ABORTED = "arc.utils.Task$ExAborted",
            NOT_FOUND = "stub.StandInServer$ExNotFound", EXISTS = "stub.StandInServer$ExExists",
            BAD = "stub.StandInServer$ExBadArgument", PROTOCOL = "stub.StandInServer$ExProtocol",
            NO_SERVICE = "stub.StandInServer$ExNoSuchService";
    /** The HTTP path the client posts to (RemoteServer.initNetwork). */
    static final String SERVICE_PATH = "/__mflux_svc__/";

    /**
     * The services: name, data counts (in-min in-max out-min out-max, one digit each), description,
     * argument elements. An argument is name[:type][?|*][(attr:type,...)]: no mark means exactly
     * one, ? at most one, * any number; "..." lets other elements through.
     */
    static final String[][] SERVICES = {
        {"system.logon", "0000", "Starts a session for a user and returns its id and timeout (seconds). A known sid of the same user is returned again.",
            "domain user password host? sid? ..."},
        {"server.ping", "0100", "Returns the number of bytes of input it received.", ""},
        {"system.service.describe", "0000", "Describes the services of this server.", "reload:boolean?"},
        {"system.session.task.describe", "0000", "Describes a task (request) of this session by its sequence number.", "id:long(gen:int) if-possible:boolean?"},
        {"system.session.task.abort", "0000", "Asks a running task (request) of this session to stop.", "id:long if-possible:boolean?"},
        {"server.io.job.create", "0000", "Creates an upload job and returns its ticket.", "type? ext? store?"},
        {"server.io.job.write", "1100", "Adds its one input to a job's data, at the offset when given, else at the end.", "ticket:long offset:long?"},
        {"service.execute", "0001", "Runs a service with the data of the given jobs as its inputs; returns reply/response.",
            "service(name,outputs:int) input-ticket:long* background:boolean?(retain:int,key) reply?"},
        {"asset.create", "0100", "Creates an asset; its first input becomes its content. Returns its id.",
            "namespace?(create:boolean) name? store? type? model? pid:long? description? geoshape? allow-incomplete-meta:boolean? meta? lctype? ctype? cext? castime:date? caetime:date?"},
        {"asset.set", "0100", "Changes an asset (fields, metadata documents by name, content) as a new version.",
            "id name? type? model? pid:long? description? geoshape? allow-incomplete-meta:boolean? replace-all-meta:boolean? meta? lctype? ctype? store? cext? castime:date? caetime:date?"},
        {"asset.get", "0001", "Returns an asset (latest, or the version asked for), and its content as an output when one is asked for.", "id(version:int)"},
        {"asset.content.get", "0011", "Returns an asset's content as its output.", "id(version:int)"},
        {"asset.check.sum.get", "0000", "Returns the CRC32 (hex) and length of an asset's content; nothing for an unknown asset.", "id(version:int)"},
        {"asset.query", "0000", "Returns the ids of the assets matching field=value conditions joined by 'and' (fields id, name, namespace, type, ctype).", "where?"},
        {"asset.namespace.create", "0000", "Creates a namespace in an existing one.", "namespace store?"},
        {"asset.namespace.list", "0000", "Lists the namespaces, and optionally the assets, of a namespace.", "namespace? assets? idx:int? size:int? action?"},
        {"asset.namespace.store.name", "0000", "Names the store of a namespace (its own or its nearest ancestor's).", "namespace"},
        {"server.certificate.identity.list", "0000", "Lists the server's TLS identities.", ""},
        {"server.certificate.identity.get", "0000", "Returns a TLS identity's certificate chain as PEM text.", "id"},
    };
    static final Pattern ARG = Pattern.compile("(\\w[\\w.-]*)(?::(\\w+))?([?*]?)(?:\\(([^)]*)\\))?");
    static final String[] FIELDS = {"name", "type", "model", "pid", "description", "lctype", "castime", "caetime"};
    static final DocumentBuilderFactory DOM = DocumentBuilderFactory.newDefaultInstance();

    /** When set, reply XML goes gzipped (application/x-gzip). */
    public volatile boolean gzip;
    /** When set, each HTTP reply closes its connection (Connection: close). */
    public volatile boolean httpClose;
    /** Session timeout in seconds: sent with the logon reply; a session idle longer is invalid. */
    public volatile int sessionTimeout = 600;
    /** The services called, in the order received (a service that service.execute runs follows it). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** The calls of the services added with addConsumer: {service, arguments XML, input as text}. */
    public final List<String[]> consumed = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> consumers = ConcurrentHashMap.newKeySet();
    /** The routes of the peers this server knows; it runs a call routed to one of them itself. */
    private final Set<String> peers = ConcurrentHashMap.newKeySet();

    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final Map<String, X509Certificate[]> identities = new ConcurrentHashMap<>();
    private final TreeMap<String, String> namespaces = new TreeMap<>(); // path -> own store or null
    private final TreeMap<Long, List<Asset>> assets = new TreeMap<>(); // id -> versions, oldest first
    private final Map<Long, Job> jobs = new HashMap<>();
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private long nextId = 1000; // ids of sessions, assets and jobs

    public StandInServer() {
        namespaces.put("/", "data");
    }

    public void addUser(String domain, String user, String password) {
        users.put(domain + ":" + user, password);
    }

    /** Sets a namespace's own store (null: it uses its nearest ancestor's); creates the namespace. */
    public synchronized void setStore(String namespace, String store) {
        mkdirs(norm(namespace));
        namespaces.put(norm(namespace), store);
    }

    public void addPeer(String route) {
        peers.add(route);
    }

    /** Adds a service like a profile's consumer service: any arguments, one input, kept in consumed. */
    public void addConsumer(String service) {
        consumers.add(service);
    }

    /** The asset at a path (namespace/name) as asset.get describes it, or null. */
    public synchronized String asset(String path) {
        List<Asset> v = byPath(path);
        return v == null ? null : last(v).xml();
    }

    /** The content of the latest version of the asset at a path, or null. */
    public synchronized byte[] content(String path) {
        List<Asset> v = byPath(path);
        return v == null ? null : last(v).content;
    }

    // ---- listeners: all on the loopback address; port 0 picks a free port ----

    public int startTcp(int port) throws IOException {
        return listen(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), false);
    }

    public int startHttp(int port) throws IOException {
        return listen(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), true);
    }

    /** HTTPS with the key and certificate of a keystore (PKCS12 or JKS, as keytool makes it). */
    public int startHttps(int port, File keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance(keystore, password.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        for (String alias : Collections.list(ks.aliases())) {
            if (ks.isKeyEntry(alias)) {
                Certificate[] chain = ks.getCertificateChain(alias);
                identities.put(alias, Arrays.copyOf(chain, chain.length, X509Certificate[].class));
            }
        }
        return listen(ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress()), true);
    }

    /** Closes the listeners and every open connection. */
    public void stop() {
        for (Closeable c : open) {
            try { c.close(); } catch (IOException ignored) { }
        }
        open.clear();
    }

    private int listen(ServerSocket ss, boolean http) {
        open.add(ss);
        daemon(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    open.add(s);
                    daemon(() -> serve(s, http));
                }
            } catch (IOException closed) { }
        });
        return ss.getLocalPort();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in server");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s, boolean http) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (http ? serveHttp(in, out) : serveTcp(in, out)) { }
        } catch (IOException | RuntimeException e) {
            if (!s.isClosed() && !(e instanceof SocketException)) System.err.println("stand-in server: connection dropped: " + e);
        } finally {
            open.remove(s);
        }
    }

    private boolean serveTcp(InputStream in, OutputStream out) throws IOException {
        List<Part> request = readDime(in);
        if (request == null) return false;
        out.write(handle(request));
        out.flush();
        return true;
    }

    /** One HTTP exchange: POST SERVICE_PATH (or the proxy's absolute form) with a DIME body. */
    private boolean serveHttp(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        if (line == null) return false;
        if (line.isEmpty()) return true;
        String[] rl = line.split(" ");
        Map<String, String> h = new HashMap<>();
        for (String l; !(l = Objects.requireNonNull(readLine(in), "headers cut short")).isEmpty(); ) {
            int c = l.indexOf(':');
            if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
        }
        byte[] body;
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(readFully(in, n));
            while (!readLine(in).isEmpty()) { } // trailers
            body = b.toByteArray();
        } else {
            body = readFully(in, Integer.parseInt(h.getOrDefault("content-length", "0")));
        }
        boolean close = httpClose || rl.length < 3 || !rl[2].equals("HTTP/1.1") || "close".equalsIgnoreCase(h.get("connection"));
        String path = rl.length > 1 ? rl[1].replaceFirst("^https?://[^/]*", "") : "";
        String status = !rl[0].equals("POST") ? "405 Method Not Allowed" : !path.equals(SERVICE_PATH) ? "404 Not Found"
                : h.get("host") == null ? "400 Bad Request: no Host header"
                : !"application/dime".equalsIgnoreCase(h.get("content-type")) ? "415 Unsupported Media Type: not application/dime" : null;
        byte[] reply = null;
        if (status == null) {
            try {
                InputStream bin = new ByteArrayInputStream(body);
                List<Part> request = readDime(bin);
                if (request == null || bin.available() > 0) throw new IOException("the body is not one DIME message");
                reply = handle(request);
            } catch (IOException e) {
                status = "400 Bad Request: " + e.getMessage();
            }
        }
        if (reply == null) {
            reply = (status + "\n").getBytes(UTF_8);
            close = true;
        }
        String head = "HTTP/1.1 " + (status == null ? "200 OK" : status.replaceFirst(":.*", "")) + "\r\nContent-Type: "
                + (status == null ? "application/dime" : "text/plain") + "\r\nContent-Length: " + reply.length
                + "\r\n" + (close ? "Connection: close\r\n" : "") + "\r\n";
        out.write(head.getBytes(ISO_8859_1));
        out.write(reply);
        out.flush();
        return !close;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; b.append((char) c)) {
            if (c < 0) return b.length() == 0 ? null : b.toString();
        }
        return b.toString().replaceFirst("\r$", "");
    }

    private static byte[] readFully(InputStream in, long n) throws IOException {
        byte[] b = in.readNBytes((int) n);
        if (b.length != n) throw new EOFException("stream ends " + (n - b.length) + " bytes early");
        return b;
    }

    // ---- DIME ----

    /** One record (chunks joined): its type (null for none), its data and, for inputs, a file extension. */
    static final class Part {
        final String type, ext;
        final byte[] data;

        Part(String type, byte[] data, String ext) {
            this.type = type;
            this.data = data;
            this.ext = ext;
        }
    }

    private static int pad(long n) {
        return (int) ((4 - n % 4) % 4);
    }

    /** Reads one DIME message; null at a clean end of stream before it. */
    static List<Part> readDime(InputStream in) throws IOException {
        List<Part> parts = new ArrayList<>();
        ByteArrayOutputStream data = null;
        String type = null;
        for (boolean first = true; ; first = false) {
            int b0 = in.read();
            if (b0 < 0 && first) return null;
            if (b0 < 0) throw new EOFException("the DIME message ends early");
            DataInputStream d = new DataInputStream(in);
            int tnf = d.readUnsignedByte() >> 4;
            if (b0 >> 3 != 1) throw new IOException("not a DIME version 1 record (first byte " + b0 + ")");
            boolean mb = (b0 & 4) != 0, me = (b0 & 2) != 0, cf = (b0 & 1) != 0;
            if (mb != first) throw new IOException(first ? "the first record lacks MB" : "MB set inside a message");
            int optLength = d.readUnsignedShort(), idLength = d.readUnsignedShort(), typeLength = d.readUnsignedShort();
            long length = d.readInt() & 0xffffffffL;
            readFully(d, optLength + pad(optLength) + idLength + pad(idLength));
            String t = new String(readFully(d, typeLength), US_ASCII);
            readFully(d, pad(typeLength));
            if (data == null) {
                if (tnf != 1 && tnf != 2 && tnf != 4) throw new IOException("TYPE_T " + tnf + " on a record's first chunk");
                if (tnf == 4 && typeLength > 0) throw new IOException("TYPE_T none with a type");
                type = tnf == 4 ? null : t;
                data = new ByteArrayOutputStream();
            } else if (tnf != 0 || typeLength > 0) {
                throw new IOException("a continuation chunk with TYPE_T " + tnf + " or a type");
            }
            data.write(readFully(d, length));
            readFully(d, pad(length));
            if (cf && me) throw new IOException("ME set on a chunk that has CF");
            if (!cf) {
                parts.add(new Part(type, data.toByteArray(), null));
                data = null;
                if (me) return parts;
            }
        }
    }

    /** Writes a DIME message, each record as one chunk. */
    static byte[] writeDime(List<Part> parts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (int i = 0; i < parts.size(); i++) {
            Part p = parts.get(i);
            byte[] t = p.type == null ? new byte[0] : p.type.getBytes(US_ASCII);
            d.writeByte(0x08 | (i == 0 ? 4 : 0) | (i == parts.size() - 1 ? 2 : 0));
            d.writeByte(p.type == null ? 0x40 : 0x10);
            d.writeShort(0);
            d.writeShort(0);
            d.writeShort(t.length);
            d.writeInt(p.data.length);
            d.write(t);
            d.write(new byte[pad(t.length)]);
            d.write(p.data);
            d.write(new byte[pad(p.data.length)]);
        }
        return b.toByteArray();
    }

    // ---- requests ----

    static final class Fail extends Exception {
        final String code;
        final Fail inner;

        Fail(String code, String message) {
            this(code, message, null);
        }

        Fail(String code, String message, Fail inner) {
            super(message);
            this.code = code;
            this.inner = inner;
        }
    }

    /** One service call: what it asks and what it answers. */
    static final class Call {
        String service, sid, gen, target;
        long seq;
        Element args;
        List<Part> in = new ArrayList<>(), outputs = new ArrayList<>();
        int outMin, outMax;
        Session session;
        final StringBuilder out = new StringBuilder();
    }

    static final class Session {
        final long id;
        final String sid, domain, user;
        volatile long used = System.currentTimeMillis();

        Session(long id, String sid, String domain, String user) {
            this.id = id;
            this.sid = sid;
            this.domain = domain;
            this.user = user;
        }
    }

    static final class Task {
        final String service, gen;
        final long start = System.currentTimeMillis();
        volatile String state = "executing";
        volatile boolean abort, failed;

        Task(String service, String gen) {
            this.service = service;
            this.gen = gen;
        }
    }

    static final class Job {
        final String type, ext;
        final TreeMap<Long, byte[]> parts = new TreeMap<>();
        long end;

        Job(String type, String ext) {
            this.type = type;
            this.ext = ext;
        }

        byte[] data(long ticket) throws Fail {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (Map.Entry<Long, byte[]> e : parts.entrySet()) {
                if (e.getKey() != b.size()) throw new Fail(BAD, "job " + ticket + " has no data at offset " + b.size());
                b.writeBytes(e.getValue());
            }
            return b.toByteArray();
        }
    }

    static final class Asset {
        long id;
        int version;
        String ns, ctype, ext, store, geoshape;
        Map<String, String> fields = new LinkedHashMap<>();
        List<String[]> meta = new ArrayList<>(); // {document name, document XML}
        byte[] content;

        Asset copy() {
            Asset a = new Asset();
            a.id = id;
            a.version = version;
            a.ns = ns;
            a.ctype = ctype;
            a.ext = ext;
            a.store = store;
            a.geoshape = geoshape;
            a.fields = new LinkedHashMap<>(fields);
            a.meta = new ArrayList<>(meta);
            a.content = content;
            return a;
        }

        String path() {
            return fields.get("name") == null ? null : (ns.equals("/") ? "" : ns) + "/" + fields.get("name");
        }

        String field(String f) {
            return f.equals("id") ? String.valueOf(id) : f.equals("namespace") ? ns : f.equals("ctype") ? ctype : fields.get(f);
        }

        String crc() {
            CRC32 c = new CRC32();
            c.update(content);
            return Long.toHexString(c.getValue());
        }

        Part part() {
            return new Part(ctype == null ? "application/octet-stream" : ctype, content, ext);
        }

        String contentXml() {
            return "<content>" + el("type", ctype, "ext", ext) + el("size", content.length) + el("csum", crc(), "base", 16)
                    + el("store", store) + "</content>";
        }

        String xml() {
            StringBuilder b = new StringBuilder("<asset id=\"" + id + "\" version=\"" + version + "\">");
            b.append(el("namespace", ns)).append(path() == null ? "" : el("path", path()));
            fields.forEach((k, v) -> b.append(el(k, v)));
            b.append(geoshape == null ? "" : geoshape).append("<meta>");
            meta.forEach(m -> b.append(m[1]));
            return b.append("</meta>").append(content == null ? "" : contentXml()).append("</asset>").toString();
        }
    }

    /** Answers one request message with one reply message. */
    byte[] handle(List<Part> message) throws IOException {
        Call c = new Call();
        Task task = null;
        String reply;
        try {
            parse(c, message);
            calls.add(c.service);
            if (!c.service.equals("system.logon")) {
                Session s = c.sid == null ? null : sessions.get(c.sid);
                if (s != null && System.currentTimeMillis() - s.used > sessionTimeout * 1000L) sessions.remove(c.sid);
                else if (s != null) c.session = s;
                if (c.session == null) throw new Fail(INVALID, c.sid == null ? "no session" : "the session " + c.sid + " is not valid");
                s.used = System.currentTimeMillis();
                if (c.target != null && !peers.contains(c.target)) throw new Fail(NOT_FOUND, "there is no peer " + c.target);
                tasks.put(s.sid + ":" + c.seq, task = new Task(c.service, c.gen));
            }
            if (c.service.startsWith("system.session.task.")) call(c);
            else synchronized (this) { call(c); }
            if (task != null && task.abort) throw new Fail(ABORTED, "the request to " + c.service + " was aborted");
            StringBuilder b = new StringBuilder("<reply type=\"result\"><result>").append(c.out).append("</result>");
            for (Part p : c.outputs) b.append("<attachment>").append(el("type", p.type)).append(el("size", p.data.length)).append("</attachment>");
            reply = b.append("</reply>").toString();
        } catch (Exception e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(BAD, e.toString());
            c.outputs.clear();
            if (task != null) task.failed = true;
            reply = "<reply type=\"error\">" + error(f) + "</reply>";
        } finally {
            if (task != null) task.state = task.abort ? "aborted" : "complete";
        }
        byte[] xml = ("<response>" + reply + "</response>").getBytes(UTF_8);
        String type = "text/xml";
        if (gzip) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(b)) { z.write(xml); }
            xml = b.toByteArray();
            type = "application/x-gzip";
        }
        List<Part> parts = new ArrayList<>(List.of(new Part(type, xml, null)));
        parts.addAll(c.outputs);
        return writeDime(parts);
    }

    private static String error(Fail f) {
        return el("error", f.code) + el("message", f.getMessage()) + el("stack", "stand-in server: " + f.code + ": " + f.getMessage())
                + (f.inner == null ? "" : "<cause>" + error(f.inner) + "</cause>");
    }

    /** Reads the request XML: request/service(@name @session @target @sgen @seq @data-out-min @data-out-max)/args, attachment*. */
    private static void parse(Call c, List<Part> message) throws Fail {
        try {
            Part x = message.get(0);
            if (!"text/xml".equalsIgnoreCase(x.type)) throw new Fail(PROTOCOL, "the request record's type is " + x.type + ", not text/xml");
            Element root = DOM.newDocumentBuilder().parse(new ByteArrayInputStream(x.data)).getDocumentElement();
            Element svc = child(root, "service");
            if (!root.getTagName().equals("request") || svc == null || svc.getAttribute("name").isEmpty())
                throw new Fail(PROTOCOL, "expected <request><service name=...>");
            c.service = svc.getAttribute("name");
            c.sid = svc.hasAttribute("session") ? svc.getAttribute("session") : null;
            c.target = svc.hasAttribute("target") ? svc.getAttribute("target") : null;
            c.gen = svc.getAttribute("sgen");
            c.seq = Long.parseLong(svc.getAttribute("seq"));
            c.outMin = Integer.parseInt(svc.getAttribute("data-out-min"));
            c.outMax = Integer.parseInt(svc.getAttribute("data-out-max"));
            c.args = child(svc, "args");
            if (c.args == null) throw new Fail(PROTOCOL, "the request has no <args>");
            List<Element> atts = kids(svc, "attachment");
            if (atts.size() != message.size() - 1)
                throw new Fail(PROTOCOL, "the request declares " + atts.size() + " attachment(s) and carries " + (message.size() - 1));
            for (int i = 0; i < atts.size(); i++) {
                Part p = message.get(i + 1);
                String size = arg(atts.get(i), "size"), label = arg(atts.get(i), "source");
                if (size != null && Long.parseLong(size) >= 0 && Long.parseLong(size) != p.data.length)
                    throw new Fail(PROTOCOL, "attachment " + (i + 1) + " declares " + size + " bytes and carries " + p.data.length);
                int dot = label == null ? -1 : label.lastIndexOf('.');
                c.in.add(new Part(p.type, p.data, dot < 0 || label.indexOf('/', dot) > 0 ? null : label.substring(dot + 1)));
            }
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(PROTOCOL, "cannot read the request: " + e);
        }
    }

    private static String[] service(String name) throws Fail {
        for (String[] s : SERVICES) if (s[0].equals(name)) return s;
        throw new Fail(NO_SERVICE, "there is no service " + name);
    }

    /** Checks the call's inputs and argument elements against its row in SERVICES. */
    private static void check(Call c, String[] s) throws Fail {
        int inMin = s[1].charAt(0) - '0', inMax = s[1].charAt(1) - '0';
        if (c.in.size() < inMin || c.in.size() > inMax)
            throw new Fail(BAD, c.service + " takes " + inMin + ".." + inMax + " input(s), not " + c.in.size());
        Set<String> known = new HashSet<>();
        Matcher m = ARG.matcher(s[3]);
        while (m.find()) {
            known.add(m.group(1));
            if (m.group(3).isEmpty() && child(c.args, m.group(1)) == null) throw new Fail(BAD, c.service + " needs the argument " + m.group(1));
        }
        if (s[3].endsWith("...")) return;
        for (Element e : kids(c.args, null)) {
            if (!known.contains(e.getTagName())) throw new Fail(BAD, c.service + " takes no argument " + e.getTagName());
        }
    }

    private void call(Call c) throws Exception {
        Element a = c.args;
        if (consumers.contains(c.service)) {
            check(c, new String[]{c.service, "1100", "", "..."});
            consumed.add(new String[]{c.service, ser(a, new StringBuilder()).toString(), new String(c.in.get(0).data, UTF_8)});
            c.out.append(el("size", c.in.get(0).data.length));
            return;
        }
        check(c, service(c.service));
        switch (c.service) {
            case "system.logon": logon(c); break;
            case "server.ping": c.out.append(el("size", c.in.stream().mapToLong(p -> p.data.length).sum())); break;
            case "system.service.describe": describe(c); break;
            case "system.session.task.describe":
            case "system.session.task.abort": task(c); break;
            case "server.io.job.create": {
                String store = arg(a, "store");
                if (store != null && !namespaces.containsValue(store.replaceFirst("^asset:", "")))
                    throw new Fail(NOT_FOUND, "there is no store " + store);
                long ticket = nextId++;
                jobs.put(ticket, new Job(arg(a, "type"), arg(a, "ext")));
                c.out.append(el("ticket", ticket));
                break;
            }
            case "server.io.job.write": {
                long ticket = Long.parseLong(arg(a, "ticket"));
                Job j = jobs.get(ticket);
                if (j == null) throw new Fail(NOT_FOUND, "there is no job " + ticket);
                String off = arg(a, "offset");
                long at = off == null ? j.end : Long.parseLong(off);
                j.parts.put(at, c.in.get(0).data);
                j.end = Math.max(j.end, at + c.in.get(0).data.length);
                break;
            }
            case "service.execute": execute(c); break;
            case "asset.create": create(c); break;
            case "asset.set": {
                List<Asset> vs = versions(child(a, "id"));
                if (vs == null) throw new Fail(NOT_FOUND, "there is no asset " + arg(a, "id"));
                Asset x = last(vs).copy();
                String old = x.path();
                x.version = vs.size() + 1;
                if (bool(arg(a, "replace-all-meta"))) x.meta.clear();
                apply(x, c);
                if (x.path() != null && !x.path().equals(old) && byPath(x.path()) != null) throw new Fail(EXISTS, "an asset " + x.path() + " exists already");
                vs.add(x);
                c.out.append(el("id", x.id, "version", x.version));
                break;
            }
            case "asset.get": {
                Asset x = find(a);
                c.out.append(x.xml());
                if (c.outMax > 0 && x.content != null) c.outputs.add(x.part());
                break;
            }
            case "asset.content.get": {
                Asset x = find(a);
                if (x.content == null) throw new Fail(NOT_FOUND, "asset " + x.id + " has no content");
                c.out.append(x.contentXml());
                c.outputs.add(x.part());
                break;
            }
            case "asset.check.sum.get": {
                List<Asset> vs = versions(child(a, "id"));
                Asset x = vs == null ? null : find(a);
                if (x != null && x.content != null) c.out.append(el("csum", x.crc(), "length", x.content.length));
                break;
            }
            case "asset.query": query(c); break;
            case "asset.namespace.create": {
                String ns = norm(arg(a, "namespace"));
                if (namespaces.containsKey(ns)) throw new Fail(EXISTS, "the namespace " + ns + " exists already");
                if (!namespaces.containsKey(parent(ns)))
                    throw new Fail(NOT_FOUND, "cannot create the namespace " + ns, new Fail(NOT_FOUND, "there is no namespace " + parent(ns)));
                namespaces.put(ns, arg(a, "store"));
                break;
            }
            case "asset.namespace.list": list(c); break;
            case "asset.namespace.store.name": {
                String store = storeOf(norm(arg(a, "namespace")));
                if (store != null) c.out.append(el("store", store));
                break;
            }
            case "server.certificate.identity.list":
                identities.forEach((id, chain) -> c.out.append("<identity id=\"" + esc(id) + "\">")
                        .append(el("subject", chain[0].getSubjectX500Principal().getName())).append("</identity>"));
                break;
            case "server.certificate.identity.get": {
                X509Certificate[] chain = identities.get(arg(a, "id"));
                if (chain == null) throw new Fail(NOT_FOUND, "there is no identity " + arg(a, "id"));
                StringBuilder pem = new StringBuilder();
                for (X509Certificate x : chain) {
                    pem.append("-----BEGIN CERTIFICATE-----\n").append(Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(x.getEncoded()))
                            .append("\n-----END CERTIFICATE-----\n");
                }
                c.out.append(el("certificate", pem));
                break;
            }
            default: throw new Fail(NO_SERVICE, "there is no service " + c.service);
        }
        if (c.outputs.size() < c.outMin || c.outputs.size() > c.outMax)
            throw new Fail(BAD, c.service + " gives " + c.outputs.size() + " output(s); the request takes " + c.outMin + ".." + c.outMax);
    }

    private void logon(Call c) throws Fail {
        String domain = arg(c.args, "domain"), user = arg(c.args, "user"), old = arg(c.args, "sid");
        if (!arg(c.args, "password").equals(users.get(domain + ":" + user)))
            throw new Fail(AUTH, "authentication failed for " + domain + ":" + user);
        Session s = old == null ? null : sessions.get(old);
        if (s == null || !s.domain.equals(domain) || !s.user.equals(user) || System.currentTimeMillis() - s.used > sessionTimeout * 1000L) {
            long id = nextId++;
            s = new Session(id, id + "-" + Integer.toHexString(random.nextInt()), domain, user);
            sessions.put(s.sid, s);
        }
        s.used = System.currentTimeMillis();
        c.out.append(el("session", s.sid, "id", s.id, "timeout", sessionTimeout));
    }

    private static void describe(Call c) {
        for (String[] s : SERVICES) {
            c.out.append("<service name=\"").append(s[0]).append("\">").append(el("description", s[2])).append("<data>");
            String[] counts = {"in-min", "in-max", "out-min", "out-max"};
            for (int i = 0; i < 4; i++) c.out.append(el(counts[i], s[1].charAt(i) - '0'));
            c.out.append("</data>").append(el("execute", "local")).append(el("can-abort", true)).append("<definition>");
            Matcher m = ARG.matcher(s[3]);
            while (m.find()) {
                c.out.append("<element name=\"").append(m.group(1)).append("\" type=\"").append(m.group(2) == null ? "string" : m.group(2))
                        .append("\" min-occurs=\"").append(m.group(3).isEmpty() ? 1 : 0).append(m.group(3).equals("*") ? "\">" : "\" max-occurs=\"1\">");
                if (m.group(4) != null) {
                    for (String at : m.group(4).split(",")) {
                        String[] nt = (at + ":string").split(":");
                        c.out.append("<attribute name=\"").append(nt[0]).append("\" type=\"").append(nt[1]).append("\" min-occurs=\"0\"/>");
                    }
                }
                c.out.append("</element>");
            }
            c.out.append("</definition></service>");
        }
    }

    /** system.session.task.describe and .abort: id is the request's seq (gen its sgen), in this session. */
    private void task(Call c) throws Fail {
        Element id = child(c.args, "id");
        Task t = tasks.get(c.session.sid + ":" + id.getTextContent().trim());
        if (t != null && !id.getAttribute("gen").isEmpty() && !id.getAttribute("gen").equals(t.gen)) t = null;
        boolean describe = c.service.endsWith("describe");
        if (t == null || !describe && !t.state.equals("executing")) {
            if (bool(arg(c.args, "if-possible"))) return;
            throw new Fail(NOT_FOUND, "there is no " + (describe ? "" : "running ") + "task " + id.getTextContent().trim() + " in this session");
        }
        if (!describe) {
            t.abort = true;
            t.state = "abort-pending";
            return;
        }
        boolean done = !t.state.endsWith("executing") && !t.state.endsWith("pending");
        c.out.append("<task type=\"service\">").append(el("service", t.service)).append(el("state", t.state))
                .append(el("start-time", new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date(t.start))))
                .append(el("exec-time", (System.currentTimeMillis() - t.start) / 1000.0))
                .append(el("completed", done && !t.failed ? 1 : 0)).append(el("failed", done && t.failed ? 1 : 0)).append("</task>");
    }

    /** service.execute: runs args/service with the tickets' job data as its inputs. */
    private void execute(Call c) throws Exception {
        Element s = child(c.args, "service");
        Call inner = new Call();
        inner.service = s.getAttribute("name");
        inner.session = c.session;
        inner.args = s;
        inner.outMin = c.outMin;
        inner.outMax = Math.min(c.outMax, s.getAttribute("outputs").isEmpty() ? 0 : Integer.parseInt(s.getAttribute("outputs")));
        for (Element t : kids(c.args, "input-ticket")) {
            long ticket = Long.parseLong(t.getTextContent().trim());
            Job j = jobs.remove(ticket);
            if (j == null) throw new Fail(NOT_FOUND, "there is no job " + ticket);
            inner.in.add(new Part(j.type == null ? "application/octet-stream" : j.type, j.data(ticket), j.ext));
        }
        calls.add(inner.service);
        try {
            call(inner);
        } catch (Fail f) {
            throw new Fail(f.code, "service.execute: " + inner.service + " failed", f);
        }
        c.out.append("<reply><response>").append(inner.out).append("</response></reply>");
        c.outputs.addAll(inner.outputs);
    }

    private void create(Call c) throws Fail {
        Element nse = child(c.args, "namespace");
        String ns = norm(nse == null ? "/" : nse.getTextContent());
        if (!namespaces.containsKey(ns)) {
            if (!bool(nse.getAttribute("create")))
                throw new Fail(NOT_FOUND, "cannot create the asset", new Fail(NOT_FOUND, "there is no namespace " + ns));
            mkdirs(ns);
        }
        Asset x = new Asset();
        x.id = nextId++;
        x.version = 1;
        x.ns = ns;
        apply(x, c);
        if (x.path() != null && byPath(x.path()) != null) throw new Fail(EXISTS, "an asset " + x.path() + " exists already");
        assets.put(x.id, new ArrayList<>(List.of(x)));
        c.out.append(el("id", x.id, "version", x.version));
    }

    /** Sets an asset's fields, metadata documents (replacing those of the same name) and content. */
    private void apply(Asset x, Call c) {
        Element a = c.args;
        for (String f : FIELDS) if (arg(a, f) != null) x.fields.put(f, arg(a, f));
        if (child(a, "geoshape") != null) x.geoshape = ser(child(a, "geoshape"), new StringBuilder()).toString();
        if (child(a, "meta") != null) {
            List<Element> docs = kids(child(a, "meta"), null);
            x.meta.removeIf(m -> docs.stream().anyMatch(d -> d.getTagName().equals(m[0])));
            for (Element d : docs) x.meta.add(new String[]{d.getTagName(), ser(d, new StringBuilder()).toString()});
        }
        if (!c.in.isEmpty()) {
            Part p = c.in.get(0);
            x.content = p.data;
            x.ctype = p.type;
            x.ext = p.ext == null ? x.ext : p.ext;
        }
        x.ctype = arg(a, "ctype") == null ? x.ctype : arg(a, "ctype");
        x.ext = arg(a, "cext") == null ? x.ext : arg(a, "cext");
        x.store = arg(a, "store") == null ? x.store : arg(a, "store");
        if (x.content != null && x.store == null) x.store = storeOf(x.ns);
    }

    private void query(Call c) throws Fail {
        String where = arg(c.args, "where");
        List<String[]> conditions = new ArrayList<>();
        for (String t : where == null ? new String[0] : where.trim().split("(?i)\\s+and\\s+")) {
            int eq = t.indexOf('=');
            String f = eq < 0 ? t : t.substring(0, eq).trim(), v = eq < 0 ? "" : t.substring(eq + 1).trim();
            if (!Set.of("id", "name", "namespace", "type", "ctype").contains(f)) throw new Fail(BAD, "cannot read the condition '" + t + "'");
            conditions.add(new String[]{f, v.matches("'.*'") ? v.substring(1, v.length() - 1) : v});
        }
        for (List<Asset> vs : assets.values()) {
            Asset x = last(vs);
            if (conditions.stream().allMatch(q -> q[1].equals(x.field(q[0])))) c.out.append(el("id", x.id, "version", x.version));
        }
    }

    private void list(Call c) throws Fail {
        String ns = norm(arg(c.args, "namespace"));
        if (!namespaces.containsKey(ns)) throw new Fail(NOT_FOUND, "there is no namespace " + ns);
        c.out.append("<namespace path=\"").append(esc(ns)).append("\">");
        for (String n : namespaces.keySet()) if (ns.equals(parent(n))) c.out.append(el("namespace", n.substring(n.lastIndexOf('/') + 1)));
        if (bool(arg(c.args, "assets"))) {
            int idx = Integer.parseInt(Objects.requireNonNullElse(arg(c.args, "idx"), "1"));
            int size = Integer.parseInt(Objects.requireNonNullElse(arg(c.args, "size"), "100"));
            boolean byId = "get-id".equals(arg(c.args, "action"));
            List<Asset> here = new ArrayList<>();
            for (List<Asset> vs : assets.values()) if (last(vs).ns.equals(ns)) here.add(last(vs));
            for (Asset x : here.subList(Math.min(idx - 1, here.size()), Math.min(idx - 1 + size, here.size())))
                c.out.append(el("asset", byId ? String.valueOf(x.id) : x.fields.get("name"), "id", x.id, "version", x.version));
            c.out.append(el("total", here.size()));
        }
        c.out.append("</namespace>");
    }

    // ---- state helpers ----

    /** The versions of the asset named by an id element (N or path=NS/NAME), or null. */
    private List<Asset> versions(Element id) {
        String t = id.getTextContent().trim();
        return t.startsWith("path=") ? byPath(t.substring(5)) : assets.get(Long.parseLong(t));
    }

    private Asset find(Element args) throws Fail {
        Element id = child(args, "id");
        List<Asset> vs = versions(id);
        int v = id.getAttribute("version").isEmpty() ? 0 : Integer.parseInt(id.getAttribute("version"));
        if (vs == null || v < 0 || v > vs.size()) throw new Fail(NOT_FOUND, "there is no asset " + id.getTextContent().trim() + (v > 0 ? " version " + v : ""));
        return vs.get(v == 0 ? vs.size() - 1 : v - 1);
    }

    private List<Asset> byPath(String path) {
        String p = norm(path);
        for (List<Asset> vs : assets.values()) if (p.equals(last(vs).path())) return vs;
        return null;
    }

    private static Asset last(List<Asset> versions) {
        return versions.get(versions.size() - 1);
    }

    private void mkdirs(String ns) {
        for (String p = ns; p != null && !namespaces.containsKey(p); p = parent(p)) namespaces.put(p, null);
    }

    private String storeOf(String ns) {
        for (String p = ns; p != null; p = parent(p)) if (namespaces.get(p) != null) return namespaces.get(p);
        return null;
    }

    static String norm(String path) {
        String p = ("/" + (path == null ? "" : path.trim())).replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    static String parent(String ns) {
        return ns.equals("/") ? null : ns.substring(0, Math.max(1, ns.lastIndexOf('/')));
    }

    // ---- XML helpers ----

    static Element child(Element e, String name) {
        List<Element> k = kids(e, name);
        return k.isEmpty() ? null : k.get(0);
    }

    /** The child elements of e, all or those of one name. */
    static List<Element> kids(Element e, String name) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) l.add((Element) n);
        }
        return l;
    }

    static String arg(Element e, String name) {
        Element k = child(e, name);
        return k == null ? null : k.getTextContent();
    }

    static boolean bool(String s) {
        return "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An element with escaped text (none when null) and attributes given as name, value pairs (null values left out). */
    static String el(String name, Object text, Object... attributes) {
        StringBuilder b = new StringBuilder("<").append(name);
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) b.append(' ').append(attributes[i]).append("=\"").append(esc(String.valueOf(attributes[i + 1]))).append('"');
        }
        return (text == null ? b.append("/>") : b.append('>').append(esc(String.valueOf(text))).append("</").append(name).append('>')).toString();
    }

    /** Writes an element tree back as XML (elements, attributes and text). */
    static StringBuilder ser(Node n, StringBuilder b) {
        if (n instanceof Element) {
            Element e = (Element) n;
            b.append('<').append(e.getTagName());
            NamedNodeMap at = e.getAttributes();
            for (int i = 0; i < at.getLength(); i++) b.append(' ').append(at.item(i).getNodeName()).append("=\"").append(esc(at.item(i).getNodeValue())).append('"');
            b.append('>');
            for (Node k = e.getFirstChild(); k != null; k = k.getNextSibling()) ser(k, b);
            b.append("</").append(e.getTagName()).append('>');
        } else if (n instanceof Text) {
            b.append(esc(n.getNodeValue()));
        }
        return b;
    }

    // ---- command line ----

    static void usage() {
        System.err.println("usage: java -cp target/test-classes stub.StandInServer [-tcp PORT] [-http PORT]\n"
                + "         [-https PORT -keystore FILE -storepass PASSWORD] [-users FILE] [-user DOMAIN:USER:PASSWORD]...\n"
                + "         [-timeout SECONDS]\n"
                + "  A stand-in for the data-management server (test code), on the loopback address 127.0.0.1.\n"
                + "  -tcp, -http, -https  serve DIME over raw TCP, HTTP/1.1, HTTPS on that port (0: a free port; at least one)\n"
                + "  -keystore, -storepass  the keytool keystore (PKCS12 or JKS) holding the HTTPS key and certificate\n"
                + "  -users FILE  lines of domain:user:password (# starts a comment); -user adds one such user\n"
                + "  -timeout  session timeout in seconds (default 600)\n"
                + "  It prints the ports it serves on and runs until stopped (Ctrl-C).");
        System.exit(2);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer();
        Map<String, String> o = new HashMap<>();
        List<String> users = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (!args[i].matches("-(tcp|http|https|keystore|storepass|users|user|timeout)") || i + 1 == args.length) usage();
            if (args[i].equals("-user")) users.add(args[++i]);
            else if (args[i].equals("-users")) for (String l : Files.readAllLines(Path.of(args[++i]))) { if (!l.isBlank() && !l.startsWith("#")) users.add(l.trim()); }
            else o.put(args[i], args[++i]);
        }
        for (String u : users) {
            String[] d = u.split(":", 3);
            if (d.length < 3) usage();
            s.addUser(d[0], d[1], d[2]);
        }
        if (o.containsKey("-timeout")) s.sessionTimeout = Integer.parseInt(o.get("-timeout"));
        if (!o.containsKey("-tcp") && !o.containsKey("-http") && !o.containsKey("-https")
                || o.containsKey("-https") && (!o.containsKey("-keystore") || !o.containsKey("-storepass"))) usage();
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        if (o.containsKey("-tcp")) System.out.println("stand-in server: DIME over TCP on " + host + ":" + s.startTcp(Integer.parseInt(o.get("-tcp"))));
        if (o.containsKey("-http")) System.out.println("stand-in server: DIME over HTTP on " + host + ":" + s.startHttp(Integer.parseInt(o.get("-http"))));
        if (o.containsKey("-https")) System.out.println("stand-in server: DIME over HTTPS on " + host + ":"
                + s.startHttps(Integer.parseInt(o.get("-https")), new File(o.get("-keystore")), o.get("-storepass")));
        System.out.println("stand-in server: " + users.size() + " user(s); service path " + SERVICE_PATH);
        Thread.sleep(Long.MAX_VALUE);
    }
}
