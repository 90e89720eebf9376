/*
 * Typed list of table metadata rows with per-row accessors by index or by name, plus a lookup by
 * catalog, schema and table name. It also supplies the ordering, column lookup and filter rules
 * that the base list calls back into. Every accessor goes through getItem. invalidIndex and
 * invalidName build the MetadataException thrown for a bad index or name.
 */
package ValvaNix;

public class TableMetaDataList extends MetaDataList<TableMetadataRow>
{
  public TableMetaDataList(TableMetadataRow[] tables) 
	{
		super(tables);
	}
  
  /**
   * An empty list starts from a zero-length array.
   */
  public TableMetaDataList() { super(new TableMetadataRow[0]); }
  
  public TableMetadataRow getTable(int index) throws MetadataException 
	{
		return getItem(index);
	}
  
  public TableMetadataRow getTable(String name) throws MetadataException 
	{
		return getItem(name);
	}
  
  public String getCatalog(int index) throws MetadataException 
	{
		return this.getItem(index).getCatalog();
	}
  
  public String getCatalog(String name) throws MetadataException 
	{
		return this.getItem(name).getCatalog();
	}
  
  public String getSchema(int index) throws MetadataException 
	{
		return this.getItem(index).getSchema();
	}
  
  public String getSchema(String name) throws MetadataException 
	{
		return this.getItem(name).getSchema();
	}
  
  public String getTableName(int index) throws MetadataException 
	{
		return this.getItem(index).getTableName();
	}
  
  public String getTableName(String name) throws MetadataException 
	{
		return this.getItem(name).getTableName();
	}
  
  public String getTableType(int index) throws MetadataException 
	{
		return this.getItem(index).getTableType();
	}
  
  public String getTableType(String name) throws MetadataException 
	{
		return this.getItem(name).getTableType();
	}
  
  public String getDescription(int index) throws MetadataException 
	{
		return this.getItem(index).getDescription();
	}
  
  public String getDescription(String name) throws MetadataException 
	{
		return this.getItem(name).getDescription();
	}
  
  public boolean isHidden(int index) throws MetadataException 
	{
		return this.getItem(index).isHidden();
	}
  
  public boolean isHidden(String name) throws MetadataException 
	{
		return this.getItem(name).isHidden();
	}
  
  public TableMetadataRow[] getTables()
	{
		// Returns a new array sized to the current item count.
		return items.toArray(new TableMetadataRow[items.size()]);
	}
  
  @Override
  public String getProperty(int index, String columnName) throws MetadataException 
	{
		return this.getItem(index).getAttribute(columnName);
	}
  
  @Override
  public String getProperty(String name, String columnName) throws MetadataException 
	{
		return this.getItem(name).getAttribute(columnName);
	}
  
  @Override
  public String[] getPropertyNames(int index, String columnName) throws MetadataException 
	{
		return this.getItem(index).getPropertyNames();
	}
  
  @Override
  public String[] getPropertyNames(String name) throws MetadataException 
	{
		return this.getItem(name).getPropertyNames();
	}
  
  /**
   * Builds a probe row holding only catalog, schema and name. It returns the index of the first
   * row that compare rates equal to the probe, or -1 when none does.
   */
  public int indexOf(String tableCat, String tableSchem, String tableName)
	{
		TableMetadataRow table;
		int res;
		int numTables;
		
		numTables = getCount();
		
		// Fields other than catalog, schema and name stay empty, because compare reads only those
		// three.
		table = 
  	new TableMetadataRow(tableCat, tableSchem, tableName, null, null, null, false, null);
		
		for (int j = 0; j < numTables; j++)
		{
			try
			{
				// An exception from getTable or compare is swallowed, and that row simply counts
				// as not matching.
				res = compare(table, getTable(j));
				if (res == 0)
				{
					return j;
				}
			}
			catch (Exception x){}
		}
		
		return -1;
	}


	@Override
	public int compare(TableMetadataRow table1, TableMetadataRow table2)
	{
		// A null row compares equal to anything, so in indexOf a null entry matches the probe.
		if (table1 == null || table2 == null)
		{
			return 0;
		}
	
		//compare by table catalog
		int res = super.compareValues(table1.getCatalog(), table2.getCatalog());
		// Rows are ordered by catalog, then schema, then table name, and the first difference
		// decides. For example, ("c","s","b") against ("c","s","a") ties on catalog and schema, so
		// the names decide.
		if (res != 0)
		{
			return res;
		}
		
		//compare by table schema
		res = super.compareValues(table1.getSchema(), table2.getSchema());
		if (res != 0)
		{
			return res;
		}
		
		//compare by table name
		res = super.compareValues(table1.getTableName(), table2.getTableName());
		
		return res;
	}
	
	@Override
	protected String getName(TableMetadataRow table)
	{
		return table.getTableName();
	}
	
	/**
	 * Column names are matched case-insensitively.
	 */
	@Override
	protected String getColumnValue(TableMetadataRow table, String columnName)
	{
		if (StringUtil.equalsIgnoreCase("CatalogName", columnName))
		{
			return table.getCatalog();
		}
		else if (StringUtil.equalsIgnoreCase("SchemaName", columnName))
		{
			return table.getSchema();
		}
		else if (StringUtil.equalsIgnoreCase("TableName", columnName))
		{
			return table.getTableName();
		}
		else if (StringUtil.equalsIgnoreCase("InternalTableName", columnName))
		{
			return table.getAttribute("InternalTableName");
		}
		else{
		  // Any unrecognised column name falls back to the table name.
		  return table.getTableName();
		}	
	}

	@Override
	protected boolean matches(TableMetadataRow table, int kind, String value, String columnName)
	{
		// For this filter kind, only rows that are not hidden match, and the name filter is
		// ignored.
		if (kind == 1001)
		{
			return !table.isHidden();
		}
		else if (columnName != null && columnName.equals("TableName"))
		{
			//a table name filter also matches the internal table name, when one is set
			String internalName = table.getAttribute("InternalTableName");
			// A row named Orders with InternalTableName ord_tbl matches a TableName filter of
			// ord_tbl through this branch. An empty internal name is skipped.
			if (internalName != null && internalName.length() > 0)
			{
				if (super.matches(table, kind, value, "InternalTableName"))
				{
					return true;
				}
			}
		}
		
		// If the internal-name check fails, the row is still tested against the requested column.
		return super.matches(table, kind, value, columnName);
	}
	
	@Override
	protected void invalidIndex(int index) throws MetadataException 
	{
		// Throws rather than returning, so callers of getItem never receive a row for a bad index.
		throw new MetadataException("SqlException", StringUtil.format("Invalid table index [{0}].", index));
	}
	
	@Override
	protected void invalidName(String name) throws MetadataException 
	{
		throw new MetadataException("SqlException", StringUtil.format("Invalid table name '{0}'", name));
	}
}
