package app;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The terminal window: a read-only output area with one input line under it. Typed commands and
 * scheduled tasks run one at a time on its worker thread, off the event thread.
 */
public class TaskExecutor extends ExitConfirmFrame {

    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "terminal-worker");
                t.setDaemon(true);
                return t;
            });

    /** The session whose shell runs the typed lines. */
    public final ConsoleSession session;

    final JTextArea output = new JTextArea();

    final JTextField input = new JTextField();

    /**
     * A PrintStream subclass, so that MultiPrintStream.removeByType(PrintStream.class) leaves it in
     * place when a log file is closed.
     */
    private final PrintStream stream = new PrintStream(new OutputStream() {
        public void write(int b) {
            write(new byte[] { (byte) b }, 0, 1);
        }

        public void write(byte[] b, int off, int len) {
            append(new String(b, off, len, StandardCharsets.UTF_8));
        }
    }, true, StandardCharsets.UTF_8) {
    };

    /** Position in the shell's history while walking it with Up/Down. */
    private int historyIndex;

    public TaskExecutor(ConsoleSession session, String title) {
        super(title);
        setTitle(title);
        this.session = session;

        output.setEditable(false);
        output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        input.setFont(output.getFont());
        // Tab completes instead of moving the focus.
        input.setFocusTraversalKeysEnabled(false);
        input.addActionListener(e -> {
            session.execute(input.getText());
            input.setText("");
            historyIndex = session.shell.history.size();
        });
        input.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    complete();
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    walkHistory(-1);
                } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    walkHistory(1);
                }
            }
        });

        JPanel terminal = new JPanel(new BorderLayout());
        terminal.add(new JScrollPane(output), BorderLayout.CENTER);
        terminal.add(input, BorderLayout.SOUTH);
        getContent().add(terminal, BorderLayout.CENTER);
        pack();
    }

    /**
     * The stream that writes into the output area.
     */
    public PrintStream getOutput() {
        return stream;
    }

    private void append(final String text) {
        SwingUtilities.invokeLater(() -> {
            output.append(text);
            output.setCaretPosition(output.getDocument().getLength());
        });
    }

    /**
     * Candidates carry the whole line: one replaces the input; several are listed and the input
     * becomes their common beginning.
     */
    private void complete() {
        CompletionRoot registry = session.registry();
        if (registry == null) {
            return;
        }
        Collection candidates = Completer.complete(input.getText(), registry);
        if (candidates == null || candidates.isEmpty()) {
            return;
        }
        String common = null;
        for (Iterator i = candidates.iterator(); i.hasNext();) {
            String text = ((Candidate) i.next()).getText();
            int n = 0;
            while (common != null && n < Math.min(common.length(), text.length()) && common.charAt(n) == text.charAt(n)) {
                n++;
            }
            common = common == null ? text : common.substring(0, n);
        }
        if (candidates.size() > 1) {
            for (Iterator i = candidates.iterator(); i.hasNext();) {
                ((Candidate) i.next()).print(stream);
            }
            stream.println();
        }
        if (common.length() > input.getText().length()) {
            input.setText(common);
        }
    }

    private void walkHistory(int step) {
        List history = session.shell.history;
        if (history == null) {
            return;
        }
        historyIndex = Math.max(0, Math.min(history.size(), historyIndex + step));
        input.setText(historyIndex < history.size() ? (String) history.get(historyIndex) : "");
    }

    /**
     * Queues a task for the worker thread.
     */
    public Future<?> submit(Runnable task) {
        return worker.submit(task);
    }

    /**
     * Drops whatever is queued and not yet started.
     */
    public void flush() {
        worker.getQueue().clear();
    }
}
