package ValvaNix;

import java.util.ArrayList;

/**
 * Collects the rows produced by a source executable, then writes one affected-rows count row
 * followed by every collected row, in that order.
 */
public class RecordsWriter implements Executable, RecordCollector {

	private Executable source;
	private ArrayList<MetadataRow> records = new ArrayList<MetadataRow>();
	private final boolean affectedIfEmpty;

	public RecordsWriter(Executable source) {
		this(source, false);
	}

	public RecordsWriter(Executable source, boolean affectedIfEmpty) {
		this.source = source;
		this.affectedIfEmpty = affectedIfEmpty;
	}

	@Override
	public void execute(ExecutionContext context) throws QueryException {
		MetadataRow schema = MetadataRowFactory.create();
		// Copy the incoming schema fields and mark the schema as coming from an affected-rows count
		StringUtils.copyFields(context.getSchema(), schema, false);
		schema.set("FromRecordsAffected", "true");
		context.run(source, schema, this);
		// An empty result counts as one affected row when requested
		if (affectedIfEmpty && records.size() == 0) {
			writeAffectedCount(context, 1);
		} else {
			writeAffectedCount(context, records.size());
		}
		writeRecords(context, records);
	}

	public static void writeRecords(ExecutionContext context,
			ArrayList<MetadataRow> records) throws QueryException {
		for (MetadataRow record : records) {
			RowSerializer.write(record, context.output());
			context.nextRow();
		}
	}

	public static void writeAffectedCount(ExecutionContext context,
			int affectedCount) throws QueryException {
		MetadataRow output = context.output();
		output.set("@affectedrows", affectedCount + "");
		context.nextRow();
	}

	/**
	 * Reads back the flag set in execute; an absent or unparsable value is treated as false.
	 */
	public static boolean readAffectedFlag(MetadataRow schema)
			throws QueryException {
		return StringUtils.parseBoolean(schema.get("FromRecordsAffected"),
				false);
	}

	@Override
	public void addRecord(MetadataRow row) throws QueryException {
		records.add(row);
	}

	@Override
	public String describe() {
		return null;
	}

}
