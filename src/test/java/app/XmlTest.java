/*
 * Exercises the XML and value-type core without a server. The shared sample DOC is parsed, queried
 * with the path syntax, extended by creating paths, serialized and parsed back. Other tests cover
 * parse errors with line numbers, typed selects, merging by merge mode, writing service arguments,
 * tree printing and document definitions. The value types, date arithmetic, range ordering and the
 * equality of keys are checked too.
 */
package app;

import arc.dtype.XmlDocType;
import arc.utils.DateTime;
import arc.xml.XmlDiff$Difference;
import arc.xml.XmlDoc;
import arc.xml.XmlDocDefinition;
import arc.xml.xpath.XPath;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/** The XML core: parse, query, create by path, merge, serialize, print, validate, value types. */
class XmlTest {
  /**
   * Holds a namespace prefix, escaped text, a white-space-only element and values for the typed
   * selects.
   */
  static final String DOC = "<r xmlns:x=\"urn:x\"><a id=\"1\"><n>one</n></a><a id=\"2\" k=\"v\"><n>two &amp; &lt;b&gt;</n></a>"
      + "<x:b>  </x:b><c>3</c><f>yes</f><d>2.5</d><t>01-Feb-2005 10:00:00</t></r>";

  @Test
  void parseQueryCreateSerializeAndParseAgain() {
    XmlElement r = new XmlDoc().parseString(DOC);
    assertEquals("two & <b>", r.selectText("a[@id='2']/n"));
    assertEquals("1", r.selectText("a[n='one']/@id"));
    assertEquals("v", r.selectText("a[@id!='1']/@k"));
    // The first child a is at index 0, so a[1] is the a with id 2.
    assertEquals("2", r.selectText("a[1]/@id"), "[n] is the position among all children, from 0");
    assertEquals("v", r.selectText("a[@id='2' and n='two & <b>']/@k"));
    // Both conditions must hold, and no a has id 1 with n other than "one", so the result is null.
    assertNull(r.selectText("a[n!='one' and @id='1']/@k"));
    assertEquals(Arrays.asList("1", "2"), r.selectValues("a/@id"));
    assertEquals(2, r.selectNodes("a").size());
    assertNull(r.selectNode("x:b").getValue(), "white space only gives no value");

    assertEquals("two & <b>", r.resolvePath("a[@id='2']/n", false).getValue());
    assertEquals("one", r.resolvePath("a[0]/n", false).getValue());
    // With create false a missing path gives null; with true the next line builds q and s.
    assertNull(r.resolvePath("q/s", false));
    r.resolvePath("q/s", true).setValue("new");
    assertEquals("new", r.selectText("q/s"));
    assertEquals("q", r.resolvePath("q/t", true).getParent().getName(), "a created node knows its parent");
    // Values in a resolvePath predicate must be quoted, so the unquoted 2 is a syntax error.
    assertThrows(XmlDoc.ExInvalidPathSyntax.class, () -> r.resolvePath("a[@id=2]", false));
    // A step below an attribute, and an unclosed bracket, are both invalid paths.
    assertThrows(XPath.ExInvalid.class, () -> r.selectText("a/@id/n"));
    assertThrows(XPath.ExInvalid.class, () -> r.selectText("a[@id='1'"));

    String text = r.toString();
    // & is written as the reference &#38;, < and > as entities, and the blank x:b as an empty
    // element.
    assertTrue(text.contains("<n>two &#38; &lt;b&gt;</n>") && text.contains("<x:b/>"), text);
    XmlElement again = new XmlDoc().parseStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), 0);
    // Parsing the serialized text gives back an equal tree, while one changed value makes the
    // trees differ.
    assertEquals(r, again);
    assertNotEquals(r, new XmlDoc().parseString(text.replace(">one<", ">uno<")));
    assertEquals(r, r.deepCopy());
  }

  @Test
  void badXmlGivesParseErrorWithLine() {
    XmlDoc.ExParseError e = assertThrows(XmlDoc.ExParseError.class, () -> new XmlDoc().parseString("<a>\n<b>\n</a>"));
    assertTrue(e.getMessage().startsWith("Error while parsing XML: at line 3: "), e.getMessage());
    // Command name and input go into the message after its fixed prefix.
    e.setCommandName("xadd");
    e.setInput("<a>");
    assertTrue(e.getMessage().startsWith("Error while parsing XML: xadd parsing '<a>': at line 3: "), e.getMessage());
  }

  @Test
  void typedSelects() throws Exception {
    XmlElement r = new XmlDoc().parseString(DOC);
    // "yes" reads as true.
    assertTrue(r.selectBoolean("f"));
    // A missing path gives the supplied default.
    assertTrue(r.selectBoolean("none", true));
    assertEquals(3, r.selectInt("c", 0));
    assertEquals(7, r.selectInt("none", 7));
    assertEquals(3L, r.selectLong("c"));
    assertEquals(2.5, r.selectDouble("d"));
    assertEquals(DateTime.parse("01-Feb-2005 10:00:00", null), r.selectDate("t"));
    Exception e = assertThrows(Exception.class, () -> r.selectInt("a/n", 0));
    // The message names the path and the value that isn't an integer.
    assertEquals("XPath a/n (value=one) is not an integer.", e.getMessage());
  }

  @Test
  void mergeByModeHonoursMergeControl() {
    XmlDoc doc = new XmlDoc();
    XmlElement m = doc.parseString("<m><k id=\"1\"><v>old</v></k><k id=\"2\"><v>keep</v></k></m>");
    XmlElement in = doc.parseString("<m><k id=\"1\"><w>new</w></k><k id=\"2\" mf-merge-control=\"add\"><v>added</v></k>"
        + "<k id=\"3\" mf-merge-control=\"replace\"/></m>");
    // No control gives mode 1, add gives 2 and replace gives 3.
    assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(((XmlElement) in.children.get(0)).getMergeMode(),
        ((XmlElement) in.children.get(1)).getMergeMode(), ((XmlElement) in.children.get(2)).getMergeMode()));
    // Worked: m starts with k 1 and k 2; k 1 is merged, add puts a second k 2 holding "added"
    // beside the first, and the replace k 3 is appended, giving 4 k elements.
    m.mergeByMode(in);
    assertEquals("old", m.selectText("k[@id='1']/v"), "merged: the old child stays");
    assertEquals("new", m.selectText("k[@id='1']/w"), "merged: the new child is added");
    assertEquals(Arrays.asList("keep", "added"), m.selectValues("k[@id='2']/v"), "add: appended beside its equal");
    assertEquals(4, m.selectNodes("k").size(), "replace: left to the caller, added here");
    m.stripMergeControl();
    assertFalse(m.toString().contains("mf-merge-control"));
    // A new k with no id isn't found, so removal returns false, while removing the k with id 3
    // from in returns true.
    assertTrue(m.removeChild(new XmlElement("k")) == false && m.removeChild(in.resolvePath("k[@id='3']", false)));
  }

  @Test
  void serviceArgumentsAndTreePrint() throws Exception {
    // The writer comes from a pool and goes back in finally, whether or not the assertions pass.
    StringXmlWriter w = WriterPool.acquire();
    try {
      // Attributes come as name then value, and text is escaped: a<b becomes a&lt;b.
      w.writeTextElement("id", new String[] {"version", "2"}, "a<b");
      w.writeIntElement("idx", 3);
      w.writeLongElement("size", 5000000000L);
      w.writeBooleanElement("if-possible", true);
      // With false the flag element is still written, holding false.
      w.writeFlagElement("background", null, false);
      w.writeDateElement("t", DateTime.parse("01-Feb-2005 10:00:00", null));
      // A prefixed name gets an xmlns declaration for its prefix.
      w.write(new XmlElement("y:z", "1"));
      assertEquals("<id version=\"2\">a&lt;b</id><idx>3</idx><size>5000000000</size><if-possible>true</if-possible>"
          + "<background>false</background><t>01-Feb-2005 10:00:00</t><y:z xmlns:y=\"y\">1</y:z>", w.getResult());
    } finally {
      WriterPool.release(w);
    }

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The root isn't printed; each level is indented four spaces more, attributes show as -name
    // "value", text is quoted, and each line ends with the line separator.
    new TreePrinter(new PrintStream(out, true)).dump(new XmlDoc().parseString("<r><a id=\"1\"><n>one</n></a><c/></r>"));
    assertEquals(String.join(System.lineSeparator(), "    :a -id \"1\"", "        :n \"one\"", "    :c", ""), out.toString());
  }

  @Test
  void definitionAcceptsOneDocumentAndRefusesAnother() throws Exception {
    XmlDocDefinition def = new XmlDocDefinition();
    // item holds an integer and occurs 1 to 2 times; its flag attribute is optional.
    ElementDefinition item = def.addChild(new ElementDefinition("item", new IntegerType(), "an item", 1, 2));
    item.addAttribute(new AttributeDefinition("flag", new BooleanType(), "a flag", 0));
    def.addChild(new ElementDefinition("mark", null, "no value", 0, 1));
    XmlDoc doc = new XmlDoc();
    def.defineXPath(doc.parseString("<r><item flag=\"true\">4</item></r>"));
    // An item with no value, beside a mark, is accepted.
    def.defineXPath(doc.parseString("<r><item/><mark/></r>"));

    // Each pair is a refused document and the start of its error message.
    String[][] bad = {
        {"<r><item>x</item></r>", "r/item: invalid value 'x'"},
        {"<r/>", "r: missing element 'item'"},
        {"<r><item>1</item><item>2</item><item>3</item></r>", "r: too many elements 'item'"},
        {"<r><item flag=\"maybe\">1</item></r>", "r/item[flag=maybe]: invalid value 'maybe' for attribute 'flag'"},
        {"<r><item>1</item><other/></r>", "r: unexpected sub-element 'other'"}};
    for (String[] b : bad) {
      Exception e = assertThrows(XmlDocDefinition.ExInvalidXpath.class, () -> def.defineXPath(doc.parseString(b[0])));
      assertTrue(e.getMessage().startsWith(b[1]), e.getMessage());
    }

    ElementDefinition r = new ElementDefinition("r", XmlDocType.INSTANCE, "root", 1, 1);
    ElementDefinition byId = new ElementDefinition("b", null, "by id", 0, 1);
    byId.addAttribute(new AttributeDefinition("id", new IntegerType(), "an id", 1));
    ElementDefinition byName = new ElementDefinition("b", null, "by name", 0, 1);
    byName.addAttribute(new AttributeDefinition("name", StringType.anyString, "a name", 1));
    r.addChild(byId);
    r.addChild(byName);
    // findChild chooses among same-named definitions by the attribute in the path; 'x' isn't an
    // integer, so no definition fits.
    assertSame(byName, r.findChild("b[@name='x']"));
    assertSame(byId, r.findChild("b[@id='7']"));
    assertNull(r.findChild("b[@id='x']"));
  }

  @Test
  void valueTypesParseAndFormat() throws Exception {
    assertTrue(new BooleanType().accepts("yes") && !new BooleanType().accepts("maybe"));
    assertEquals("true", new BooleanType().format(Boolean.TRUE));
    IntegerType level = new IntegerType(0, 9, 10);
    // level accepts 0 through 9 only.
    assertTrue(level.accepts("9") && !level.accepts("10") && !level.accepts("x"));
    // "infinity" parses to Integer.MAX_VALUE.
    assertEquals(Integer.MAX_VALUE, IntegerType.parseInteger("infinity"));
    assertTrue(new LongType().accepts("5000000000") && !new LongType().accepts("5.5"));
    assertEquals(5000000000L, LongType.parseLong("5000000000"));
    assertTrue(new FloatType().accepts("1.5") && !new FloatType().accepts("x"));
    assertEquals("0.1", new FloatType().format(0.1f));
    assertEquals("2.5", new DoubleType().format(2.5));
    Locale locale = Locale.getDefault();
    // The German locale writes decimals with a comma. DoubleType is loaded through a fresh loader
    // with no parent, so its class is set up anew under that locale, and format still gives "2.5".
    Locale.setDefault(Locale.GERMANY);
    URL classes = DoubleType.class.getProtectionDomain().getCodeSource().getLocation();
    try (URLClassLoader fresh = new URLClassLoader(new URL[] {classes}, null)) {
      Object type = fresh.loadClass("app.DoubleType").getConstructor().newInstance();
      assertEquals("2.5", type.getClass().getMethod("format", Object.class).invoke(type, 2.5), "read back by parseDouble");
    } finally {
      // Restored in finally so later code sees the original locale.
      Locale.setDefault(locale);
    }
    assertEquals("one of []", new EnumerationType().description());
    assertTrue(!new EnumerationType().accepts("a") && new EnumerationType().isSameType(new EnumerationType()));
    assertThrows(Exception.class, () -> DoubleType.parseDouble("x"));
    // KeywordType accepts the empty string but not null.
    assertTrue(new KeywordType().accepts("") && !new KeywordType().accepts(null));
    assertTrue(new IdentifierType().accepts("a_b-1") && !new IdentifierType().accepts("1a"));
    assertTrue(new HierarchicalIdType().accepts("1.2.3") && !new HierarchicalIdType().accepts("1..3"));
    assertEquals("1.2.10", new HierarchicalIdType().format(arc.dtype.HierarchicalId.parse("1.2.10")));
    // Components compare as numbers: 2 < 10, though "1.10" sorts before "1.2" as text.
    assertTrue(arc.dtype.HierarchicalId.parse("1.2").compareTo(arc.dtype.HierarchicalId.parse("1.10")) < 0);
    assertEquals("Ab", StringType.anyString.parse("Ab"));
    assertTrue(StringType.anyString.isSameType(new StringType()));
    assertEquals("******", new PasswordType().format("secret"));

    DateType date = new DateType();
    assertTrue(date.accepts("today") && date.accepts("01-Feb-2005") && !date.accepts("31-Foo-2005"));
    // +10day moves 01-Feb to 11-Feb, keeping the time.
    assertEquals("11-Feb-2005 10:00:00", date.parse("01-Feb-2005 10:00:00 +10day"));
    assertEquals(DateTime.parse("08-Feb-2005 10:00:00", null), DateTime.parse("01-Feb-2005 10:00:00 +1week", null));
    assertEquals(new Date(0), DateTime.parse("epoch", null));
    assertTrue(Math.abs(DateTime.parse("now", null).getTime() - System.currentTimeMillis()) < 60000);
    assertThrows(java.text.ParseException.class, () -> DateTime.parse("01-Foo-2005", null));
    Date day = DateTime.parse("01-Feb-2005", null);
    Date later = DateTime.parse("01-Feb-2005 15:00:00", null);
    // false as the second argument marks the first value as a day alone, so it compares equal to
    // 15:00 on that day.
    assertEquals(0, new DateTime(day, false, true).compareTo(new DateTime(later, true, true)), "the day alone is known");
  }

  @Test
  void rangeBoundsAndOrder() {
    // ints is [6, 9], both bounds inclusive.
    Range ints = new Range(null, 6, true, 9, true);
    // Bounds of another class are converted before they are compared.
    assertEquals(1, ints.compareTo(new Range(null, "1", true, "5", true)));
    // The left upper bound is compared with the right upper bound.
    assertEquals(-1, new Range(null, 3, true, 8, true).compareTo(new Range(null, 1, true, 5, true)));
    assertEquals(0, ints.compareTo(new Range(null, 6, true, 9, true)));
    // A range that ends before the other starts comes first; one that starts after the other ends, last.
    assertEquals(-1, new Range(null, null, true, 5, true).compareTo(ints));
    // [.., 6) excludes 6, so it ends before ints starts.
    assertEquals(-1, new Range(null, null, true, 6, false).compareTo(ints));
    // (9, 12] starts after 9, where ints ends.
    assertEquals(1, new Range(null, 9, false, 12, true).compareTo(ints));
    // The right range [6, 9) excludes 9, so [9, 12] starts after it ends.
    assertEquals(1, new Range(null, 9, true, 12, true).compareTo(new Range(null, 6, true, 9, false)));
  }

  @Test
  void keysEqualAndHashAlike() {
    // Two NullStringValue instances are equal.
    assertEquals(new NullStringValue(), new NullStringValue());
    assertNotEquals(new QualifiedKey("a", 1), new QualifiedKey("a", 2));
    // Five elements give three: the two equal QualifiedKey("a", 1) count once, and so do the two
    // XmlDiff$Difference objects, which needs equal objects to hash alike.
    assertEquals(3, new HashSet<>(Arrays.asList(new QualifiedKey("a", 1), new QualifiedKey("a", 1), new QualifiedKey("b", 1),
        new XmlDiff$Difference(), new XmlDiff$Difference())).size());
  }
}
