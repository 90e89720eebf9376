/*
 * Runs a source operation with copied context settings marked FromRecordsAffected, buffers each
 * row it yields via processRow, then pushes one row holding the affected-row count followed by
 * every buffered row.
 */
package ValvaNix;

import java.util.ArrayList;

public class RecordsWriter implements Operation, RowProcessor {

	private Operation source;
	private ArrayList<MetadataRow> records = new ArrayList<MetadataRow>();
	private final boolean affectedIfEmpty;

	public RecordsWriter(Operation source) {
		this(source, false);
	}

	public RecordsWriter(Operation source, boolean affectedIfEmpty) {
		this.source = source;
		this.affectedIfEmpty = affectedIfEmpty;
	}

	@Override
	public void execute(ExecutionContext context) throws MetadataException {
		MetadataRow settings = new MetadataRow();
		// Copy the incoming settings and mark the settings as coming from an affected-rows count
		StringUtil.mergeSettings(context.getSettings(), settings, false);
		settings.setValue("FromRecordsAffected", "true");
		// Passing this as the row processor routes every result row into records, which must be
		// complete before the count below is taken.
		context.run(source, settings, this);
		// An empty result counts as one affected row when requested
		if (affectedIfEmpty && records.size() == 0) {
			writeAffectedCount(context, 1);
		} else {
			writeAffectedCount(context, records.size());
		}
		writeRecords(context, records);
	}

	public static void writeRecords(ExecutionContext context,
			ArrayList<MetadataRow> records) throws MetadataException {
		for (MetadataRow record : records) {
			// Each buffered row's values are merged into the context's current row, which pushRow
			// then emits.
			StringUtil.mergeSettings(record, context.getCurrentRow(), true);
			context.pushRow();
		}
	}

	public static void writeAffectedCount(ExecutionContext context,
			int affectedCount) throws MetadataException {
		MetadataRow output = context.getCurrentRow();
		// The count is stored as text under @affectedrows, so 3 becomes "3".
		output.setValue("@affectedrows", affectedCount + "");
		context.pushRow();
	}

	public static boolean readAffectedFlag(MetadataRow settings)
			throws MetadataException {
		// Reads the marker that execute sets; the second argument gives false as the fallback.
		return StringUtil.toBoolean(settings.getValue("FromRecordsAffected"),
				false);
	}

	@Override
	public void processRow(MetadataRow row) throws MetadataException {
		records.add(row);
	}

	@Override
	public String getDescription() {
		return null;
	}

}
