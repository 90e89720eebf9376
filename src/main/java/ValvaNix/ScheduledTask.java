package ValvaNix;

/** A task of the scheduler: its owner, name and settings; the scheduler executes it when it is ready. */
abstract class ScheduledTask {
  protected final Object owner;
  protected final String name;
  /**
   * Set once at construction; subclasses read them when executing.
   */
  protected final MetadataRow settings;

  protected ScheduledTask(Object owner, String name, MetadataRow settings) {
    this.owner = owner;
    this.name = name;
    this.settings = settings;
  }

  public abstract void execute();

  public abstract boolean isReady();
}
