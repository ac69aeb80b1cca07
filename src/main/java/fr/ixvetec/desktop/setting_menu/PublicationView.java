package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.GlobalSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * GUI to provide publishing interface and allow configuring connection settings.
 */
public final class PublicationView extends GDialog {

    /**
     * Marked transient because Swing components are Serializable, and the presenter and callback
     * are kept out of that state.
     */
    private final transient PublicationPresenter _presenter;

    private final transient Consumer<GlobalSettings.PublicationSettings> _updateCallback;

    /**
     * These hold the settings as they were when the dialog opened. _updateButtons compares the
     * fields against them to decide whether Save is enabled.
     */
    private final String _inputHost, _inputUsername, _inputDestination, _inputPassword;

    private JTextField _host, _username, _destination;
    private JPasswordField _password;

    private JButton _saveButton, _connectionTestButton;

    /**
     * Constructs the GUI for publishing.
     * @param desktopPresenter The desktop presenter has the data of the program.
     * @param updateCallback a callback to update the settings.
     */
    public PublicationView(DesktopPresenter desktopPresenter, Consumer<GlobalSettings.PublicationSettings> updateCallback) {
        super(desktopPresenter.getFrame());
        _presenter = new PublicationPresenter(desktopPresenter);
        _updateCallback = updateCallback;

        // The baseline must be captured before _initializeUI, because the fields are filled from
        // the same presenter values and Save starts disabled only when the two match.
        _inputHost = _presenter.getHost();
        _inputUsername = _presenter.getUsername();
        _inputDestination = _presenter.getDestination();
        _inputPassword = _presenter.getPassword();

        _initializeUI();
        // This has to run after _initializeUI, since it reads all four fields and both buttons.
        // The listeners are added after each field gets its initial text, so none of them fires
        // during construction.
        _updateButtons();
    }

    /**
     * Initializes the UI.
     */
    private void _initializeUI() {
        setTitle(L10n.getString("connection_view.title"));

        setResizable(false);
        setModal(true);
        setMinimumSize(new Dimension(500, 100));

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout(0, 0));

        contentPane.add(_getContentPane(), BorderLayout.CENTER);
        contentPane.add(_getButtonPanel(), BorderLayout.SOUTH);
        setContentPane(contentPane);

        // Pack runs after the content pane is set, so the size comes from the components, with
        // 500x100 as the lower bound.
        pack(); // Resize to fit content

