package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.equipe.Equipier;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog to edit an {@link Equipier} instance (last name and first name).
 *
 */
@ExcludeFromJacocoGeneratedReport
final class EquipierEditor extends GDialog {

   /** Reference to the update callback. */
   private final transient Consumer<Equipier> _updateCallback;
   /** Equipier related to this panel. */
   private final transient Equipier _equipier;
   /** Flag set to {@code true} to indicate creation of a new equipier. */
   private final boolean _creationFlag;
   /** Last name text box. */
   private JTextField _lastnameTextField;
   /** First name text field. */
   private JTextField _firstnameTextField;
   /** The validate button. Enabled only after a text box is filled-in. */
   private JButton _validationButton;

   /**
    * Default constructor.
    * 
    * @param parent the parent dialog (i.e. the team panel)
    * @param equipier the current equipier concerned by this panel
    * @param updateCallback callback to update the view
    * @param creationFlag creation flag
    */
   public EquipierEditor(final JDialog parent, final Equipier equipier, //
      final Consumer<Equipier> updateCallback, //
      final boolean creationFlag) {
      super(parent);
      _equipier = equipier;
      _updateCallback = updateCallback;
      _creationFlag = creationFlag;
      // This creates the text fields and the button, which must exist before the setText and
      // setEnabled calls below.
      _initializeUI();
      // Update title based on creation value
      if (_creationFlag)
         setTitle(L10n.getString("raid_dialog.title1"));
      else
         setTitle(L10n.getString("raid_dialog.title2"));
      // Filling the fields fires their document listeners, which may enable the button. It is
      // disabled again just after, so validation needs a user edit first.
      _lastnameTextField.setText(_equipier.getLastname());
      _firstnameTextField.setText(_equipier.getFirstname());
      _validationButton.setEnabled(false);
   }

   /**
    * Initializes the user interface.
    */
   private void _initializeUI() {
      // Modal, so the parent team dialog is blocked until validate or cancel.
      setModal(true);
      final JPanel contentPane = new JPanel(new BorderLayout());
      contentPane.add(_createContentPanel(), BorderLayout.CENTER);
      contentPane.add(_createButtonPanel(), BorderLayout.SOUTH);
      setContentPane(contentPane);
      pack();
   }

   /**
    * Creates the content panel.
    * 
    * @return panel containing the equipier identification
    */
   private JPanel _createContentPanel() {
      final JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      panel.add(_createIdentificationPanel());
      return panel;
   }

   /**
    * Creates the equipier identification panel.
    * 
    * @return panel containing the equipier identification
    */
   private JPanel _createIdentificationPanel() {
      // Labels sit in column 0 aligned to the line end. Each text field starts at column 1, spans
      // 3 columns and takes all extra width (weightx 1.0 against 0.0).
      final JPanel panel = new JPanel(new GridBagLayout());
      // ---- last name label ----
      final GridBagConstraints lastnameLabelConstraints = new GridBagConstraints();
      lastnameLabelConstraints.gridy = 0;
      lastnameLabelConstraints.gridx = 0;
      lastnameLabelConstraints.anchor = GridBagConstraints.LINE_END;
      lastnameLabelConstraints.weightx = 0.0;
      // ipadx adds 5 pixels to the labels' internal width.
      lastnameLabelConstraints.ipadx = 5;
      panel.add(new JLabel(L10n.getString("lastname")), lastnameLabelConstraints);
      // ---- last name text field ----
      final GridBagConstraints lastnameFieldConstraints = new GridBagConstraints();
      lastnameFieldConstraints.gridy = 0;
      lastnameFieldConstraints.gridx = 1;
      lastnameFieldConstraints.anchor = GridBagConstraints.LINE_START;
      lastnameFieldConstraints.weightx = 1.0;
      lastnameFieldConstraints.gridwidth = 3;
      lastnameFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      panel.add(_createLastnameTextField(), lastnameFieldConstraints);
      // ---- first name label ----
      final GridBagConstraints firstnameLabelConstraints = new GridBagConstraints();
      firstnameLabelConstraints.gridy = 1;
      firstnameLabelConstraints.gridx = 0;
      firstnameLabelConstraints.anchor = GridBagConstraints.LINE_END;
      firstnameLabelConstraints.weightx = 0.0;
      firstnameLabelConstraints.ipadx = 5;
      panel.add(new JLabel(L10n.getString("firstname")), firstnameLabelConstraints);
      // ---- first name text field ----
      final GridBagConstraints firstnameFieldConstraints = new GridBagConstraints();
      firstnameFieldConstraints.gridy = 1;
      firstnameFieldConstraints.gridx = 1;
      firstnameFieldConstraints.anchor = GridBagConstraints.LINE_START;
      firstnameFieldConstraints.weightx = 1.0;
      firstnameFieldConstraints.gridwidth = 3;
      firstnameFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      panel.add(_createFirstnameTextField(), firstnameFieldConstraints);
      return panel;
   }

   /**
    * Initializes the lastname text field. Update the validation button when the
    * text field is modified.
    * 
    * @return text field
    */
   private JTextField _createLastnameTextField() {
      _lastnameTextField = new JTextField();
      // Any change to the text re-evaluates whether the button can be enabled.
      _lastnameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
         @Override
         public void perform() {
            _enableValidateButtonIfSettingsCompleted();
         }
      });
      return _lastnameTextField;
   }

   /**
    * Initializes the firstname text field. Update the validation button when
    * the text field is modified.
    * 
    * @return text field
    */
   private JTextField _createFirstnameTextField() {
      _firstnameTextField = new JTextField();
      _firstnameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
         @Override
         public void perform() {
            _enableValidateButtonIfSettingsCompleted();
         }
      });
      return _firstnameTextField;
   }

   /**
    * Creates the button panel.
    * 
    * @return panel containing the two buttons
    */
   private JPanel _createButtonPanel() {
      final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
      panel.add(_createValidateButton());
      panel.add(_createCancelButton());
      return panel;
   }

   /**
    * Initializes the validation button.
    * 
    * @return button
    */
   private JButton _createValidateButton() {
      // Update label based on creation value
      if (_creationFlag)
         _validationButton = new JButton(L10n.getString("raid_dialog.button.label1"));
      else
         _validationButton = new JButton(L10n.getString("raid_dialog.button.label2"));
      _validationButton.addActionListener(e -> {
         // The given Equipier is modified in place, even in creation mode, and stores trimmed
         // values. Example: "  Dupont " is stored as "Dupont".
         _equipier.setLastname(_lastnameTextField.getText().trim());
         _equipier.setFirstname(_firstnameTextField.getText().trim());
         // The callback receives the same instance that was passed to the constructor.
         _updateCallback.accept(_equipier);
         this.dispose();
      });
      setDefaultButton(_validationButton);
      return _validationButton;
   }

   /**
    * Initializes the cancel button.
    * 
    * @return button
    */
   private JButton _createCancelButton() {
      final JButton button = new JButton(L10n.getString("cancel"));
      // Cancel leaves the equipier untouched, since the setters run only on validate.
      button.addActionListener(e -> this.dispose());
      setCancelButton(button);
      return button;
   }

   /**
    * Enables the validation button if the equipier settings are completed. This
    * is the case when the first name or the last name text field is not empty.
    */
   private void _enableValidateButtonIfSettingsCompleted() {
      // Only one name is required. Whitespace counts as empty: "" and "   " keep the button
      // disabled, while "" and "Jo" enable it.
      _validationButton
         .setEnabled(!_firstnameTextField.getText().trim().isEmpty() || !_lastnameTextField.getText().trim().isEmpty());
   }
}
