/*
 * Builds a login form prefilled from the saved "connection" settings. On Login it parses the port
 * and timeout, opens a session on a new RemoteServer, logs the user on and stores the settings.
 * ApplicationStarter.start finds the dialog through the static instance and reads its server,
 * connection and userField, so a closed dialog whose connection is still null counts as cancelled.
 * The dialog is modal, so display blocks its caller until it closes.
 */
package app;

import arc.mf.client.RemoteServer;
import arc.mf.client.TransportType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The modal login dialog. Login connects to the server and logs on; on success the dialog keeps
 * the server and the connection and closes, on failure it shows the error and stays open. Cancel
 * or the close box close it with no connection. The values entered, the password excepted, are
 * kept in the "connection" element of the configuration for next time.
 */
public class ConfigDialog extends JDialog {

    /**
     * Set through setInstance and read back by ApplicationStarter.start; the constructor does not
     * set it.
     */
    private static ConfigDialog instance;

    /** The dialog mode; only 1 (login) is used. */
    final int mode;

    JTextField addressField;

    JTextField portField;

    JTextField userField;

    JPasswordField passwordField;

    /** The reply timeout in seconds, 0 for none. */
    JTextField timeoutField;

    JTextField domainField;

    /**
     * Holds every TransportType; the constructor selects the saved one.
     */
    JComboBox transportField = new JComboBox(TransportType.values());

    final JLabel message = new JLabel();

    /** Set by a successful login. */
    RemoteServer server;

    /**
     * Set together with server, and only after logonUser returns; null while no login has
     * succeeded.
     */
    RemoteServerConnection connection;

    public ConfigDialog(int mode, Frame owner, String title, String message, String header) {
        super(owner, title, true);
        this.mode = mode;

        // Without a cached config or a saved connection element, text falls back to each field's
        // default, such as localhost and a timeout of 0.
        XmlElement config = ConfigStore.getCachedConfig();
        XmlElement saved = config == null ? null : config.resolvePath("connection", false);
        addressField = new JTextField(text(saved, "host", "localhost"), 20);
        portField = new JTextField(text(saved, "port", ""));
        domainField = new JTextField(text(saved, "domain", ""));
        userField = new JTextField(text(saved, "user", ""));
        passwordField = new JPasswordField();
        timeoutField = new JTextField(text(saved, "timeout", "0"));
        // Selects the item whose name equals the saved transport, or "http" if none was saved;
        // with no match the combo box keeps its first item selected.
        for (int i = 0; i < transportField.getItemCount(); i++) {
            if (transportField.getItemAt(i).toString().equals(text(saved, "transport", "http"))) {
                transportField.setSelectedIndex(i);
            }
        }
        addressField.addFocusListener(new FocusSelectAllAddress(this));
        portField.addFocusListener(new FocusSelectAllPort(this));
        userField.addFocusListener(new FocusSelectAllUser(this));
        passwordField.addFocusListener(new FocusSelectAllPassword(this));
        timeoutField.addFocusListener(new FocusSelectAllTimeout(this));

        // Zero rows lets the grid add rows as needed, and the two columns pair each label with its
        // field.
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Address:"));
        form.add(addressField);
        form.add(new JLabel("Port:"));
        form.add(portField);
        form.add(new JLabel("Transport:"));
        form.add(transportField);
        form.add(new JLabel("Domain:"));
        form.add(domainField);
        form.add(new JLabel("User:"));
        form.add(userField);
        form.add(new JLabel("Password:"));
        form.add(passwordField);
        form.add(new JLabel("Timeout (s, 0 = none):"));
        form.add(timeoutField);

        this.message.setText(message);
        this.message.setForeground(Color.RED);
        JButton login = new JButton("Login");
        login.addActionListener(e -> login());
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(login);
        buttons.add(cancel);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(this.message, BorderLayout.CENTER);
        bottom.add(buttons, BorderLayout.SOUTH);

        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JLabel(header), BorderLayout.NORTH);
        content.add(form, BorderLayout.CENTER);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(login);

        // Pressing the close box does nothing by itself; the window listener added next decides
        // what happens.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseAdapter(this));
    }

    /**
     * Returns the saved child's text, or otherwise when saved is null or selectText gives null.
     */
    private static String text(XmlElement saved, String name, String otherwise) {
        String value = saved == null ? null : saved.selectText(name);
        return value == null ? otherwise : value;
    }

    public static void setInstance(ConfigDialog dialog) {
        instance = dialog;
    }

    public static ConfigDialog instance() {
        return instance;
    }

    /**
     * Shows the dialog centred on its owner; returns when it is closed.
     */
    public void display() {
        // pack sizes the dialog to its form before it is centred; setVisible blocks here until
        // dispose because the dialog is modal.
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    static void onWindowClosing(ConfigDialog dialog, WindowEvent event) {
        // Disposing without touching connection leaves it null, which ApplicationStarter.start
        // reads as a cancelled login.
        dialog.dispose();
    }

    private void login() {
        try {
            // An empty or non-numeric port throws NumberFormatException here, before any
            // connection is tried; an empty timeout means 0, no timeout.
            int port = Integer.parseInt(portField.getText().trim());
            String timeout = timeoutField.getText().trim();
            int seconds = timeout.length() == 0 ? 0 : Integer.parseInt(timeout);
            TransportType transport = (TransportType) transportField.getSelectedItem();
            RemoteServer server = new RemoteServer(new ConnectionBuilder().setAddress(addressField.getText().trim()).setPort(port).setTransport(transport).build());
            RemoteServerConnection connection = (RemoteServerConnection) server.newSession();
            connection.setReplyTimeout(seconds * 1000);
            connection.logonUser(domainField.getText().trim(), userField.getText().trim(), new String(passwordField.getPassword()));
            // The fields are assigned only after logonUser has returned, so a failed attempt
            // leaves them null and the dialog open for another try.
            this.server = server;
            this.connection = connection;
            // Settings are stored before dispose, so the next dialog is prefilled with them; the
            // password is not among them.
            save(transport);
            dispose();
        } catch (NumberFormatException e) {
            message.setText("Port and timeout must be whole numbers.");
        } catch (Throwable t) {
            // Any other failure shows its message, or the exception's string when the message is
            // null.
            message.setText(t.getMessage() == null ? t.toString() : t.getMessage());
        }
    }

    private void save(TransportType transport) {
        XmlElement config = ConfigStore.getCachedConfig();
        // The old connection element is removed first, so the configuration keeps only one.
        XmlElement old = config.resolvePath("connection", false);
        if (old != null) {
            config.removeChild(old);
        }
        XmlElement saved = new XmlElement("connection");
        // The values are stored as the trimmed text typed, not as the parsed numbers.
        saved.addChild(new XmlElement("host", addressField.getText().trim()));
        saved.addChild(new XmlElement("port", portField.getText().trim()));
        saved.addChild(new XmlElement("transport", transport.toString()));
        saved.addChild(new XmlElement("domain", domainField.getText().trim()));
        saved.addChild(new XmlElement("user", userField.getText().trim()));
        saved.addChild(new XmlElement("timeout", timeoutField.getText().trim()));
        config.addChild(saved);
        ConfigStore.saveConfig();
    }
}
