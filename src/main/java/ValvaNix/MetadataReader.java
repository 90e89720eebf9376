package ValvaNix;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Reads a metadata document (XML) at a current element, named by a path of element names with
 * optional [n] positions from the root ("/Schema/Association[2]/End[1]"). An absent attribute reads
 * as "".
 */
class MetadataReader {
  private final Document document;
  private final XPath xpath = XPathFactory.newInstance().newXPath();
  private String currentPath;

  /** Starts at the root element. */
  MetadataReader(String xml) throws MetadataException {
    try {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    } catch (Exception e) {
      throw new MetadataException("", "The metadata document could not be read: " + StringUtil.getMessage(e), e);
    }
    // The path starts at the root's tag, as "/Schema".
    currentPath = "/" + document.getDocumentElement().getTagName();
  }

  public String getCurrentPath() {
    return currentPath;
  }

  public void setCurrentPath(String path) {
    currentPath = path;
  }

  /** Moves to a child of the current element and returns true; false, staying, when there is none. */
  public boolean tryMoveTo(String child) {
    if (find(currentPath + "/" + child) == null) return false;
    currentPath = currentPath + "/" + child;
    return true;
  }

  /** Moves to a child of the current element, or with ".." to its parent. */
  public void moveTo(String child) {
    // ".." drops the last step as text: "/Schema/Association[2]/End[1]" becomes
    // "/Schema/Association[2]". No step is checked to exist; getAttribute then reads "".
    currentPath = "..".equals(child) ? currentPath.substring(0, currentPath.lastIndexOf('/')) : currentPath + "/" + child;
  }

  public String getAttribute(String name) {
    Element element = find(currentPath);
    // DOM getAttribute gives "" for an absent attribute, and a path that finds nothing reads the
    // same.
    return element == null ? "" : element.getAttribute(name);
  }

  private Element find(String path) {
    try {
      // The path is XPath: [n] counts from 1 and the first node matched is used. A path to a node
      // that is not an element fails the cast.
      return (Element) xpath.evaluate(path, document, XPathConstants.NODE);
    } catch (XPathExpressionException e) {
      // A malformed path is not a MetadataException, so callers get an unchecked error.
      throw new IllegalArgumentException("Not a metadata path: " + path, e);
    }
  }
}
