package ValvaNix;

/** A job that runs in the background: its name and settings, whether it is ready, and its run. */
interface BackgroundJob {
  String getJobName();

  MetadataRow getJobSettings();

  void run();

  /**
   * Tells whether the job is ready; it says nothing of when run is called.
   */
  boolean isReady();
}
