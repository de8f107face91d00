/*
 * Reads the import command's leading dash options into an AssetSpec, a profile and two flags, then
 * checks that each remaining argument exists and collects it as a file. It builds a
 * FileSystemCompiler from the profile and files, wraps it with the spec in a ServiceExecutor, and
 * runs that through the shared OperationExecutor. The executor's result is returned as text.
 */
package app;

import arc.file.matching.FileSystemCompiler;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import lombok.SneakyThrows;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The import command: imports local files and folders to the server, matched with a profile, by
 * submitting a {@link ServiceExecutor} to the {@link OperationExecutor}.
 */
public final class ImportCommand implements CommandNode {
	private static final String USAGE = "Usage is 'import ?-option=value? ?-var=value? file ?file ...?'";

	private final OperationExecutor executor;

	public ImportCommand(OperationExecutor executor) {
		this.executor = executor;
	}

	@Override
	public final void printHelp(PrintStream pOut) {
		pOut.println("import: ");
		pOut.println("\tsynopsis:");
		pOut.println("\t\tImports local files and folders as assets, matched with a profile. " + USAGE);
		pOut.println();
		pOut.println("\toptions:");
		pOut.println("\t\t-profile=<file>      The profile; by default every file is imported.");
		pOut.println("\t\t-count               Count what would be imported; nothing is sent.");
		pOut.println("\t\t-log                 Print one line per imported file.");
		pOut.println("\t\t-namespace=<ns>      The namespace the paths are created in.");
		pOut.println("\t\t-name=<name> -type=<mime> -model=<model> -description=<text> -pid=<id> -id=<id>");
		pOut.println("\t\t-meta=<xml>          Metadata documents for every asset; with -replace-all-meta and -allow-incomplete-meta.");
		pOut.println("\t\t-geoshape=<xml>      The geoshape of every asset.");
		pOut.println("\t\t-threads=<n>         Requests sent at once. Defaults to " + ServiceExecutor.defaultThreads + ".");
		pOut.println("\t\t-chunks=<n>          Chunks per upload.");
		pOut.println("\t\t-verify=<bool>       Skip files the server holds already. Defaults to true.");
		pOut.println("\t\t-strict=<bool>       Stop at a metadata failure. Defaults to true.");
		pOut.println("\t\t-<var>=<value>       Sets a variable, read by 'variable:<var>' in the profile.");
	}

	@Override
	@SneakyThrows
	public final String execute(Shell shell, String fullCommand, String[] args, PrintStream output) {
		AssetSpec spec = new AssetSpec();
		Profile profile = Profile.DEFAULT;
		boolean count = false;
		boolean log = false;
		boolean replaceAll = false;
		int index = 0;
		// Options must come before files, because parsing stops at the first argument without a
		// leading dash; for "import -log -threads=4 a b" the loop ends with index 2, at "a".
		for (; args != null && index < args.length && args[index].startsWith("-"); index++) {
			String arg = args[index];
			int pos = arg.indexOf('=');
			// "-threads=4" gives name "threads" and value "4", while "-log" gives name "log" and a
			// null value.
			String name = pos < 0 ? arg.substring(1) : arg.substring(1, pos);
			String value = pos < 0 ? null : arg.substring(pos + 1);
			// The four flags are tested before the value check, so they need no value; any other
			// option without a value, or with an empty one such as "-name=", throws.
			if (name.equals("count")) {
				count = true;
			} else if (name.equals("log")) {
				log = true;
			} else if (name.equals("replace-all-meta")) {
				replaceAll = true;
			} else if (name.equals("allow-incomplete-meta")) {
				spec.allowIncomplete = true;
			} else if (value == null || value.isEmpty()) {
				throw new Exception("Missing value for option: expected -" + name + "=value. " + USAGE);
			} else if (name.equals("profile")) {
				// Options are applied in order, so a repeated option keeps its last value.
				profile = Profile.load(new File(value));
			} else if (name.equals("namespace")) {
				spec.namespace = value;
			} else if (name.equals("name")) {
				spec.name = value;
			} else if (name.equals("type")) {
				spec.type = value;
			} else if (name.equals("model")) {
				spec.model = value;
			} else if (name.equals("description")) {
				spec.description = value;
			} else if (name.equals("pid")) {
				spec.pid = Long.parseLong(value);
			} else if (name.equals("id")) {
				spec.id = Long.parseLong(value);
			} else if (name.equals("meta")) {
				// The value is wrapped in one meta element, so that a single argument can hold
				// several metadata documents.
				spec.metadata = new XmlDoc().parseString("<meta>" + value + "</meta>");
			} else if (name.equals("geoshape")) {
				spec.extras = new XmlDoc().parseString("<geoshape>" + value + "</geoshape>");
			} else if (name.equals("threads")) {
				spec.threads = Integer.parseInt(value);
			} else if (name.equals("chunks")) {
				spec.maxChunks = Integer.parseInt(value);
			} else if (name.equals("verify")) {
				spec.verify = Boolean.parseBoolean(value);
			} else if (name.equals("strict")) {
				spec.strict = Boolean.parseBoolean(value);
			} else {
				if (spec.properties == null) spec.properties = new HashMap();
				spec.properties.put(name, value);
			}
		}
		// This runs after the loop so that -replace-all-meta takes effect wherever it stands among
		// the options. It also runs when no -meta was given.
		spec.setMetadata(spec.metadata, replaceAll);
		// Either no arguments were given or all of them were options.
		if (args == null || index == args.length) {
			throw new Exception("No file to import. " + USAGE);
		}
		List files = new ArrayList();
		for (; index < args.length; index++) {
			File file = new File(args[index]);
			// Every path is checked before anything is submitted, so one missing path stops the
			// whole import.
			if (!file.exists()) throw new Exception("No such file or folder: " + file);
			files.add(file);
		}

		FileSystemCompiler compiler = new FileSystemCompiler(profile, (File[]) files.toArray(new File[0]));
		ServiceExecutor operation = new ServiceExecutor(compiler, spec);
		// The -count flag is passed on as direct mode.
		operation.setDirect(count);
		operation.setLogging(log, output);
		return String.valueOf(this.executor.execute(operation));
	}
}
