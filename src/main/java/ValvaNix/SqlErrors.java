/*
 * Maps an error number to a MetadataException whose code is that number as text; 406 to 409 carry
 * messages about identity columns, and any other number gets a generic one.
 */
package ValvaNix;

/** The errors of the SQL a dialect writes, by number. */
class SqlErrors {
  static MetadataException create(int code) {
    String message;
    switch (code) {
      case 406: message = "An identity column must be a primary key."; break;
      case 407: message = "A table can have only one identity column."; break;
      case 408: message = "An identity column must be of type INTEGER."; break;
      case 409: message = "An identity column cannot be part of a composite primary key."; break;
      default: message = "SQL error " + code + ".";
    }
    return new MetadataException(String.valueOf(code), message);
  }
}
