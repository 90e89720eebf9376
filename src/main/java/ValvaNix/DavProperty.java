package ValvaNix;

/**
 * A WebDAV property with a namespace, local name, index, prefix, suffix and type name.
 * 
 */
public class DavProperty extends PropertyBase {

	/**
	 * The local name of the property.
	 */
	private String localName;

	/**
	 * The index of the property.
	 */
	private int index;

	/**
	 * The property prefix.
	 */
	private String prefix;

	/**
	 * The property suffix.
	 */
	private String suffix;

	/**
	 * The namespace of the property.
	 */
	private String namespace;

	/**
	 * The type name of the property.
	 */
	private String typeName;

	/**
	 * Default constructor.
	 */
	public DavProperty() {
		// With no arguments the property is in the "DAV:" namespace with an empty local name,
		// index 0 and empty prefix, suffix and type name.
		this("DAV:", "", 0, "", "", "");
	}

	/**
	 * The parameterized constructor
	 * 
	 * @param name
	 *            the local name of the property
	 */
	public DavProperty(String name) {
		// Only the local name is set; the namespace defaults to "DAV:" and the other fields to
		// empty strings and 0.
		this("DAV:", name, 0, "", "", "");
	}

	/**
	 * The parameterized constructor
	 * 
	 * @param namespace
	 *            the namespace to be set
	 * @param name
	 *            the local name to be set
	 * @param index
	 *            the index to be set
	 * @param prefix
	 *            the prefix to be set
	 * @param suffix
	 *            the suffix to be set
	 * @param type
	 *            the type to be set
	 */
	public DavProperty(String namespace, String name, int index, String prefix, String suffix, String type) {
		// Values are stored as given; nulls are not replaced by the empty defaults the shorter
		// constructors use.
		this.namespace = namespace;
		this.localName = name;
		this.index = index;
		this.prefix = prefix;
		this.suffix = suffix;
		this.typeName = type;
	}

	/**
	 * Returns the type name of the data used to contain this property
	 * 
	 * @return java.lang.String the type name
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * Returns the local name of this property
	 * 
	 * @return java.lang.String the the local name
	 */
	public String getLocalName() {
		return localName;
	}

	/**
	 * Returns the namespace that describes the property.
	 * 
	 * @return java.lang.String the namespace
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * Returns index of the property
	 * 
	 * @return int the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Returns prefix of the property
	 * 
	 * @return java.lang.String the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Returns suffix of the property
	 * 
	 * @return java.lang.String the suffix
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * Sets the type name of the property
	 * 
	 * @param type
	 *            the type name
	 */
	public void setTypeName(String type) {
		typeName = type;
	}

	/**
	 * Sets the index of the property
	 * 
	 * @param index
	 *            the index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Sets the local name of the property
	 * 
	 * @param localName
	 *            java.lang.String the local name
	 */
	public void setLocalName(String localName) {
		this.localName = localName;
	}

	/**
	 * Sets the namespace of the property
	 * 
	 * @param namespace
	 *            java.lang.String the namespace
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * Sets the prefix of the property
	 * 
	 * @param prefix
	 *            java.lang.String the prefix
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Sets the suffix of the property
	 * 
	 * @param suffix
	 *            java.lang.String the suffix
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * @return java.lang.Object
	 * @exception java.lang.CloneNotSupportedException
	 *                thrown when cloning isn't supported
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Uses the superclass clone, so the copy shares the same String field values, which are
		// immutable.
		return super.clone();
	}
}
