/*
 * Drives a delete operation. execute first prepares a request with method delete and path "/".
 * runDelete then either fetches every row of the session's current node from the client store and
 * passes them to deleteAll, or leaves row collection to the subclass's selectRows. After the
 * request is applied, results go either to ParameterLookup.bind, when a store was obtained, or to
 * RecordsWriter as an affected count and records. Subclasses supply selectRows, and for the store
 * path also deleteAll and deleteOne, whose defaults here throw.
 */
package ValvaNix;

import java.util.Vector;

public abstract class AbstractDelete extends BaseOperation implements
  Operation, Describable {

  /**
   * Rows queued for deletion; after apply they are bound to the store together with columns and
   * target.
   */
  protected Vector<MetadataRow> pendingItems = new Vector<MetadataRow>();

  protected HubSpotConnection store;

  protected String target;

  protected ColumnMetadata[] columns = null;
  
  /**
   * Read only when no records were collected: true then reports an affected count of 1, false
   * reports nothing.
   */
  protected boolean hasRows = false;

  @Override
  public void execute(ExecutionContext context) throws MetadataException {

    // setupDelete must run first, because runDelete copies the method and path it sets onto the
    // request.
    setupDelete(context);
    runDelete();
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public void setupDelete(ExecutionContext context) throws MetadataException {

    this.initialize(context);

    this.method = "delete";

    this.path = "/";
  }

  @Override
  public void runDelete() throws MetadataException {

    if (super.session.getNode().getCurrent() != null) {

      this.target = super.session.getNode().getCurrent().getName();

      this.store = this.database.getClient();

      // Stays null when the node name is blank, so deleteAll can receive null.
      MetadataRow [] rows = null;

      try {

        if (!StringUtil.isBlank(this.target)) {

          rows = this.store.fetchAll(this.target);
        }
      }
      catch (Exception e) {
        // Any failure while fetching is rethrown as a QueryParseException carrying only the
        // message text.
        throw new QueryParseException(StringUtil.getMessage(e));
      }
      this.deleteAll(rows);
    }
    else {
      // Within this class store is assigned only in the current-node branch, so this path reaches
      // the records branch below unless store was set elsewhere.
      this.selectRows();
    }

    this.request.setName(this.name);

    this.request.setPath(this.path);

    this.request.setMethod(this.method);

    super.apply(this.options, this.scope, this, this.request);

    // with a record store the pending items are bound to it; otherwise the collected records are reported
    if (null != this.store) {

      ParameterLookup.bind(this.columns, this.store, this.pendingItems,
        this.context, this.target);
    }
    else {

      if (this.records.size() > 0) {
        RecordsWriter.writeAffectedCount(this.context, this.records.size());

        RecordsWriter.writeRecords(this.context, this.records);
      }
      else {
        if (this.hasRows) {
          RecordsWriter.writeAffectedCount(this.context, 1);
        }
      }
    }
  }

  @Override
  abstract public void selectRows() throws MetadataException;

  @Override
  public void deleteAll(MetadataRow [] target) throws MetadataException {

    throw new MetadataException("Generic Delete", "You must override this method.");
  }

  @Override
  public void deleteOne(MetadataRow target) throws MetadataException {

    throw new MetadataException("Generic Delete", "You must override this method.");
  }

  @Override
  public void deleteItem(MetadataRow target) throws MetadataException {

    // Per-row dispatch: with a store the subclass deletes the row; otherwise the row is only
    // pushed to the context's output.
    if (null != this.store) {
      this.deleteOne(target);
    }
    else {
      skipItem(target);
    }
  }

  @Override
  public void skipItem(MetadataRow target) throws MetadataException {

    super.context.pushRow();
  }
}
