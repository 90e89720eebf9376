/*
 * Declares the callbacks that receive parsed record content, beyond those inherited from
 * RecordConsumer: a call carrying one record's attributes, plus calls that add named values,
 * ranges, text, indexed, typed and binary entries and calls that remove entries or indexes. Every
 * method returns void and declares no checked exception, and the interface sets no required order
 * of calls.
 */
package ValvaNix;

/**
 * Extends RecordConsumer with additional methods for
 * receiving parsed record data.
 */
public interface RecordHandler extends RecordConsumer
{
  public void addRecord(
    final long   bio,
    final String matchType,
    final String addMatch,
    final String doImport,
    final String docFormat,
    final String sensitivity,
    final long   logRow,
    final long   sourceFileId,
    final String priv);

  public void addNamedValue(
    final long id,
    final String value);

  public void addRangeEntry(
    final String name,
    final long   start,
    final long   end,
    final boolean relative);

  public void addTextEntry(
    final String name,
    final String text);

  public void addIndexedEntry(
    final String type,
    final int id,
    final String value);

  public void addTypedText(
    final int    length,
    final String text);

  public void removeIndex(
    final int chars);

  public void addBinaryBlock(
    final int    length,
    final long   offset,
    final int    compression,
    final byte[] field,
    final boolean full);

  public void removeEntry(
    final int chars);

  public void setTypedText(
    final int    eof,
    final String first);
}
