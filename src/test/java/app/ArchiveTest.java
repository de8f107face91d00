package app;

import arc.archive.ArchiveRegistry;
import arc.archive.aar;
import arc.utils.LRUCache;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** Archive formats, DirectoryExtractor, the aar tool, the file outputs and the mended slips. */
class ArchiveTest {
  @TempDir
  Path tmp;

  static {
    ArchiveRegistry.register(new ArcArchiveFormat());
    ArchiveRegistry.register(new JarArchiveFormat());
    ArchiveRegistry.register(new TarGzArchiveFormat());
    ArchiveRegistry.register(new TarArchiveFormat());
    ArchiveRegistry.register(new ZipArchiveFormat());
    ArchiveRegistry.register(new ZipArchiveFormat()); // a second registration replaces the first
  }

  static final String BIG = "0123456789".repeat(1000);

  static ArchiveEntryStream stream(File f) throws IOException {
    return new SeekableInputStream(new FileInputStream(f), f.length());
  }

  File extract(File archive, String mime, boolean overwrite, boolean readOnly) throws IOException {
    File dir = tmp.resolve("out-" + archive.getName()).toFile();
    dir.mkdirs();
    try (ArchiveEntryStream in = stream(archive)) {
      assertTrue(new DirectoryExtractor(dir, overwrite, readOnly).writeTo(in, mime));
    }
    return dir;
  }

  static String read(File dir, String name) throws IOException {
    return Files.readString(new File(dir, name).toPath());
  }

  File zip(String name, String... entries) throws IOException {
    File f = tmp.resolve(name).toFile();
    try (ZipOutputStream out = name.endsWith(".jar")
        ? new JarOutputStream(new java.io.FileOutputStream(f), manifest())
        : new ZipOutputStream(new java.io.FileOutputStream(f))) {
      for (int i = 0; i < entries.length; i += 2) {
        out.putNextEntry(new ZipEntry(entries[i]));
        out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
    return f;
  }

  static Manifest manifest() {
    Manifest m = new Manifest();
    m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    return m;
  }

  File tar(String name, boolean gzip) throws IOException {
    File f = tmp.resolve(name).toFile();
    OutputStream os = new java.io.FileOutputStream(f);
    try (TarArchiveOutputStream out = new TarArchiveOutputStream(gzip ? new GZIPOutputStream(os) : os)) {
      out.putArchiveEntry(new TarArchiveEntry("d/"));
      out.closeArchiveEntry();
      byte[] data = BIG.getBytes(StandardCharsets.UTF_8);
      TarArchiveEntry e = new TarArchiveEntry("d/big.txt");
      e.setSize(data.length);
      out.putArchiveEntry(e);
      out.write(data);
      out.closeArchiveEntry();
      e = new TarArchiveEntry("b.txt");
      e.setSize(2);
      out.putArchiveEntry(e);
      out.write("hi".getBytes(StandardCharsets.UTF_8));
      out.closeArchiveEntry();
    }
    return f;
  }

  @Test
  void extractsZipJarTarAndTarGz() throws IOException {
    // ZipOutputStream writes deflated entries with a data descriptor: their size is unknown up front.
    File dir = extract(zip("a.zip", "d/one.txt", "one", "big.txt", BIG), "application/zip", false, false);
    assertEquals("one", read(dir, "d/one.txt"));
    assertEquals(BIG, read(dir, "big.txt"));

    dir = extract(zip("a.jar", "x/y.txt", "why"), "application/java-archive; charset=binary", false, false);
    assertEquals("why", read(dir, "x/y.txt"));
    assertTrue(read(dir, "META-INF/MANIFEST.MF").startsWith("Manifest-Version"));

    for (String[] t : new String[][] {{"a.tar", "application/x-tar"}, {"a.tar.gz", "application/x-gtar"}}) {
      dir = extract(tar(t[0], t[0].endsWith("gz")), t[1], false, false);
      assertEquals(BIG, read(dir, "d/big.txt"));
      assertEquals("hi", read(dir, "b.txt"));
    }

    IOException e = assertThrows(IOException.class, () -> extract(zip("b.zip", "a", "b"), "text/plain", false, false));
    assertTrue(e.getMessage().contains("text/plain"));
  }

  @Test
  void extractorRefusesEscapeAndHonoursOverwriteAndReadOnly() throws IOException {
    File evil = zip("evil.zip", "ok.txt", "ok", "../x.txt", "bad");
    assertThrows(IOException.class, () -> extract(evil, "application/zip", false, false));
    assertFalse(tmp.resolve("x.txt").toFile().exists());

    File dir = tmp.resolve("out-same.zip").toFile();
    dir.mkdirs();
    Files.writeString(dir.toPath().resolve("k.txt"), "old");
    extract(zip("same.zip", "k.txt", "new", "n.txt", "n"), "application/zip", false, true);
    assertEquals("old", read(dir, "k.txt")); // kept, and the next entry still read right
    assertEquals("n", read(dir, "n.txt"));
    assertFalse(Files.getPosixFilePermissions(dir.toPath().resolve("n.txt")).contains(PosixFilePermission.OWNER_WRITE));
    new File(dir, "k.txt").setWritable(true);
    extract(zip("same.zip", "k.txt", "new"), "application/zip", true, false);
    assertEquals("new", read(dir, "k.txt"));
  }

  /** Writes an AAR in the layout ArcArchive reads, with the primitives of ByteCodec. */
  static byte[] aarFile(boolean compressed, String... items) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] b = new byte[12];
    ByteCodec.writeLong(b, 0, 132623518077183L);
    ByteCodec.writeInt(b, 8, 2);
    out.write(b);
    out.write(compressed ? 1 : 0);
    for (int i = 0; i < items.length; i += 2) {
      byte[] data = items[i + 1].getBytes(StandardCharsets.UTF_8);
      string(out, items[i]);
      string(out, "text/plain");
      out.write(b, 0, ByteCodec.writeBoolean(b, 0, true));
      out.write(b, 0, ByteCodec.writeLong(b, 0, data.length));
      out.write(compressed ? StreamCompressor.compress(new ByteArrayInputStream(data)).readAllBytes() : data);
      out.write(b, 0, ByteCodec.writeInt(b, 0, CrcCalculator.checksum(new ByteArrayInputStream(data))));
    }
    string(out, null);
    return out.toByteArray();
  }

