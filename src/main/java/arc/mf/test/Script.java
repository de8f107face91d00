package arc.mf.test;

import arc.mf.command.Execute;

/**
 * Runs a (test) script as a client of the server: the 'script' command of the command-line client,
 * with the same shell, command table and kept session. Arguments as for 'source':
 * ?-url? ?-verbose? ?-var=value? file. It exits 0 when the script completes and 1 when it raises
 * (try/catch, xexists, xcount and xelement(s) are the test vocabulary).
 */
public class Script {

    public static void main(String[] args) {
        Execute.run("source", args);
    }
}
