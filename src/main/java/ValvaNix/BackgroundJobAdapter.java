/*
 * Wraps a background job so a scheduler can run it: the job's name and settings go to the parent,
 * and execute and isReady pass straight through to the job.
 */
package ValvaNix;

/**
 * Adapts a {@link BackgroundJob} to a {@link ScheduledTask}.
 */
final class BackgroundJobAdapter extends ScheduledTask {
	private final BackgroundJob source;

	public BackgroundJobAdapter(BackgroundJob source) {
		super(null, source.getJobName(), source.getJobSettings());
		this.source = source;
	}

	@Override
	public void execute() {
		source.run();
	}

	@Override
	public boolean isReady() {
		return source.isReady();
	}
}
