/*
 * Ignores progress callbacks and acts only in advanceBy, which throws ExTerminated once the
 * compiler reports termination and otherwise forwards the file count to advanceProgress.
 */
package app;

import arc.file.matching.FileSystemCompiler;

/**
 *  Used for automatic propagation of the "terminate" signal from compiler user.
 *
 */

public class TerminationListener implements ProgressListener {
  private FileSystemCompiler compiler;

  public TerminationListener(FileSystemCompiler compiler) {
    this.compiler = compiler;
  }

  public final void onProgress(int files, long bytes) { }

  public final void onFileDone(int files, long bytes) { }

  public final void onStart() { }

  public final void onFinish() { }

  public final void advanceBy(long files) throws FileSystemCompiler.ExTerminated {
    if (compiler.isTerminated())
      throw new FileSystemCompiler.ExTerminated();
    FileSystemCompiler.advanceProgress(compiler, files);
  }

  /**
   * Leaves compiler null, and advanceBy dereferences it, so only the one-argument constructor
   * gives a listener that can advance.
   */
  public TerminationListener() { }
}
