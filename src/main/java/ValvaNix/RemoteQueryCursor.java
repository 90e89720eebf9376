/*
 * Opens a MetadataCursor for one table reference of a query and hands its rows to the BaseCursor
 * superclass through the overridden hooks. openCursor picks the route: an attached query is either
 * pushed whole or prepared as a nested join, and otherwise the table's sub-query is used. The
 * joinEmitted flag, armed by onOpened and by a successful probeRow and cleared once appendRows
 * finds no pending row, decides whether row values are copied.
 */
package ValvaNix;

public class RemoteQueryCursor extends BaseCursor<MetadataCursor> {

	private PlanExecutor executor;
	private QueryContext context;
	private boolean joinEmitted = false;
	/**
	 * Fixed from the join type; it picks the executor in openPushedQuery and is passed to every
	 * prepare call.
	 */
	private boolean leftSemi;

	RemoteQueryCursor(PlanExecutor executor, QueryContext context,
			TableName name, JoinType type) {
		super(name, type);
		this.executor = executor;
		this.context = context;
		leftSemi = (type == JoinType.LEFT_SEMI);
	}

	@Override
	protected ColumnMetadata[] getColumns(MetadataCursor result,
			SessionContext context) throws Exception {
		return result.getColumns();
	}

	@Override
	protected void closeResult(MetadataCursor result) throws Exception {
		if (result != null) {
			result.close();
		}
	}

	@Override
	protected MetadataCursor openCursor(SessionContext context,
			TableName name, ColumnMetadata[] masks, int capacity)
			throws Exception {
		// The message is built only when tracing is on; otherwise the empty string is still passed
		// to Trace.log.
		String message = (Trace.enabled ? "Executing query pushed into "
				+ executor : "");
		boolean pushable = false;
		Query query = null;
		// An attached query is pushed only when the table name is non-blank and starts with the
		// fixed prefix; in that case query stays null here.
		if (name.getQuery() != null) {
			String storeId = name.getName();
			if (!StringUtil.isBlank(storeId)
					&& storeId.startsWith("mj123456790")) {
				pushable = true;
			}
			// Fall back to a nested join
			else {
				query = context.prepare(leftSemi, name, true, this.context
						.getConnection());
			}
			if (Trace.enabled) {
				message = pushable ? "*** Pushing join ***"
						: "*** Executing nested join ***";
			}
		} else {
			query = name.getSubQuery();
			if (query != null && Trace.enabled) {
				message = "*** Executing sub-query ***";
			}
		}
		MetadataCursor result = null;
		Exception error = null;
		try {
			Trace.log(message);
			// Only join, scan and tree queries open directly; any other query, or a null one, goes
			// through openPushedQuery.
			if (query != null
					&& (query instanceof JoinQuery || query instanceof ScanQuery || query instanceof QueryTree)) {
				result = openQuery(query, capacity, context);
			} else {
				result = openPushedQuery(name, context, capacity, pushable);
			}
		} catch (Exception e) {
			error = e;
			throw e;
		} finally {
			// Trace.finish gets either the thrown exception with a null result, or the opened
			// result with a null error.
			Trace.finish(error, result);
		}
		return result;
	}

	private MetadataCursor openPushedQuery(TableName name,
			SessionContext context, int capacity, boolean pushable)
			throws Exception {
		HubSpotConnection connection = this.context.getConnection();
		Query query = context.prepare(leftSemi, name, pushable, connection);
		if (Trace.enabled && !(query instanceof QueryTree)) {
			System.out.println("*** Pushed query *** " + query);
		}
		// A metadata-only request skips execution and returns an empty cursor over copied column
		// definitions described from schema, catalog and name.
		if (context.isMetadataOnly(name)) {
			ColumnMetadata[] defs = this.executor.describeColumns(name
					.getSchema(), name.getCatalog(), name.getName());
			if (Trace.enabled) {
				System.out
						.println("*** Pushed query suppressed because empty resultset is expected. Metadata request only *** ");
			}
			return emptyResult(ColumnUtils.copy(defs));
		}
		if (query instanceof QueryTree) {
			return openQuery(query, capacity, context);
		}
		// Other queries run as a one-step plan; left-semi joins use the query context's executor,
		// and the plan's output columns are bound into that context first.
		QueryPlan plan = new QueryPlan(new CommandContext(query), 1, null, null);
		PlanExecutor target = leftSemi ? this.context.getExecutor()
				: this.executor;
		ColumnList masks = context.resolveColumns(name);
		this.context.bind(plan.getOutput().getColumns());
		return target.execute(plan, masks, capacity);
	}

