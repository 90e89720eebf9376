/*
 * Models a tree of values in which each node holds a value, a ColumnMetadata, a Kind that the
 * is-methods test, and its own list of child nodes. The static of-methods are the entry points,
 * and ofStruct builds an element node and appends each given node as a child through addChild.
 * clone gets its fields through copyFrom, applied to a node made by the empty constructor.
 */
package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of data with column metadata and a list of child nodes.
 * A node is one of the following kinds:
 *
 * <ul>
 *   <li>A primitive value.</li>
 *   <li>A struct.</li>
 *   <li>An array.</li>
 *   <li>A dictionary.</li>
 * </ul>
 */
public class DataNode {
  enum Kind {
    Primitive,
    Struct,
    Array,
    Dictionary,
  }

  protected Object value;
  private ColumnMetadata metadata;
  private Kind kind;
  private List<DataNode> children;

  /**
   * Primitive nodes keep the metadata passed in, and the children list starts empty, so size() is
   * 0 until addChild is called.
   */
  protected DataNode(Object value, ColumnMetadata metadata) {
    this.value = value;
    this.metadata = metadata;
    kind = Kind.Primitive;
    children = new ArrayList<DataNode>();
  }

  /**
   * The metadata is made from the value's string form for both arguments, so a null value yields
   * "null" for each.
   */
  protected DataNode(Object value, Kind kind) {
    this.value = value;
    this.kind = kind;
    this.metadata = new ColumnMetadata(value + "", value + "");
    children = new ArrayList<DataNode>();
  }

  /**
   * Leaves every field null. clone fills them through copyFrom right after calling it.
   */
  protected DataNode() {}

  public static DataNode ofPrimitive(Object value, ColumnMetadata metadata) {
    return new DataNode(value, metadata);
  }

  public static DataNode ofText(String text) {
    return new TextNode(text);
  }

  public static DataNode ofElement(String name, DataNode value, int index) {
    return new ElementNode(name, value, index);
  }

  public static DataNode ofStruct(String name, DataNode[] values) {
    ElementNode parent = new ElementNode(name, null, -1);
    for (DataNode value : values) {
      parent.addChild(value);
    }

    return parent;
  }

  public static DataNode ofDictionaryEntry(Object name, DataNode value) {
    return new DictionaryEntryNode(name, value);
  }

  public int size() {
    return children.size();
  }

  public DataNode getChild(int index) {
    return children.get(index);
  }

  public void addChild(DataNode value) {
    this.children.add(value);
  }

  public Object getValue() {
    return value;
  }

  public boolean isPrimitive() {
    return this.kind == Kind.Primitive;
  }

  public boolean isStruct() {
    return this.kind == Kind.Struct;
  }

  public boolean isArray() {
    return this.kind == Kind.Array;
  }

  public boolean isDictionary() {
    return this.kind == Kind.Dictionary;
  }

  public ColumnMetadata getMetadata() {
    return metadata;
  }

  @Override
  public DataNode clone() {
    DataNode newNode = new DataNode();
    newNode.copyFrom(this);
    return newNode;
  }

  /**
   * The children list is shared, not copied, so a child added to a clone also shows up in the
   * original, and the reverse.
   */
  protected void copyFrom(DataNode other) {
    this.value = other.value;
    this.metadata = other.metadata;
    this.kind = other.kind;
    this.value = other.value;
    this.children = other.children;
  }
}
