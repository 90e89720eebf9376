/*
 * Exposes the output-side parameters of an executed CallableStatement as named columns and reads
 * their values converted to a requested SQL type. The constructor builds the column list once from
 * the parameter list and picks a value converter. getValueByName and getReturnValue then find a
 * column, fetch the value by its statement position and pass it through convertValue.
 */
package ValvaNix;

import java.sql.CallableStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallableResultReader extends ResultSetBase implements ValueReader {
    private ColumnMeta[] columns;
    private ValueConverter converter = null;

    public CallableResultReader(CallableStatement statement,
                                ColumnList columnList, ProcessContext processContext) throws Exception {
        super(statement, processContext);
        this.columns = buildColumns(columnList);
        // The converter comes from the owning call context when there is one; otherwise the
        // default converter is used, which also covers a null processContext.
        if (processContext != null && processContext.owner instanceof CallContext)
            this.converter = ((CallContext) processContext.owner).getConverter();
        else this.converter = ValueConverter.DEFAULT;
    }

    @Override
    public ColumnMeta[] getColumns() {
        return columns;
    }

    @Override
    public Object getValueByName(String paramName, int typeToConvert) throws Exception {
        Object result = null;
        // Names match case-insensitively and the first match wins; an unknown name leaves result
        // null, and that null is still passed to convertValue.
        for (int i = 0; i < this.columns.length; i++) {
            if (StringUtil.equalsIgnoreCase(paramName, this.columns[i].getName())) {
                result = this.statement.getObject(this.columns[i].getOrdinal());
                break;
            }
        }
        return convertValue(result, typeToConvert);
    }

    @Override
    public Object getReturnValue(int typeToConvert) throws Exception {
        Object result = null;
        // A return value is read only when the first kept parameter is named RETURN_VALUE and is
        // not direction 0. It is read from that parameter's statement position.
        if (this.columns.length > 0 && this.columns[0].getDirection() != 0 && "RETURN_VALUE".equals(this.columns[0].getName()))
            result = this.statement.getObject(this.columns[0].getOrdinal());
        return convertValue(result, typeToConvert);
    }

    private ColumnMeta[] buildColumns(ColumnList columnList) {
        List<ColumnMeta> result = new ArrayList<ColumnMeta>();
        if (columnList != null)
            for (int i = 0; i < columnList.size(); i++) {
                ParameterItem pi = columnList.get(i);
                if (pi.getDirection() == 0) continue;
                String name = pi.getName();
                int providerType = pi.getType();

                // The ordinal is the parameter's position in the full list, not in the kept list,
                // so skipped parameters leave gaps: for directions 0, 1, 2 the kept columns get
                // ordinals 2 and 3.
                result.add(new ColumnMeta(i + 1, name, null, null, null,
                        name, pi.getDirection(), providerType, 2000, 2000,
                        TypeNames.getTypeName(providerType), true, false,
                        ProcessContext.typeInfo(providerType), null, null));
            }
        return (result.size() > 0) ? result.<ColumnMeta>toArray(new ColumnMeta[result.size()]) : new ColumnMeta[0];
    }

    protected Object convertValue(Object value, int dataType) throws Exception {
        // Dates are wrapped in DateValue so that the converter produces the text form from that
        // wrapper.
        if (value instanceof Date)
            value = new DateValue((Date) value);
        // Type VARCHAR returns the text form directly, and type -99 returns the raw object unconverted.
        // Every other type goes through text and then the converter.
        if (dataType == Types.VARCHAR)
            return this.converter.toText(value);
        if (dataType == -99)
            return value;
        return this.converter.convert(this.converter.toText(value), dataType,
                TypeNames.getTypeName(dataType));
    }
}
