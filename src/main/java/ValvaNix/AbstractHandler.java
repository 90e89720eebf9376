package ValvaNix;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Takes the events of a parse: begin, an item for each element that starts (an Element with its
 * attributes and line), the end tag's name as a string, the text between as characters, then
 * flush and end. parse feeds a script's text through it with the JDK's SAX parser, inside a root
 * of its own whose events it keeps back, so text and several tags may stand at the top level.
 */
public abstract class AbstractHandler {
  protected List<String> entries = new ArrayList<String>();
  protected List<String> initialEntries = new ArrayList<String>();
  protected Map<String, String> options = new HashMap<String, String>();
  protected CommandContext context;

  public AbstractHandler() throws MetadataException {
  }

  public AbstractHandler(CommandContext context) throws MetadataException {
    this(context, true);
  }

  /** With init set the handler is made ready for the context at once. */
  public AbstractHandler(CommandContext context, boolean init) throws MetadataException {
    // With init false nothing is set up here, just as with the no-argument constructor, so init
    // has to run before the handler is used.
    if (init) {
      init(context);
    }
  }

  public void begin() throws MetadataException {
  }

  public void configure(CommandContext context) throws MetadataException {
    this.context = context;
  }

  public abstract void init(CommandContext context) throws MetadataException;

  public abstract void handleString(String s);

  public abstract void handleItem(Object item);

  public abstract void characters(char[] ch, int start, int length) throws Exception;

  public abstract void flush() throws MetadataException;

  public abstract void end() throws MetadataException;

  public void parse(String xml) throws MetadataException {
    begin();
    try {
      // The script is wrapped in a root of its own so that text and several tags at the top level
      // still parse as one document.
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<script>" + xml + "</script>")), new DefaultHandler() {
        private Locator locator;
        private int depth;

        @Override
        public void setDocumentLocator(Locator locator) {
          this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
          // Depth 0 is the wrapping root, whose start is not passed on; every element inside it is
          // one level deeper.
          if (depth++ == 0) {
            return;
          }
          Element element = new Element(qName);
          // The root's tag adds no line break, so these line numbers are the script's own.
          element.line = locator.getLineNumber();
          for (int i = 0; i < attrs.getLength(); i++) {
            element.attributes.add(new Attribute(attrs.getQName(i), attrs.getValue(i)));
          }
          handleItem(element);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          // This mirrors the skip in startElement: the root's end tag brings depth back to 0 and
          // is not passed on.
          if (--depth == 0) {
            return;
          }
          handleString(qName);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
          try {
            AbstractHandler.this.characters(ch, start, length);
          }
          catch (Exception e) {
            // SAX only lets SAXException through, so any other error from characters is wrapped
            // and turns up below as a MetadataException.
            throw new SAXException(e);
          }
        }
      });
    }
    catch (Exception e) {
      // Any parse or handler failure becomes a MetadataException, and then neither flush nor end
      // runs.
      throw new MetadataException("parse", e.getMessage(), e);
    }
    // flush runs before end, and only once the whole text has parsed.
    flush();
    end();
  }
}
