/*
 * Describes an SQL dialect that returns fixed type names. Its capability flags are delegated to
 * the ConnectionSettings given at construction. renameTable builds its statement with identifiers
 * quoted by those same settings, and createInstance produces a new dialect holding the same name
 * and settings.
 */
package ValvaNix;

/**
 *   Specifics for Hubspot SQL dialect.
 * 
 */
class HubspotSqlDialect extends SqlDialect {
    private String name;
    /**
     * Source for the searchable, case-sensitive, signed, read-only and writable flags, and for
     * identifier quoting.
     */
    private ConnectionSettings metadata;
   
    public HubspotSqlDialect(String name, ConnectionSettings metadata) {
        this.name = name;
        this.metadata = metadata;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSmallintType() {
	return "SMALLINT";
    }

    @Override
    public String bitType() {
	return "BIT";
    }
    
    @Override
    public String getIntegerType() {
	return "INTEGER";
    }

    @Override
    public String getBigintType() {
	return "BIGINT";
    }

    @Override
    public String getDoubleType() {
	return "DOUBLE";
    }

    @Override
    protected int getDefaultPrecision() {
        return 31;
    }

    @Override
    public String getTimeType() {
	return "TIME";
    }

    @Override
    public String dateType() {
	return "DATE";
    }
    
    @Override
    public String varcharType() {
	return "VARCHAR";
    }

    @Override
    public String getVarcharType(boolean maxValue, int length) {
        // Ignores both maxValue and length, so every request yields plain VARCHAR with no size.
        return "VARCHAR";
    }

    @Override
    public boolean isSearchable() {
        return metadata.isSearchable();
    }

    @Override
    public boolean isCaseSensitive() {
        return metadata.isCaseSensitive();
    }

    @Override
    public boolean isSigned() {
        return metadata.isSigned();
    }

    @Override
    public boolean isReadOnly() {
        return metadata.isReadOnly();
    }

    @Override
    public boolean isWritable() {
        return metadata.isWritable();
    }

    @Override
    public ConnectionSettings getMetadata() {
        return metadata;
    }

    @Override
    public String renameTable(String oldName, String newName) throws Exception {
        // Builds ALTER TABLE, the quoted old name, RENAME TO, then the quoted new name, with
        // quoting left entirely to the settings object.
        StringBuilder sql = new StringBuilder();                
        ConnectionSettings settings = getMetadata();
        sql.append("ALTER TABLE ");
        sql.append(settings.quoteIdentifier(oldName));
        sql.append(" RENAME TO ");
        sql.append(settings.quoteIdentifier(newName));
        return sql.toString();
    }

    @Override
    protected SqlDialect createInstance() {
        // The new instance references the same settings object rather than a copy of it.
        return new HubspotSqlDialect(name, metadata);
    }
}
