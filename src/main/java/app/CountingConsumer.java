package app;

/**
 */
public final 
class CountingConsumer
implements Consumer
{
  /**
   *   Number of consume calls seen.
   */
  public long count = 0;

  /**
   *  do nothing,
   *  but count how many times its done
   */
  @Override
  public final OutputSink consume
  (Construct construct, 
   String filename,
   ConsumeOptions options
  )
  { count++;
    
    // Nothing is written, and count is a plain long that is not updated atomically.
    return null;
  }
  
}
