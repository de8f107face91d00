/*
 * Implements the aopen shell command. It fetches an asset's metadata with asset.get and builds a
 * file name from the id, the server-reported version and the content type's extension. A second
 * asset.get downloads the content into the system temporary directory, and the file is opened with
 * the desktop's default application. The same request XML from one pooled writer serves both calls
 * and is released in a finally block.
 */
package app;

import arc.shell.Shell;
import lombok.SneakyThrows;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintStream;

/**
 * Downloads asset content to a temporary location and opens it with the client's OS desktop - if available.
 */
public final class OpenAssetCommand implements CommandNode {
	/**
	 * The temporary directory for content.
	 */
	private static File tempDirectory;
	
	/**
	 * The command-line client instance that method implementations use to communicate with the server.
	 */
	private SessionEvents client;
	
	public OpenAssetCommand(SessionEvents client) {
		this.client = client;
	}
	
	@Override
	public final void printHelp(PrintStream pOut) {
		pOut.println("aopen: ");
		pOut.println("\tsynopsis:");
		pOut.println("\t\tDownloads the given content, and opens using the default application - on the client.");
		pOut.println();
		pOut.println("\tusage:");
		pOut.println("\t\topen <id>");
		pOut.println();
		pOut.println("\targuments:");
		pOut.println("\t\tid        The identifier of an asset.");
	}
	
	@Override
	@SneakyThrows
	public final String execute(Shell shell, String cmd, String[] argv, PrintStream pOut) {
		// Accepts either '<id>' or '-v <version> <id>'; any other argument count, or null, is
		// rejected before desktop support is checked.
		if (argv == null || argv.length != 1 && argv.length != 3) {
			throw new Exception("Invalid usage: expected 'aopen [-v <version>] <id>'");
		}
		
		if (!Desktop.isDesktopSupported()) {
			throw new Exception("The client operating system (" + System.getProperty("os.name") + ") does not support opening an asset.");
		}
		
		// "0" is sent as the version attribute when -v is not given.
		String version = "0";
		String id;
		
		if (argv.length == 3) {
			if (!argv[0].equals("-v")) {
				throw new Exception("Invalid usage: expected 'open [-v <version>] <id>'");
			}
			
			version = argv[1];
			id = argv[2];
		} else {
			id = argv[0];
		}
		
		StringXmlWriter args = WriterPool.acquire();
		
		try {
			args.writeTextElement("id", new String[]{"version", version}, id);
			
			XmlElement asset = this.client.invoke(null, "asset.get", args.getResult(), null, null, null);
			
			XmlElement content = asset.resolvePath("asset/content", false);
			
			if (content == null) {
				throw new Exception("The asset (id) " + id + " does not have content.");
			}
			
			// The file name uses the version from the response, not the requested one, e.g. id 42
			// at version 3 with extension pdf gives 'asset-42-3.pdf'.
			String assetVersion = asset.selectText("asset/@version");

			String extension = content.selectText("type/@ext");
			
			// The temporary directory is looked up once and cached in a static field shared by
			// every instance.
			if (OpenAssetCommand.tempDirectory == null) {
				OpenAssetCommand.tempDirectory = new File(System.getProperty("java.io.tmpdir"));
			}
			
			String suffix = "asset-" + id + "-" + assetVersion;
			
			if (extension != null) {
				suffix += "." + extension;
			}
			
			File dest = new File(tempDirectory, suffix);
			
			this.client.invoke(null, "asset.get", args.getResult(), null, new FileOutput(dest), null);
			
			Desktop.getDesktop().open(dest);
		} finally {
			WriterPool.release(args);
		}
		
		return null;
	}
}
