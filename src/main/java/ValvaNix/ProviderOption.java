package ValvaNix;

/** The options of a provider that its metadata reads (ConnectionSettings): each is the connection property of its name. */
public enum ProviderOption {
  /**
   * Each constant's name is the connection property it reads, so renaming a constant changes which
   * property is looked up.
   */
  ExpandCatalogSchemas, SortTables, CustomizedTableTypes, StringFunctions, NumericFunctions, TimeDateFunctions,
  ReplicationSkipTables, ReplicationTimeCheckColumns, IdentifierPattern, SupportTransaction, Dialect, KeyProperties,
  SupportsMultipleSchemas, SupportsMultipleCatalogs, PreferredCacheOptions, EnableEFAdvancedQuery, CustomizedSysCatalogs,
  CustomizedSysTables, CustomizedSysViews, CustomizedSysTableColumns, CustomizedSysViewColumns, IdentifierOpenQuote,
  IdentifierCloseQuote
}
