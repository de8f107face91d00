package app;

import arc.file.matching.FileSystemCompiler;

/**
 * Receives the progress of a transfer or an import.
 */
public interface ProgressListener {
  void onProgress(int files, long bytes);

  void onFileDone(int files, long bytes);

  void onStart();

  void onFinish();

  void advanceBy(long files) throws FileSystemCompiler.ExTerminated;
}
