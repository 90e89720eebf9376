/*
 * Parses script markup with SaxHandler into an Element tree and checks the select, case, else,
 * break and attr tags in two ways. The tree is rendered into a RenderContext. The Java it
 * generates is also compiled with the system compiler, loaded and run, and must give the same
 * output. Each tree is bound before it is rendered or used to generate code. The tests also cover
 * several top-level nodes, the call a SelectTag built in code generates, and the errors when a
 * select has both or neither of value and attr.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptTagsTest {
  /**
   * A fresh temporary directory for each test holds Script.java and its compiled class.
   */
  @TempDir
  Path dir;

  static Element parse(String xml) throws Exception {
    SaxHandler handler = new SaxHandler(null);
    handler.parse(xml);
    // parse builds the tree as a side effect; the handler's delegate holds its root.
    Element root = handler.delegate.getRoot();
    root.bind();
    return root;
  }

  static RenderContext context(String x) {
    RenderContext context = new RenderContext();
    // Each run gets a new context with only x set, so output never carries over from one run to
    // the next.
    context.getRoot().set("x", x);
    return context;
  }

  /** Runs the script, and its generated Java, for x = 1, 2, 3 against the expected outputs. */
  void check(String xml, String... expected) throws Exception {
    Element root = parse(xml);
    CodeWriter out = new CodeWriter();
    root.generateBody(out);
    Path src = dir.resolve("Script.java");
    // The generated statements become the body of a static run method that declares
    // MetadataException.
    Files.writeString(src, "import ValvaNix.*;\npublic class Script {\npublic static void run(RenderContext context)"
      + " throws MetadataException {\n" + out + "}\n}\n");
    // The directory or jar that holds Element, passed as the classpath so the generated code can
    // import ValvaNix.
    String classes = Path.of(Element.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    // Zero means the compile succeeded; on failure the generated code is shown as the message.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), "-cp", classes,
      src.toString()), out.toString());
    // The test's own loader is the parent, so RenderContext in the generated class is the same
    // class the test passes to it.
    try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader())) {
      Method generated = loader.loadClass("Script").getMethod("run", RenderContext.class);
      // x runs from 1 to 3, so exactly three expected outputs must be given.
      for (int x = 1; x <= 3; x++) {
        RenderContext interpreted = context("" + x);
        root.render(interpreted);
        RenderContext compiled = context("" + x);
        generated.invoke(null, compiled);
        assertEquals(expected[x - 1], interpreted.getOutput());
        assertEquals(expected[x - 1], compiled.getOutput());
      }
    }
  }

  @Test
  void selectWritesTheMatchingCaseInterpretedAndGenerated() throws Exception {
    // x=1 hits case 1, x=2 hits case 2, where break stops the select, and x=3 matches no case and
    // falls to else.
    check("<rsb:select value=\"[x]\"><rsb:case value=\"1\">one</rsb:case><rsb:case value=\"2\">two<rsb:break/>"
      + "</rsb:case><rsb:else>other</rsb:else></rsb:select>", "one", "two", "other");
  }

  @Test
  void everyMatchingCaseRunsUntilABreakEndsTheSelect() throws Exception {
    // Every matching case runs until a break: for x=1 both the first case and the [x] case match,
    // giving ab, and the break stops before the third. For x=2 and x=3 only [x] matches.
    // Unprefixed tag names work like the rsb: ones, and the whitespace between tags is not
    // written.
    check("<select value=\"[x]\">\n  <case value=\"1\">a</case>\n  <case value=\"[x]\">b<break/></case>\n"
      + "  <case value=\"1\">c</case>\n  <else>e</else>\n</select>", "ab", "b", "b");
  }

  @Test
  void aBreakFollowedByANewLineGeneratesJavaThatCompiles() throws Exception {
    // The line break after break is not written: x=1 gives exactly one.
    check("<rsb:select value=\"[x]\">\n  <rsb:case value=\"1\">one<rsb:break/>\n  </rsb:case>\n"
      + "  <rsb:else>other</rsb:else>\n</rsb:select>", "one", "other", "other");
  }

  @Test
  void textAndSeveralTagsAtTheTopLevel() throws Exception {
    // Text around the tags is kept; the second select has no else, so s=2 writes nothing in its
    // place.
    Element root = parse("Colour: <rsb:select value=\"[c]\"><rsb:case value=\"red\">R</rsb:case><rsb:else>other"
      + "</rsb:else></rsb:select>, size: <rsb:select value=\"[s]\"><rsb:case value=\"1\">small</rsb:case></rsb:select>.");
    for (String[] run : new String[][] { { "red", "1", "Colour: R, size: small." },
      { "blue", "2", "Colour: other, size: ." } }) {
      RenderContext context = context("");
      context.getRoot().set("c", run[0]);
      context.getRoot().set("s", run[1]);
      root.render(context);
      assertEquals(run[2], context.getOutput());
    }
    SaxHandler handler = new SaxHandler(null);
    handler.parse("<rsb:info>i</rsb:info><rsb:script>s</rsb:script>");
    // Two sibling top-level elements both become children of the root.
    assertEquals(2, handler.delegate.getRoot().children().size());
  }

  @Test
  void attrNamesTheAttributeOnTheRootOrOnANamedItem() throws Exception {
    RenderContext context = context("2");
    context.resolve("item").set("id", "1");
    // attr names the variable directly, unlike value, which takes a bracketed expression; both
    // renders append to the same context, hence x2id1.
    parse("<select attr=\"x\"><case value=\"2\">x2</case></select>").render(context);
    parse("<select attr=\"item.id\"><case value=\"1\">id1</case></select>").render(context);
    assertEquals("x2id1", context.getOutput());
  }

  @Test
  void aSelectBuiltInCodeGeneratesItsCall() throws Exception {
    CodeWriter out = new CodeWriter();
    // A SelectTag built in code generates a call that rebuilds it with the same arguments and
    // evaluates it against context.
    new SelectTag("select", "[x]", null).generate(out);
    assertTrue(out.toString().contains("SelectTag.evaluateSelect(new SelectTag(\"select\", \"[x]\", null), context)"), out.toString());
  }

  @Test
  void selectNeedsExactlyOneOfValueAndAttr() {
    // Only the start of each message is checked.
    assertTrue(assertThrows(TagException.class, () -> parse("<rsb:select value=\"[x]\" attr=\"x\"/>"))
      .getMessage().startsWith("Both value OR attr"));
    assertTrue(assertThrows(TagException.class, () -> parse("<rsb:select/>"))
      .getMessage().startsWith("The parameter value OR attr"));
  }
}
