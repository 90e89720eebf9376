package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/**
 * @exclude
 */
abstract class SchemaLoaderBase extends ParsedStatement {
  protected SchemaInfo schema;
  protected ArrayList<String> tableNames = new ArrayList<String>();
  protected ArrayList<String> viewNames = new ArrayList<String>();
  protected CatalogInfo catalog;

   /**
   * Build a new SchemaLoaderBase.
   */
  protected SchemaLoaderBase() {
    // No parser is given, so table names, schema and catalog stay empty or null until set
    // elsewhere.
    super (null);
  }
   
  /**
   * Build a new SchemaLoaderBase.
   * @param parser Parser to read the statement from.
   */
  protected SchemaLoaderBase(ColumnReferenceParser parser) throws Exception {
    // Clauses are read in a fixed order: table list, the ON keyword, schema clause, then catalog
    // clause; reordering would misparse the statement.
    super (null);
    
    TableListParser tableListParser = new TableListParser(parser, tableNames);
    tableListParser.parse();
    
    // Throws through the parser if the table list is not followed by ON.
    parser.expect("ON");
    
    // Get schema.
    SchemaClauseParser sl = new SchemaClauseParser(parser);
    sl.parse();
    
    schema = sl.getResult();
    
    // Get catalog.
    CatalogClauseParser cl = new CatalogClauseParser(parser);
    cl.parse();
    
    catalog = cl.getResult();
  }
    
  /**
   * Return schema object.
   * 
   */  
  public SchemaInfo getSchema() { 
    return schema;
  }
      
  /**
   * Return catalog object.
   * 
   */  
  public CatalogInfo getCatalog() { 
    return catalog;
  }
    
  /**
   * Return the list of schema tables.
   * 
   */  
  public List<String> getTableNames() { 
    // Returns the live list, so callers' changes show up in this loader.
    return tableNames;
  }
  
  /**
   * Only the no-argument constructor path leaves this empty; the parser constructor never fills
   * it.
   */
  public List<String> getViewNames() { 
    return viewNames;
  }
  
  /**
   * Load instance from a stored element.
   * @param e Element to load from.
   */
  @Override
  public void load(Element e) throws Exception {}
}