  static void string(ByteArrayOutputStream out, String s) {
    byte[] data = (s == null) ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    byte[] b = new byte[4];
    out.write(b, 0, ByteCodec.writeInt(b, 0, data.length));
    out.write(data, 0, data.length);
  }

  @Test
  void aarListsAndExtracts() throws IOException {
    for (boolean compressed : new boolean[] {false, true}) {
      File f = tmp.resolve("t" + compressed + ".aar").toFile();
      Files.write(f.toPath(), aarFile(compressed, "dir/", "", "dir/a.txt", "alpha", "empty", "", "big", BIG));
      ByteArrayOutputStream listed = new ByteArrayOutputStream();
      PrintStream old = System.out;
      System.setOut(new PrintStream(listed, true));
      try {
        aar.main(new String[] {"list", f.getPath()});
      } finally {
        System.setOut(old);
      }
      assertEquals("dir/\ndir/a.txt\nempty\nbig\n", listed.toString().replace("\r", ""));
      File dir = tmp.resolve("x" + compressed).toFile();
      dir.mkdirs();
      aar.main(new String[] {"extract", f.getPath(), dir.getPath()});
      assertEquals("alpha", read(dir, "dir/a.txt"));
      assertEquals("", read(dir, "empty"));
      assertEquals(BIG, read(dir, "big"));
    }

    // A wrong magic is refused; a damaged byte of data fails the CRC check.
    File zip = zip("c.zip", "a", "b");
    assertThrows(IOException.class, () -> extract(zip, "application/arc-archive", false, false));
    byte[] data = aarFile(false, "a", "abc");
    data[data.length - 9] ^= 1;
    File bad = tmp.resolve("bad.aar").toFile();
    Files.write(bad.toPath(), data);
    IOException e = assertThrows(IOException.class, () -> extract(bad, "application/arc-archive", false, false));
    assertTrue(e.getMessage().contains("CRC"));

    // A compressed item whose size field is larger, or smaller, than its data ends rather than
    // reads on.
    for (int size : new int[] {BIG.length() + 100, BIG.length() - 100}) {
      byte[] sized = aarFile(true, "a", BIG);
      ByteCodec.writeLong(sized, 33, size);
      File f = tmp.resolve(size + ".aar").toFile();
      Files.write(f.toPath(), sized);
      assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
        if (size > BIG.length()) {
          assertEquals(BIG, read(extract(f, "application/arc-archive", false, false), "a"));
        } else {
          assertThrows(IOException.class, () -> extract(f, "application/arc-archive", false, false));
        }
      });
    }
  }

  @Test
  void diffGivesFirstDifferingOffset() throws IOException {
    File a = tmp.resolve("a.bin").toFile();
    Files.writeString(a.toPath(), "hello");
    File b = tmp.resolve("b.bin").toFile();
    for (String[] c : new String[][] {{"hello", "-1"}, {"heLlo", "2"}, {"hel", "3"}, {"hello!", "5"}}) {
      Files.writeString(b.toPath(), c[0]);
      assertEquals(Long.parseLong(c[1]), Constraint.firstDifference(a, b));
    }
  }

  @Test
  void fileCompositeAndStreamOutputs() throws IOException {
    File a = tmp.resolve("a.out").toFile();
    File b = tmp.resolve("b.out").toFile();
    CompositeOutput composite = new CompositeOutput();
    composite.entries.add(new FileOutput(a));
    composite.entries.add(new FileOutput(b));
    assertEquals(2, composite.getCapacity());
    composite.writeTo(new StringInputStream("first"), "text/plain");
    composite.writeTo(new StringInputStream(BIG), "text/plain");
    composite.close();
    assertEquals("first", Files.readString(a.toPath()));
    assertEquals(BIG, Files.readString(b.toPath()));

    ByteArrayOutputStream mem = new ByteArrayOutputStream();
    StreamOutput so = new StreamOutput();
    so.streams.add(mem);
    so.writeTo(new CountingInputStream(new ByteArrayInputStream("memory".getBytes())), "text/xml");
    assertEquals("memory", mem.toString());

    // One more entry than there are outputs is an I/O failure.
    assertThrows(IOException.class, () -> so.writeTo(new StringInputStream("more"), "text/plain"));
    assertThrows(IOException.class, () -> composite.writeTo(new StringInputStream("more"), "text/plain"));
  }

  static String drain(ArchiveEntryStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StreamCopier.copy(in, out);
    return out.toString();
  }

  @Test
  void mendedSlips() throws IOException {
    byte[] buf = new byte[16];
    ByteCodec.writeBoolean(buf, 0, true);
    ByteCodec.writeShort(buf, 2, (short) 0x1234);
    assertTrue(ByteCodec.readBoolean(buf, 0));
    assertEquals(0x1234, ByteCodec.readShort(buf, 2));

    // A stored entry ends at its limit; the next bytes stay for the next read.
    InflaterStream in = new InflaterStream(new StringInputStream("abcdefXYZ"));
    in.setLimit(6);
    assertEquals("abcdef", drain(in));
    assertEquals(-1, in.read());
    in.setLimit(3);
    assertEquals("XYZ", drain(in));

    // A deflated entry ends too, and gives back the input that follows it.
    ByteArrayOutputStream src = new ByteArrayOutputStream();
    src.write(StreamCompressor.compress(new ByteArrayInputStream(BIG.getBytes())).readAllBytes());
    string(src, "after");
    in = new InflaterStream(new BufferInputStream(src.toByteArray()));
    in.startInflating();
    in.setLimit(BIG.length());
    assertEquals(BIG, drain(in));
    assertEquals("after", in.readString());

    // A stream of unknown length seeks and reads to the end of its source; skipping the rest
    // follows a source that skips less at once.
    SeekableInputStream s = new SeekableInputStream(new BufferInputStream("abcdef".getBytes()), -1);
    s.seek(4);
    assertEquals('e', s.read());
    assertEquals("f", drain(s));
    BufferedInputStream source = new BufferedInputStream(new ByteArrayInputStream("0123456789AB".getBytes()), 4);
    s = new SeekableInputStream(source, 10);
    s.read();
    s.skipRemaining();
    assertEquals('A', source.read());

    // The cache keeps the most recently used entries up to its size.
    LRUCache cache = new LRUCache(2);
    cache.put("a", 1);
    cache.put("b", 2);
    cache.get("a");
    cache.put("c", 3);
    assertEquals(Set.of("a", "c"), cache.keySet());
  }
}
