package ValvaNix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's operations, each under one name (in any case): the stored procedures that EXEC runs,
 * whose parameters are the inputs and outputs of their <rsb:info> description (read by InfoBuilder),
 * and fileRead, which getinfo invokes to read a script file. Running one applies its description: a
 * missing input takes its default, a required one must have a value.
 */
public class OperationRegistry {
  /**
   * Keys are lower-case names. The linked map keeps registration order, which getProcedures
   * returns.
   */
  private static final Map<String, OperationInfo> OPERATIONS = new LinkedHashMap<String, OperationInfo>();
  private File searchFile;

  static {
    register(new OperationInfo("CreateEngagement", EngagementCreateAction.class, true));
    register(new OperationInfo("ContactStatistics", HubspotSelect.class, true, "tablename", "ContactStatistics"));
    register(new OperationInfo("GetOAuthAuthorizationURL", OAuthUrlGenerator.class, true));
    register(new OperationInfo("GetOAuthAccessToken", HubSpotOAuth.class, true));
    register(new OperationInfo("getinfo", GetInfoOperation.class, true));
    // fileRead is not a procedure, so EXEC and getParameters report it as missing, yet run still
    // finds it.
    register(new OperationInfo("fileRead", FileRead.class, false));
  }

  private static void register(OperationInfo operation) {
    OPERATIONS.put(operation.getName().toLowerCase(), operation);
  }

  /** The names of the stored procedures, in the order registered. */
  static List<String> getProcedures() {
    List<String> names = new ArrayList<String>();
    for (OperationInfo operation : OPERATIONS.values()) if (operation.isProcedure()) names.add(operation.getName());
    return names;
  }

  /** The inputs and outputs of a stored procedure (InfoBuilder.getParameters); an unknown name is an error. */
  static List<ColumnMetadata> getParameters(String name) throws MetadataException {
    OperationInfo operation = procedure(name);
    // The instance is made only to read its description; it is not run.
    return describe(operation, create(operation)).getParameters();
  }

  /** What a stored procedure does: the desc of its <rsb:info>. */
  static String getDescription(String name) throws MetadataException {
    OperationInfo operation = procedure(name);
    return describe(operation, create(operation)).getDescription();
  }

  private static OperationInfo procedure(String name) throws MetadataException {
    OperationInfo operation = OPERATIONS.get(name.toLowerCase());
    // A registered operation that is not a procedure, such as fileRead, is reported as missing
    // too.
    if (operation == null || !operation.isProcedure()) throw ErrorFactory.create("", "The stored procedure [{0}] does not exist.", name);
    return operation;
  }

  /** An assembly's path, resolved as a file path of the context. */
  static String resolveAssemblyPath(ExecutionContext context, String assembly) {
    return PathUtil.resolveFilePath(context, assembly);
  }

  /** The operation a name stands for, when the name is an alias: no operation of the driver has one. */
  static String resolveAlias(String name) {
    return null;
  }

  /** Looks only in this file: the driver's operations are found there only when it is the driver's own classes. */
  void setSearchFile(File file) {
    searchFile = file;
  }

  /** The registry of a context: the driver's operations are the same in every context. */
  void setContext(ExecutionContext context) {
  }

