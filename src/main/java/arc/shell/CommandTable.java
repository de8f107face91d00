package arc.shell;

import app.ExportCommand;
import app.SafeStringCommand;
import app.SleepCommand;
import app.SourceCommand;
import arc.TryCommand;
import arc.VarsubCommand;
import arc.XaddCommand;
import arc.XcountCommand;
import arc.XdisplayCommand;
import arc.XelementCommand;
import arc.XelementsCommand;
import arc.XexistsCommand;

import java.util.Map;
import java.util.TreeMap;

/**
 * The one table of shell commands. The terminal window and the command-line tools register it on
 * their shell; every further command joins it here ('throw' alone is registered by 'try' while a
 * catch script runs). A command that needs more than the shell gets it as a further parameter.
 */
public final class CommandTable {

    public static void register(Shell shell) {
        Map table = new TreeMap();
        table.put("source", new SourceCommand());
        table.put("sleep", new SleepCommand());
        table.put("export", new ExportCommand());
        table.put("ssafe", new SafeStringCommand());
        table.put("exec", new ExecCmd());
        table.put("try", new TryCommand());
        table.put("varsub", new VarsubCommand());
        table.put("xadd", new XaddCommand());
        table.put("xcount", new XcountCommand());
        table.put("xdisplay", new XdisplayCommand());
        table.put("xelement", new XelementCommand());
        table.put("xelements", new XelementsCommand());
        table.put("xexists", new XexistsCommand());
        shell.registerCommands(table);
    }
}
