/*
 * Modal dialog that lets the user type a name for a parcours variante, new or existing, and writes
 * it back only when it is non-empty after trimming and the presenter's raid reports no other
 * variante with that name. The constructor stores its arguments, builds the label, name field, red
 * error label and validate/cancel buttons through _initializeUI, loads the variante's current
 * name, then disables validation. A document listener re-enables the button once the trimmed text
 * is non-empty. On success the name is set on the same ParcoursVariante, the callback receives it
 * and the dialog is disposed; cancel only disposes it.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.parcours.ParcoursVariante;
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
final class VarianteEditor extends GDialog {

  /**
   * Used only to reach the raid for the duplicate-name check.
   */
  private final transient DesktopPresenter _presenter;

  /**
   * Edited in place and passed back through the callback once renamed.
   */
  private final transient ParcoursVariante _variante;

  private final transient Consumer<ParcoursVariante> _updateCallback;

  /**
   * Selects "title1"/"validate1" keys for creation and "title2"/"validate2" for an update.
   */
  private final boolean _isCreation;

  private JTextField _varianteNameTextField;

  private JLabel _errorLabel;

  private JButton _validationButton;

  /**
   * Constructeur.
   *
   * @param parent         Fenêtre parent.
   * @param presenter      Presenter.
   * @param variante       La variante à initialiser. Ne doit pas être {@code null}.
   * @param updateCallback Méthode de callback à appeler si on a bien créer/mis à jour la variante
   *                       avec un nouveau nom.
   * @param isCreation     Vrai si on crée une variante, faux si on la met à jour.
   */
  VarianteEditor(JFrame parent, DesktopPresenter presenter, ParcoursVariante variante,
                 Consumer<ParcoursVariante> updateCallback, boolean isCreation) {
    super(parent);
    _presenter = presenter;
    _updateCallback = updateCallback;
    _isCreation = isCreation;
    _variante = variante;
    // Assigns the field and button used just below, so it must come first.
    _initializeUI();

    // Done before the button is disabled below, so whatever state the listener may set for this
    // text is overridden: even an existing name leaves validation off until the user edits the
    // field.
    _varianteNameTextField.setText(_variante.getName());

    // désactive le bouton de validation tant que rien n'a été saisi...
    _validationButton.setEnabled(false);
  }

  private void _initializeUI() {
    setTitle(L10n.getString(_isCreation ? "variante_editor.title1" : "variante_editor.title2"));
    // Modal, so showing the dialog blocks the caller until validate or cancel disposes it.
    setModal(true);
    _createContent();
    // Packed last so the size includes every component, including the 300-pixel error label.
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
    panel.add(new JLabel(L10n.getString("variante_editor.name.label")));
    return panel;
  }

  private JPanel _createContentPanel() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

    final JPanel panelTextField = new JPanel(new GridLayout(1, 1));
    _varianteNameTextField = new JTextField();
    _varianteNameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
      @Override
      public void perform() {
        // Trimming makes a name of only spaces count as empty. The listener uses
        // _validationButton, which _createButtonPanel assigns after this panel, so the text must
        // not change before _createContent completes.
        _validationButton.setEnabled(!_varianteNameTextField.getText().trim().isEmpty());
      }
    });
    panelTextField.add(_varianteNameTextField, BorderLayout.CENTER);
    panel.add(panelTextField);

    final JPanel panelError = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // One space keeps the label at normal text height, so the error row does not appear from
    // nowhere when a message is set.
    _errorLabel = new JLabel(" ");
    _errorLabel.setForeground(Color.red);
    final Dimension preferredSize = _errorLabel.getPreferredSize();
    // Only the width is forced; the height from the one-space text is kept.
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
        L10n.getString(_isCreation ? "variante_editor.button.validate1"
            : "variante_editor.button.validate2"));
    _validationButton.addActionListener(event -> {
      // Checked again at click time: an empty trimmed name beeps and shows error1 without touching
      // the variante or closing the dialog.
      if (_varianteNameTextField.getText().trim().isEmpty()) {
        DesktopView.beep();
        _errorLabel.setText(L10n.getString("variante_editor.error1"));
      } else {
        // Trimmed so that, for example, " Nord " is both compared and stored as "Nord".
        final String varianteName = _varianteNameTextField.getText().trim();
        // A clash beeps, shows error2 and keeps the dialog open with the variante unchanged, so
        // the user can correct the name and retry.
        if (_presenter.getRaid().existsAnotherVarianteWithSameName(varianteName, _variante)) {
          DesktopView.beep();
          _errorLabel.setText(L10n.getString("variante_editor.error2"));
        } else {
          // Set before the callback so the callback receives the variante already renamed.
          _variante.setName(varianteName);
          _updateCallback.accept(_variante);
          dispose();
        }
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