	private MetadataCursor emptyResult(ColumnMetadata[] definitions) {
		return new InMemoryCursor(definitions);
	}

	private MetadataCursor openTree(QueryTree tree, ColumnList masks,
			int capacity, SessionContext transaction) throws Exception {
		TreeCursor cursor = new TreeCursor(tree.getChildren(), executor,
				context, masks, capacity, transaction);
		cursor.open();
		return cursor;
	}

	protected MetadataCursor openQuery(Query query, int capacity,
			SessionContext transaction) throws Exception {
		// Each query parameter becomes a ParameterItem mask carrying its name, type and length.
		ColumnList masks = new ColumnList();
		for (NumericLiteral literal : query.getParameters()) {
			masks.add(new ParameterItem(literal.getName(), literal.getType(),
					literal.getLength()));
		}
		if (query instanceof QueryTree) {
			QueryTree tree = (QueryTree) query;
			// A tree with several children opens as a TreeCursor over all of them; a single child
			// is unwrapped and opened like a plain query.
			if (tree.getChildren().size() > 1) {
				return openTree(tree, masks, capacity, transaction);
			} else {
				query = tree.getChildren().get(0);
			}
		}
		return context.open(query, masks, capacity, transaction
				.getTransaction(), null);
	}

	@Override
	protected void onOpened(MetadataCursor cursor) throws Exception {
		cursor.applyOptions(ScanMode.DEFAULT);
		joinEmitted = true;
	}

	@Override
	protected RowBuilder appendRows(MetadataCursor result, RowBuilder builder)
			throws Exception {
		// Values are copied with their declared column types only while joinEmitted is set and a
		// row is pending; otherwise the flag is cleared and null ends the row stream.
		if (result != null && joinEmitted && result.isPending()) {
			ColumnMetadata[] definitions = result.getColumns();
			for (int i = 0; i < definitions.length; i++) {
				builder.add(new ColumnValue(result.getValue(i),
						definitions[i].getType()));
			}
			return builder;
		}
		joinEmitted = false;
		return null;
	}

	@Override
	protected int countRowsAhead(MetadataCursor result) throws Exception {
		// A count is available only from scrollable cursors after scrollTo(-1) succeeds; -1 means
		// unknown.
		if (result instanceof ScrollableCursor && ((ScrollableCursor) result).scrollTo(-1)) {
			return ((ScrollableCursor) result).getRowCount();
		}
		return -1;
	}

	@Override
	protected int probeRow(MetadataCursor result) throws Exception {
		// Like countRowsAhead, but it also needs more rows and re-arms joinEmitted so the next
		// appendRows copies values.
		if (result instanceof ScrollableCursor && ((ScrollableCursor) result).hasMoreRows()
				&& ((ScrollableCursor) result).scrollTo(-1)) {
			joinEmitted = true;
			return ((ScrollableCursor) result).getRowCount();
		}
		return -1;
	}

	@Override
	protected void applyOptions(MetadataCursor result, ScanOptions options) {
		result.applyOptions(options);
	}

	/**
	 * Holds column definitions only, reporting no rows, zero counts and positions, and null
	 * values.
	 */
	private class InMemoryCursor implements MetadataCursor {

		private ColumnMetadata[] columns;

		public InMemoryCursor(ColumnMetadata[] columns) {
			this.columns = columns;
		}

		@Override
		public boolean isExhausted() throws Exception {
			return false;
		}

		@Override
		public boolean isPending() throws Exception {
			return false;
		}

		@Override
		public boolean seekRow(int offset) throws Exception {
			return false;
		}

		@Override
		public void close() throws Exception {
		}

		@Override
		public ColumnMetadata[] getColumns() throws Exception {
			return columns;
		}

		@Override
		public Object getValue(int column) throws Exception {
			return null;
		}

		@Override
		public Object getValueAt(int row, int column) throws Exception {
			return null;
		}

		@Override
		public int rowCount() {
			return 0;
		}

		@Override
		public int position() throws Exception {
			return 0;
		}

		@Override
		public void applyOptions(ScanOptions options) {
		}
	}
}
