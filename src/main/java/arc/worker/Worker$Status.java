package arc.worker;

/**
 * Result a worker reports: CONTINUE keeps it working, TERMINATE stops it.
 */
public enum Worker$Status
{
  CONTINUE,
  /**
   * Stop working
   */
  TERMINATE;
};
