package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed statement: SELECT (its MetadataCommand), INSERT, UPDATE, DELETE or EXEC, with the ?
 * parameters in the order they appear.
 */
public class CommandContext {
  /**
   * Read as pairs with values: the column at index i goes with the value at index i.
   */
  final List<String> columnNames = new ArrayList<String>();
  final List<ParameterValue> values = new ArrayList<ParameterValue>();
  final List<NumericLiteral> parameters = new ArrayList<NumericLiteral>();
  OperationType operation;
  TableName table;
  MetadataCommand statement;
  ConnectionContext where;
  String procedureName;

  CommandContext() {
  }

  /** The SELECT that a query of a join stands for. */
  CommandContext(MetadataCommand statement) {
    // The statement must not be null, as its table is read at once.
    operation = OperationType.SELECT;
    this.statement = statement;
    // getTable reads this field, not the statement, so it keeps the table the statement had when
    // wrapped.
    table = statement.getTable();
  }

  /** Parses one statement; a statement that is not valid SQL gives QueryParseException. */
  public static CommandContext parse(String sql) throws QueryParseException {
    return new SqlParser(sql).parse();
  }

  public OperationType getOperationType() {
    return operation;
  }

  public boolean isExecute() {
    return operation == OperationType.EXECUTE;
  }

  /** The SELECT, or null for any other statement. */
  public MetadataCommand getStatement() {
    return statement;
  }

  /** The table a CREATE TABLE defines (the cache writes these), or null for any other statement. */
  public TableDefinition getTableDefinition() {
    // A SELECT whose statement is not a TableDefinition also gives null.
    return statement instanceof TableDefinition ? (TableDefinition) statement : null;
  }

  /** The table of SELECT, INSERT, UPDATE or DELETE; null for EXEC. */
  public TableName getTable() {
    return table;
  }

  /** The WHERE condition of SELECT, UPDATE or DELETE, or null. */
  public ConnectionContext getWhere() {
    // When a statement is held, its WHERE wins and the where field is not read.
    return statement != null ? statement.getWhere() : where;
  }

  public String getProcedureName() {
    return procedureName;
  }

  /** The columns of INSERT, the columns SET by UPDATE, or the parameter names of EXEC (without @). */
  public List<String> getColumnNames() {
    return columnNames;
  }

  /** The values that go with getColumnNames, in the same order. */
  public List<ParameterValue> getValues() {
    return values;
  }

  /** The ? parameters in order; parameter i (from 1) is get(i - 1).setValue(value). */
  public List<NumericLiteral> getParameters() {
    return parameters;
  }

  /** The filter of a REPLICATE statement: none, as the parser reads no REPLICATE. */
  public ReplicationFilter getReplicateFilter() {
    // Always null, so every caller must handle a missing filter.
    return null;
  }
}
