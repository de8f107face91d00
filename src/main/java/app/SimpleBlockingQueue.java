package app;

import java.util.LinkedList;

/**
 * Blocking queue for threads. This supports any number of producers and
 * consumers. The queue uses a linked list implementation, with no maximum
 * capacity.
 */
public final class SimpleBlockingQueue {
  private LinkedList items;

  /**
   * Create queue.
   */
  public SimpleBlockingQueue() {
    this.items = new LinkedList();
  }

  /**
   * Insert into queue and wake up one waiting consumer.
   * 
   * @param item item to insert
   */
  public final synchronized void put(final Object item) {
    this.items.add(item);
    // Each put adds one item, so waking one consumer is enough.
    notify();
  }

  /**
   * Lock until item available in queue.
   */
  public final synchronized Object take() {
    // Re-check after every wake-up: another consumer may have taken the item, or the wake-up may
    // be spurious.
    while (this.items.isEmpty()) {
      try {
        // Interrupts are swallowed, so take() only returns with an item.
        wait();
      } catch (final Throwable t) {
      }
    }

    // Items come out in insertion order.
    return this.items.removeFirst();
  }
}
