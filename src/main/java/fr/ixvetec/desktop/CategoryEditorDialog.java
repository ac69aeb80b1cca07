package fr.ixvetec.desktop;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.categorie.CategorieVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that creates or renames a category. The category and the vector are changed only
 * when validation succeeds.
 */
@ExcludeFromJacocoGeneratedReport
public final class CategoryEditorDialog
    extends GDialog
{
   /* Members ------------------------------------------------------------- */

   /**
    * The category to create or edit.
    */
   private final transient Categorie _category;
   /**
    * The categories vector into which the category will be created or edited.
    */
   private final transient CategorieVector _categories;
   /**
    * The callback to be called after the editing ends in order to update its
    * background components.
    */
   private final transient Consumer<CategorieVector> _updateCallback;
   /**
    * Whether this dialog is for a creation purpose or not (thus edition).
    */
   private final boolean _isCreation;
   /**
    * The text field for editing the category's long name.
    */
   private JTextField _longNameTextField;
   /**
    * The text field for editing the category's short name.
    */
   private JTextField _shortNameTextField;
   /**
    * The label indicating an error about category creation if needed.
    */
   private JLabel _errorLabel;
   /**
    * The button that launches an action (category creation or category edition
    * depending on the dialog purpose).
    */
   private JButton _validationButton;

   /* Constructors -------------------------------------------------------- */

   /**
    * Creates a new dialog
    *
    * @param parent The parent dialog of this one.
    * @param category The category to create or edit.
    * @param categories The categories vector into which the category will be
    *           created or edited.
    * @param updateCallback The callback to be called after the editing ends in
    *           order to update its background components.
    * @param isCreation Whether this dialog is for a creation purpose or not (thus
    *           edition).
    */
   public CategoryEditorDialog(final JDialog parent,
                               final Categorie category,
                               final CategorieVector categories,
                               final Consumer<CategorieVector> updateCallback,
                               final boolean isCreation)
   {
      super(parent);
      this._category = category;
      this._categories = categories;
      this._isCreation = isCreation;
      this._updateCallback = updateCallback;
      // Must run first: it creates the text fields and the button used below.
      this._initializeUI();

      if (this._isCreation)
      {
         this.setTitle(L10n.getString("category_editor.title1"));
      }
      else
      {
         this.setTitle(L10n.getString("category_editor.title2"));
      }

      // Setting these texts fires the document listeners, which may enable the button. It is
      // disabled again afterwards, so it stays off until the user edits a field.
      this._longNameTextField.setText(this._category.getLongName());
      this._shortNameTextField.setText(this._category.getShortName());

      this._validationButton.setEnabled(false);
   }

   /* Private methods ----------------------------------------------------- */

   /**
    * Initializes the dialog UI.
    */
   private void _initializeUI()
   {
      // Modal, so showing the dialog blocks its parent until it is disposed.
      this.setModal(true);

      JPanel mainPanel = new JPanel(new BorderLayout());

      mainPanel.add(this._createContentPanel(), BorderLayout.NORTH);
      mainPanel.add(this._createButtonPanel(), BorderLayout.SOUTH);
      this.setContentPane(mainPanel);

      this.pack();
   }

   /**
    * Creates the content panel (displaying the category data to be changed).
    *
    * @return The content panel to add to the dialog interface.
    */
   private JPanel _createContentPanel()
   {
      JPanel contentPanel = new JPanel();

      contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
      contentPanel.setBorder(new EmptyBorder(8, 8, 8, 8));

      JPanel categoryEditPanel = new JPanel(new GridBagLayout());
      Insets insets = new Insets(3, 3, 3, 3);

      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.ipadx = 5;
      c.insets = insets;
      categoryEditPanel.add(new JLabel(L10n.getString("settings.category.long_name")), c);
      c = new GridBagConstraints();
      c.gridx = 1;
      c.gridy = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      // REMAINDER makes the field the last cell of its row, and weightx 1 gives it all extra width
      // while the label keeps its preferred size.
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 1;
      c.insets = insets;
      categoryEditPanel.add(this._createLongNameTextField(), c);

      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 1;
      c.ipadx = 5;
      c.insets = insets;
      categoryEditPanel.add(new JLabel(L10n.getString("settings.category.short_name")), c);
      c = new GridBagConstraints();
      c.gridx = 1;
      c.gridy = 1;
      c.insets = insets;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth = GridBagConstraints.REMAINDER;
      categoryEditPanel.add(this._createShortNameTextField(), c);

      contentPanel.add(categoryEditPanel);

      JPanel errorPanel = new JPanel(new BorderLayout());
      this._errorLabel = new JLabel("");
      this._errorLabel.setForeground(Color.red);
      // The fixed height keeps room for an error message, so the dialog does not resize when one
      // appears.
      this._errorLabel.setPreferredSize(new Dimension(280, 20));
      errorPanel.add(this._errorLabel, BorderLayout.CENTER);
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 2;
      c.weightx = 0.5;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth = GridBagConstraints.REMAINDER;
      contentPanel.add(errorPanel, c);

      return contentPanel;
   }

   /**
    * Creates the text field for editing the category's long name.
    *
    * @return The text field for editing the category's long name.
    */
   private JTextField _createLongNameTextField()
   {
      this._longNameTextField = new JTextField();
      this._longNameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener()
      {
         @Override
         public void perform()
         {
            CategoryEditorDialog.this._enableValidateButtonIfSettingsCompleted();
         }
      });

      return this._longNameTextField;
   }

   /**
    * Creates the text field for editing the category's short name.
    *
    * @return The text field for editing the category's short name.
    */
   private JTextField _createShortNameTextField()
   {
      this._shortNameTextField = new JTextField();
      this._shortNameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener()
      {
         @Override
         public void perform()
         {
            CategoryEditorDialog.this._enableValidateButtonIfSettingsCompleted();
         }
      });

      return this._shortNameTextField;
   }

   /**
    * Creates the button panel, i.e. buttons used to take action regarding the
    * category currently edited.
    *
    * @return The button panel to add to the dialog interface.
    */
   private JPanel _createButtonPanel()
   {
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
      buttonPanel.add(this._createValidationButton());
      buttonPanel.add(this._createCancelButton());

      return buttonPanel;
   }

   /**
    * Creates the button that validates the changes done regarding the category
    * currently edited.
    *
    * @return The validation button.
    */
   private JButton _createValidationButton()
   {
      // The two parts concatenate to the key "category_editor.modify".
      this._validationButton = new JButton(L10n.getString(this._isCreation ? "category_editor.create" :
                                                                             "category_editor"
                                                                                 + ".modify"));
      this._validationButton.addActionListener(event -> {
         // Names are trimmed both for the duplicate check and for storage, so surrounding spaces
         // are never kept.
         String newLongName = this._longNameTextField.getText().trim();
         String newShortName = this._shortNameTextField.getText().trim();

         // Duplicates are checked only on creation; an edit is applied without this check.
         if (this._isCreation && this._categories.existsCategorie(newLongName, newShortName))
         {
            this._errorLabel.setText(L10n.getString("category_editor.error1"));
         }
         else
         {
            // Names are set before the category is added, so it is never in the vector with stale
            // names.
            this._category.setLongName(newLongName);
            this._category.setShortName(newShortName);

            if (this._isCreation)
            {
               this._categories.addCategorie(this._category);
            }

            // The callback receives the same vector, already containing any new category.
            this._updateCallback.accept(this._categories);

            // Closes only on success; after a duplicate error the dialog stays open with the
            // message shown.
            this.dispose();
         }
      });
      this.setDefaultButton(this._validationButton);

      return this._validationButton;
   }

   /**
    * Creates the button that cancels the changes done regarding the category
    * currently edited.
    *
    * @return The cancel button.
    */
   private JButton _createCancelButton()
   {
      JButton button = new JButton(L10n.getString("cancel"));
      // Closing this way leaves both the category and the vector untouched.
      button.addActionListener(event -> this.dispose());

      this.setCancelButton(button);

      return button;
   }

   /**
    * Enables the button that validates the changes when both the category long and
    * short names are not blank.
    */
   private void _enableValidateButtonIfSettingsCompleted()
   {
      // Any edit clears the previous error message.
      this._errorLabel.setText("");
      // Whitespace-only names keep the button disabled, matching the trim applied on validation.
      this._validationButton.setEnabled(!this._longNameTextField.getText().trim().isEmpty()
          && !this._shortNameTextField.getText().trim().isEmpty());
   }
}
