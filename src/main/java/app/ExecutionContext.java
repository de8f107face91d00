/*
 * Gives each thread its own ContextStack, created on its first push; push and pop must be paired,
 * and trace renders the current thread's frames or returns null if it never pushed.
 */
package app;

/**
 * Thread-local execution context for message tracking.
 */
public final class ExecutionContext {
  private static ThreadLocal context = new ThreadLocal();

  public static void push(final String name, final Object value) {
    ContextStack stack = (ContextStack)ExecutionContext.context.get();

    if (stack == null) {
      stack = new ContextStack();
      ExecutionContext.context.set(stack);
    }

    // When the stack is empty, a ContextThread is handed the stack before the frame is added.
    if (stack.depth() == 0) {
      final Thread thread = Thread.currentThread();

      if (thread instanceof ContextThread) {
        ((ContextThread)thread).setContext(stack);
      }
    }
    stack.push(name, value);
  }

  public static void pop() {
    final ContextStack stack = (ContextStack)ExecutionContext.context.get();

    if (stack == null) {
      throw new AssertionError("Attempt to pop from invalid thread execution context");
    }
    stack.pop();
  }

  public static String trace() {
    final ContextStack stack = (ContextStack)ExecutionContext.context.get();

    if (stack == null) {
      return null;
    }
    return stack.toString();
  }
}
