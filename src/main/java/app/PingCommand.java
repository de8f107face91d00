package app;

import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;

/**
 * An implementation of the ping command, executed by extracting command line arguments and
 * submitting the resultant {@link PingOperation} to the {@link OperationExecutor}.
 */

public final class PingCommand implements CommandNode {
	/**
	 * The local {@link OperationExecutor} for executing server operations.
	 */
	private final OperationExecutor executor;
	
	
	public PingCommand(OperationExecutor executor) {
		this.executor = executor;
	}
	
	@Override
	public final void printHelp(PrintStream pOut) {
		pOut.println("ping: ");
		pOut.println("\tsynopsis:");
		pOut.println("\t\tSends a packet of data to the server. Used to test network bandwidth.");
		pOut.println();
		pOut.println("\targuments:");
		pOut.println("\t\t<size>   [optional] Size of data packet to send. Defaults to zero.");
		pOut.println("\t\t<nbt>    [optional] The number of threads performing the ping. Each thread will send size/nbt bytes of data. Defaults to 1.");
	}
	
	@Override
	@SneakyThrows
	public final String execute(Shell shell, String fullCommand, String[] commandArgs, PrintStream output) {
		long byteCount = 0L;
		int nbThreads = 1;
		
		// Null or empty arguments keep the defaults of zero bytes and one thread.
		if (commandArgs != null) {
			if (commandArgs.length > 2) {
				throw new Exception("unexpected arguments");
			}
			
			if (commandArgs.length > 0) {
				try {
					byteCount = Long.parseLong(commandArgs[0]);
				} catch (Throwable t) {
					throw new Exception("Invalid 'size' value, expected integer, found: " + commandArgs[0]);
				}
				
				// Size must be at least 0 and threads at least 1, since PingOperation divides the
				// size by the thread count.
				if (byteCount < 0L) {
					throw new Exception("Invalid 'size' value. Must be >= 0, found: " + byteCount);
				}
			}
			
			if (commandArgs.length >= 2) {
				try {
					// With more than one thread the size is split evenly and the remainder
					// dropped: 1000 bytes over 3 threads sends 333 each.
					nbThreads = Integer.parseInt(commandArgs[1]);
				} catch (Throwable t) {
					throw new Exception("Invalid 'nb' value, expected integer, found: " + commandArgs[1]);
				}
				
				if (nbThreads <= 0) {
					throw new Exception("Invalid 'nb' value. Must be >= 1, found: " + nbThreads);
				}
			}
		}
		
		/*
		 * Create the ping operation.
		 */
		final PingOperation operation = new PingOperation(byteCount, nbThreads);
		
		/*
		 * Invoke the operation via the executor.
		 */
		final XmlElement result = (XmlElement) this.executor.execute(operation);
		
		/*
		 * Dump to the console.
		 */
		TreePrinter d = new TreePrinter(output);
		
		d.dump(result);
		
		return null;
	}
}