        // This must follow _getButtonPanel, because _saveButton is only created there.
        setDefaultButton(_saveButton);
    }

    /**
     * Creates the content pane.
     * @return The created JPanel.
     */
    private JPanel _getContentPane() {
        // This is a two-column grid. Labels in column 0 keep their natural width, and fields in
        // column 1 take all extra width. Rows 0 to 3 are host, destination, username and password.
        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new GridBagLayout());

        // Host label
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.0; // Do not fill label row
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        upperPanel.add(new JLabel(L10n.getString("connection_view.host.label")), gridBagConstraints);

        // Host text field
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1; gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        upperPanel.add(_createHostTextField(), gridBagConstraints);

        // Destination folder label
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.0; // Do not fill label row
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        upperPanel.add(new JLabel(L10n.getString("connection_view.destination.label")), gridBagConstraints);

        // Destination folder text field
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1; gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        upperPanel.add(_createDestinationFolderTextField(), gridBagConstraints);

        // Username label
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.0; // Do not fill label row
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        upperPanel.add(new JLabel(L10n.getString("connection_view.username.label")), gridBagConstraints);

        // Username text field
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1; gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        upperPanel.add(_createUsernameTextField(), gridBagConstraints);

        // Password label
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.0; // Do not fill label row
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        JLabel passwordLabel = new JLabel(L10n.getString("connection_view.password.label"));

        upperPanel.add(passwordLabel, gridBagConstraints);

        // Password text field
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1; gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        upperPanel.add(_createPasswordTextField(), gridBagConstraints);
        return upperPanel;
    }

    /**
     * Creates the host text field.
     * @return The created text field.
     */
    private JTextField _createHostTextField() {
        _host = new JTextField(_presenter.getHost());
        _host.setToolTipText(L10n.getString("connection_view.host.tooltip"));

        // Every insert or removal rechecks both buttons. changedUpdate only reports attribute
        // changes, which plain text fields do not need, so it is left empty here and in the other
        // fields.
        _host.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {}

            @Override
            public void removeUpdate(DocumentEvent e) {
                _updateButtons();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                _updateButtons();
            }
        });

        return _host;
    }

    /**
     * Creates the destination folder text field.
     * @return The created text field.
     */
    private JTextField _createDestinationFolderTextField() {
        _destination = new JTextField(_presenter.getDestination());
        _destination.setToolTipText(L10n.getString("connection_view.destination.tooltip"));

        _destination.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {}

            @Override
            public void removeUpdate(DocumentEvent e) {
                _updateButtons();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                _updateButtons();
            }
        });

        return _destination;
    }

    /**
     * Creates the username text field.
     * @return The created text field.
     */
    private JTextField _createUsernameTextField() {
        _username = new JTextField(_presenter.getUsername());

        _username.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {}

            @Override
            public void removeUpdate(DocumentEvent e) {
                _updateButtons();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                _updateButtons();
            }
        });

        return _username;
    }

    /**
     * Creates the password text field.
     * @return The created text field.
     */
    private JPasswordField _createPasswordTextField() {
        _password = new JPasswordField(_presenter.getPassword());

        _password.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {}

            @Override
            public void removeUpdate(DocumentEvent e) {
                _updateButtons();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                _updateButtons();
            }
        });

        return _password;
    }

    /**
     * Creates the button panel.
     * @return The created button panel.
     */
    private JPanel _getButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        panel.add(_createTestConnectionButton());
        panel.add(_createSaveButton());
        panel.add(_createCancelButton());

        return panel;
    }

    /**
     * Updates the buttons based on the current state of the text fields.
     */
    private void _updateButtons() {
        // The test connection button needs a non-empty host, username and password
        String password = new String(_password.getPassword()).trim();
        // The destination is not required, because the test only connects and authenticates and
        // uploads nothing.
        _connectionTestButton.setEnabled(!_host.getText().trim().isEmpty()
                && !_username.getText().trim().isEmpty()
                && !password.isEmpty());

        // Save button is enabled if at least one field differs from its initial value
        boolean isChanged = !_host.getText().trim().equals(_inputHost)
                || !_destination.getText().trim().equals(_inputDestination)
                || !_username.getText().trim().equals(_inputUsername)
                || !password.equals(_inputPassword);
        // The comparison uses trimmed text, so adding only surrounding spaces does not enable
        // Save. Typing back the original values disables it again.
        _saveButton.setEnabled(isChanged);
    }

    /**
     * Creates the test connection button.
     * @return The created button.
     */
    private JButton _createTestConnectionButton() {
        // This is created in _getButtonPanel, after the text fields, so the first _updateButtons
        // call finds every component it needs.
        _connectionTestButton = new JButton(L10n.getString("connection_view.test_button"));
        _connectionTestButton.addActionListener(e -> {
            // Here we test the connection, if successful, we show a message dialog, otherwise we show an error pane
            // with a generic failure message.
            GlobalSettings.PublicationSettings settings = new GlobalSettings.PublicationSettings(
                    _host.getText().trim(),
                    _destination.getText().trim(),
                    _username.getText().trim(),
                    new String(_password.getPassword())
            );
            // The test uses the values currently typed, not the stored settings. It runs on the
            // event dispatch thread, so the dialog waits for connect (up to the 5 second timeout)
            // and authentication to finish.
            boolean answer = PublicationClient.checkConnection(settings);
            if (answer) {
                JOptionPane.showMessageDialog(IxveTec.getRootFrame(), L10n.getString("connection_view.test_success"), L10n.getString("connection_view.test_title"), JOptionPane.INFORMATION_MESSAGE);
            } else {
                ErrorPane.showMessageDialog(IxveTec.getRootFrame(), L10n.getString("connection_view.test_failure"));
            }
        });
        return _connectionTestButton;
    }

    /**
     * Creates the save button, that updates the project/global settings.
     * @return The created button.
     */
    private JButton _createSaveButton() {
        _saveButton = new JButton(L10n.getString("connection_view.save_button"));
        _saveButton.addActionListener(e -> {
            // Here we update the project/global settings
            GlobalSettings.PublicationSettings settings = new GlobalSettings.PublicationSettings(
                    _host.getText().trim(),
                    _destination.getText().trim(),
                    _username.getText().trim(),
                    new String(_password.getPassword())
            );
            // Host, destination and username are passed trimmed, and the password is passed as
            // typed.
            _updateCallback.accept(settings); // Call the update callback with the new settings

            // The dialog is disposed only after the callback returns. If the callback throws, the
            // dialog stays open.
            dispose(); // Dispose the dialog
        });
        return _saveButton;
    }

    /**
     * Creates the cancel button.
     * @return The created button.
     */
    private JButton _createCancelButton() {
        final JButton cancelButton = new JButton(L10n.getString("cancel"));
        // Cancel closes the dialog without calling the update callback, so edits are discarded.
        cancelButton.addActionListener((ActionEvent e) -> dispose());
        setCancelButton(cancelButton);
        return cancelButton;
    }
}