  /** The operation registered under a name, or null. */
  OperationInfo find(String name) {
    if (searchFile != null) {
      try {
        // Canonical paths, so two spellings of the driver's own location match. Any failure counts
        // as not found.
        File own = new File(OperationRegistry.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        if (!own.getCanonicalFile().equals(searchFile.getCanonicalFile())) return null;
      } catch (Exception e) {
        return null;
      }
    }
    return OPERATIONS.get(name.toLowerCase());
  }

  /** A script of a kind (5: open for editing) under a name: the driver registers Java operations only, so none. */
  OperationInfo find(String name, int kind) {
    return null;
  }

  private static Operation create(OperationInfo operation) throws MetadataException {
    try {
      return (Operation) ReflectionUtils.newInstance(Class.forName(operation.getClassName()));
    } catch (ReflectiveOperationException e) {
      throw new MetadataException("", "Could not load operation " + operation.getClassName(), e);
    }
  }

  private static InfoBuilder describe(OperationInfo operation, Operation instance) {
    InfoBuilder info = new InfoBuilder(null, operation.getName());
    info.setXml(instance.getDescription());
    return info;
  }

  /**
   * Runs the operation registered under a name in a context holding its inputs, then lets it declare
   * its output (prepare, with its definition row: its outputs as columns, its inputs as parameters):
   * after execute, since EngagementCreateAction's prepare uses the context its init set. Returns the
   * parameters of its description.
   */
  static List<ColumnMetadata> run(String name, ExecutionContext context) throws MetadataException {
    // A fresh registry has no search file, so any registered name is found, fileRead included.
    OperationInfo operation = new OperationRegistry().find(name);
    if (operation == null) throw ErrorFactory.create("", "The stored procedure [{0}] does not exist.", name);
    Operation instance = create(operation);
    List<ColumnMetadata> parameters = describe(operation, instance).getParameters();
    MetadataRow inputs = context.getInputSettings();
    // Set after the caller's inputs, so the fixed inputs win over them.
    operation.setInputs(inputs);
    List<ColumnMetadata> in = new ArrayList<ColumnMetadata>();
    List<ColumnMetadata> out = new ArrayList<ColumnMetadata>();
    for (ColumnMetadata parameter : parameters) {
      // Any parameter whose direction is not "input", one with no direction among them, counts as
      // an output.
      if (!"input".equals(parameter.getAttribute("direction"))) {
        out.add(parameter);
        continue;
      }
      in.add(parameter);
      // A "*" input has no default or required check.
      if (parameter.getName().equals("*")) continue;
      // A default fills only an unset input. An empty value is kept and then fails the required
      // check.
      if (inputs.getValue(parameter.getName()) == null && parameter.getAttribute("default") != null) {
        inputs.setValue(parameter.getName(), parameter.getAttribute("default"));
      }
      if (StringUtil.toBoolean(parameter.getAttribute("required"), false) && StringUtil.isEmpty(inputs.getValue(parameter.getName()))) {
        throw ErrorFactory.create("500", "Please specify a value for {0}.", parameter.getName());
      }
    }
    // Runs before prepare; EngagementCreateAction's prepare needs the context that running it set
    // up.
    instance.execute(context);
    MetadataRow definition = new MetadataRow();
    definition.setValue("columns", out.toArray(new ColumnMetadata[0]));
    definition.setValue("parameters", in.toArray(new ColumnMetadata[0]));
    instance.prepare(definition);
    return parameters;
  }

  /**
   * EXEC name p=v, ...: runs the stored procedure with the values as inputs; the rows it pushes are the
   * result, its columns the outputs of its description (or those it declared), where '*' stands for the
   * fields of the rows that no output names. A declared column a row lacks shows the input of its name.
   */
  static ResultCursor call(HubSpotConnection connection, CommandContext command, int maxRows) throws MetadataException {
    // Fails for a missing or non-procedure name before any value is evaluated.
    procedure(command.getProcedureName());
    ProcessContext context = new ProcessContext(connection);
    context.setAttribute("query", command);
    // Values are evaluated with no columns and an empty row.
    RowEvaluator evaluator = new RowEvaluator(new String[0]);
    for (int i = 0; i < command.getColumnNames().size(); i++) {
      Object value = evaluator.evaluate(command.getValues().get(i), new Object[0]);
      context.getInputSettings().setValue(command.getColumnNames().get(i), value == null ? null : value.toString());
    }
    List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
    // Only parameters whose direction is exactly "output" become columns here.
    for (ColumnMetadata parameter : run(command.getProcedureName(), context)) {
      if ("output".equals(parameter.getAttribute("direction"))) columns.add(parameter);
    }
    boolean dynamic = context.getOutputInfo().isDynamic();
    // Columns the operation declared replace those of its description.
    if (dynamic) columns = context.getOutputInfo().getColumns();
    List<String> labels = new ArrayList<String>();
    boolean star = false;
    for (ColumnMetadata column : columns) {
      if (column.getName().equals("*")) star = true;
      else labels.add(column.getName());
    }
    // With '*', the names of every pushed row are added in first-seen order, matched without
    // regard to case.
    for (MetadataRow row : star ? context.getRows() : new ArrayList<MetadataRow>()) {
      for (String name : row.getNames()) if (!contains(labels, name)) labels.add(name);
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    for (MetadataRow row : context.getRows()) {
      Object[] values = new Object[labels.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = row.getValue(labels.get(i));
        // Only for declared columns: a value a row lacks is taken from the input of the same name.
        if (values[i] == null && dynamic) values[i] = context.getInput(labels.get(i));
      }
      rows.add(values);
    }
    int[] types = new int[labels.size()];
    // Every column is VARCHAR, since values are read as text.
    Arrays.fill(types, Types.VARCHAR);
    ResultCursor result = new ResultCursor(labels.toArray(new String[0]), types, rows);
    // A maxRows of 0 or less means no limit.
    if (maxRows > 0) result.limit(maxRows);
    return result;
  }

  private static boolean contains(List<String> names, String name) {
    for (String n : names) if (n.equalsIgnoreCase(name)) return true;
    return false;
  }

  /** fileRead: the text (UTF-8) of the file the input "file" names, read through FileService, as file:data. */
  static class FileRead implements Operation {
    public void execute(ExecutionContext context) throws MetadataException {
      try (InputStream in = new FileService(new PathContext(null)).openInputStream(context.getInput("file"), "", false)) {
        // Reads the whole file into memory.
        context.setOutput("file:data", new String(in.readAllBytes(), StandardCharsets.UTF_8));
      } catch (IOException e) {
        throw new MetadataException("fileRead", "Could not read the file " + context.getInput("file") + ": " + StringUtil.getMessage(e), e);
      }
      // Pushes one row holding file:data.
      context.pushRow();
    }

    public String getDescription() {
      return "<rsb:info desc='Reads a file.'><input name='file' desc='The path of the file.' required='true'/>"
          + "<output name='file:data' desc='The text of the file.'/></rsb:info>";
    }
  }
}
