/*
 * Modal dialog that lets the user type a name for a parcours, either new or existing, and writes
 * it back only when the presenter's raid reports no other parcours with that name. The constructor
 * stores its arguments, builds the title label, name field, red error label and validate/cancel
 * buttons through _initializeUI, then loads the parcours's current name into the field. A document
 * listener on the field enables the validate button only while the trimmed text is non-empty. On
 * validation the trimmed name is set on the same Parcours object, which is then handed to the
 * callback before the dialog is disposed; cancel only disposes it.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
final class ParcoursEditor extends GDialog {

  /**
   * Used only to reach the raid for the duplicate-name check at validation time.
   */
  private final transient DesktopPresenter _presenter;

  /**
   * Edited in place: the same instance receives the new name and is passed to the callback.
   */
  private final transient Parcours _parcours;

  private final transient Consumer<Parcours> _updateCallback;

  /**
   * Selects the title and validate-button keys, "title1"/"validate1" for creation and
   * "title2"/"validate2" for an update.
   */
  private final boolean _isCreation;

  private JTextField _parcoursNameTextField;

  private JLabel _errorLabel;

  private JButton _validationButton;

  /**
   * Constructeur.
   *
   * @param parent         Fenêtre parent.
   * @param presenter      Presenter.
   * @param parcours       Le parcours à initialiser. Ne doit pas être {@code null}.
   * @param updateCallback Méthode de callback à appeler si on a bien créer/mis à jour le parcours
   *                       avec un nouveau nom.
   * @param isCreation     Vrai si on crée un parcours, faux si on le met à jour.
   */
  ParcoursEditor(JFrame parent, DesktopPresenter presenter, Parcours parcours,
                 Consumer<Parcours> updateCallback, boolean isCreation) {
    super(parent);
    _presenter = presenter;
    _updateCallback = updateCallback;
    _isCreation = isCreation;
    _parcours = parcours;
    // Must run before the field and button are used below, since it is what assigns them.
    _initializeUI();

    _parcoursNameTextField.setText(_parcours.getName());

    // désactive le bouton de validation si on a rien rentré...
    if (_parcours.getName().isEmpty()) {
      _validationButton.setEnabled(false);
    }
  }

  private void _initializeUI() {
    // The key is picked by _isCreation, so one dialog class serves both creation and renaming.
    setTitle(L10n.getString(_isCreation ? "parcours_editor.title1" : "parcours_editor.title2"));
    // Modal, so showing the dialog blocks its caller until dispose() runs from validate or cancel.
    setModal(true);
    _createContent();
    // Packed after the content exists so the size accounts for the 300-pixel error label.
    pack();
  }

  /**
   * Création complète.
   */
  private void _createContent() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(_createTitleLabel(), BorderLayout.NORTH);
    panel.add(_createContentPanel(), BorderLayout.CENTER);
    panel.add(_createButtonPanel(), BorderLayout.SOUTH);
    setContentPane(panel);
  }

  private JPanel _createTitleLabel() {
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.add(new JLabel(L10n.getString("parcours_editor.name.label")));
    return panel;
  }

  private JPanel _createContentPanel() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

    final JPanel panelTextField = new JPanel(new GridLayout(1, 1));
    _parcoursNameTextField = new JTextField();
    _parcoursNameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
      @Override
      public void perform() {
        // Trimmed before testing, so text such as "   " leaves the button disabled. It reads
        // _validationButton, which is only assigned later by _createButtonPanel, so the field's
        // text must not change before _createContent has finished.
        _validationButton.setEnabled(!_parcoursNameTextField.getText().trim().isEmpty());
      }
    });
    panelTextField.add(_parcoursNameTextField, BorderLayout.CENTER);
    panel.add(panelTextField);

    final JPanel panelError = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // A single space rather than an empty string gives the label a real height, so the error row
    // is reserved before any message appears.
    _errorLabel = new JLabel(" ");
    _errorLabel.setForeground(Color.red);
    final Dimension preferredSize = _errorLabel.getPreferredSize();
    // The height is kept and only the width is fixed, wide enough for the error text without the
    // dialog resizing.
    preferredSize.width = 300;
    _errorLabel.setPreferredSize(preferredSize);
    panelError.add(_errorLabel);
    panel.add(panelError);
    return panel;
  }

  private JComponent _createButtonPanel() {
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
    buttonPanel.add(_createValidateButton());
    buttonPanel.add(_createCancelButton());
    return buttonPanel;
  }

  private JButton _createValidateButton() {
    _validationButton = new JButton(
        L10n.getString(_isCreation ? "parcours_editor.button.validate1"
            : "parcours_editor.button.validate2"));
    _validationButton.addActionListener(event -> {
      // The same trimmed value is both checked and stored, e.g. "  Boucle A " is compared and
      // saved as "Boucle A".
      final String parcoursName = _parcoursNameTextField.getText().trim();
      // On a clash the dialog stays open and the parcours is left unchanged; the user can edit the
      // name and validate again.
      if (_presenter.getRaid().existsAnotherParcoursWithSameName(parcoursName, _parcours)) {
        DesktopView.beep();
        _errorLabel.setText(L10n.getString("parcours_editor.error1"));
      } else {
        // The name is set before the callback runs so the callback already sees the new value.
        _parcours.setName(parcoursName);
        _updateCallback.accept(_parcours);
        dispose();
      }
    });
    setDefaultButton(_validationButton);
    return _validationButton;
  }

  private JButton _createCancelButton() {
    final JButton button = new JButton(L10n.getString("cancel"));
    button.addActionListener(event -> dispose());
    setCancelButton(button);
    return button;
  }

}
