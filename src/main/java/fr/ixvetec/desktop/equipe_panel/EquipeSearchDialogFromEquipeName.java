package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.EquipeVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * A dialog to find a team from a search query matched (either fully or
 * partially) against the team name, the puce id or the equipier names.
 *
 */
@ExcludeFromJacocoGeneratedReport
public class EquipeSearchDialogFromEquipeName extends GDialog {
   /** Reference to the {@link DesktopPresenter}. */
   private final transient DesktopPresenter _presenter;

   /** Reference to the update callback. */
   private final transient Consumer<Equipe> _updateCallback;

   /** Tab pane. */
   private JTabbedPane _tabbedPane;

   /**
    * Default constructor.
    * 
    * @param parent the parent frame (i.e. the main GUI)
    * @param presenter the presenter to database
    * @param updateCallback callback to update the main GUI
    */
   public EquipeSearchDialogFromEquipeName(final JFrame parent, final DesktopPresenter presenter,
      final Consumer<Equipe> updateCallback) {
      // The presenter and callback must be stored before _initializeUI runs, because the tabs
      // query the presenter while they are built.
      super(parent);
      _presenter = presenter;
      _updateCallback = updateCallback;
      _initializeUI();
   }

   /**
    * Initializes the graphical user interface.
    */
   private void _initializeUI() {
      // Modal, so the owner frame is blocked until a team is validated or the dialog is cancelled.
      setModal(true);
      setTitle(L10n.getString("equipe_search_dialog.title"));
      setContentPane(_createJContentPane());
      // pack() makes the window displayable, which requestFocusInWindow needs. The focus call then
      // casts tab 0 to EquipeSearchPanel.
      pack();
      ((EquipeSearchPanel)_tabbedPane.getComponent(0))._queryField.requestFocusInWindow();
   }

   /**
    * Initializes the content pane.
    * 
    * @return the panel
    */
   private JPanel _createJContentPane() {
      _tabbedPane = new JTabbedPane();
      // Each tab first lists every team. Filtering only starts with the first key release. The
      // lambda calls getRaid() on every search, so results come from the raid at query time.
      _tabbedPane.add(L10n.getString("equipe_search_dialog.name"), //
         new EquipeSearchPanel(//
            L10n.getString("equipe_search_dialog.equipe.label"), //
            _presenter.getRaid().getEquipeVector().getEquipeVector(), //
            s -> _presenter.getRaid().getAllEquipesThatNameContains(s)));
      _tabbedPane.add(L10n.getString("equipe_search_dialog.puce"), //
         new EquipeSearchPanel(//
            L10n.getString("equipe_search_dialog.puce.label"), //
            _presenter.getRaid().getEquipeVector().getEquipeVector(), //
            s -> _presenter.getRaid().getAllEquipesThatPuceIdContains(s)));
      _tabbedPane.add(L10n.getString("equipe_search_dialog.equipier"), //
         new EquipeSearchPanel(//
            L10n.getString("equipe_search_dialog.equipier.label"), //
            _presenter.getRaid().getEquipeVector().getEquipeVector(), //
            s -> _presenter.getRaid().getAllEquipesThatEquipierNameContains(s)));
      // When the user switches tabs, focus moves to that tab's query field. This cast assumes
      // every tab is an EquipeSearchPanel.
      _tabbedPane.getModel().addChangeListener((e) -> {
         EquipeSearchPanel tab = (EquipeSearchPanel)_tabbedPane.getSelectedComponent();
         tab._queryField.requestFocusInWindow();
      });
      // Creates a container in order to add some vertical space between the
      // top of the window and the panel
      final JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(BorderFactory//
         .createEmptyBorder(10, 10, 10, 10));
      panel.add(_tabbedPane, BorderLayout.CENTER);
      panel.add(_createButtonPanel(), BorderLayout.SOUTH);
      return panel;
   }

   /**
    * Initializes the button's panel.
    * 
    * @return panel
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
      final JButton button = new JButton(L10n.getString("equipe_search_dialog.button"));
      button.addActionListener(e -> _validateSelection());
      // Registered with the dialog as its default button.
      setDefaultButton(button);
      return button;
   }

   /**
    * Final validation, updates the GUI
    */
   private void _validateSelection() {
      // Only the visible tab's selection counts. Selections in other tabs are ignored.
      EquipeSearchPanel selectedComponent = (EquipeSearchPanel)_tabbedPane.getSelectedComponent();
      Equipe equipe = selectedComponent._selectTeam();
      // Null means nothing is selected. The dialog then stays open and the callback is not called.
      if (equipe != null) {
         // The callback runs before dispose, while the dialog still exists.
         _updateCallback.accept(equipe);
         this.dispose();
      }
   }

   /**
    * Initializes the cancel button.
    * 
    * @return button
    */
   private JButton _createCancelButton() {
      final JButton button = new JButton(L10n.getString("cancel"));
      button.setHorizontalTextPosition(SwingConstants.CENTER);
      // Cancel closes without calling the callback.
      button.addActionListener(e -> this.dispose());
      setCancelButton(button);
      return button;
   }

   /**
    * Inner class. The panel that allows searching teams from a query.
    */
   class EquipeSearchPanel extends JPanel {
      /** Search method. */
      private final SearchStrategy _searchMethod;
      /** The list. */
      private final JList<Equipe> _equipeList;
      /** Query field. */
      private final JTextField _queryField;
      /** Label. */
      private final String _label;

      /**
       * Default constructor.
       * 
       * @param label label for query field
       * @param equipeList equipe list to search into
       * @param searchMethod method to search from a query string
       */
      EquipeSearchPanel(String label, Vector<Equipe> equipeList, SearchStrategy searchMethod) {
         // _label must be set before _createSearchTextField reads it.
         _label = label;
         _searchMethod = searchMethod;
         setLayout(new BorderLayout(0, 5));
         setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         // Both components must exist before the add calls below, since the helper methods wire
         // listeners onto these fields.
         _queryField = new JTextField();
         _equipeList = new JList<>(equipeList);
         add(_createSearchTextField(), BorderLayout.NORTH);
         add(_getScrollPane(), BorderLayout.CENTER);
      }

      /**
       * Initializes the query text field. The team list is updated on each
       * key release.
       * 
       * @return text field instance
       */
      private JTextField _createQueryTextField() {
         // A new search runs on every key release, including keys that do not change the text,
         // such as arrows.
         _queryField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
               EquipeVector matchingEquipes = _searchMethod//
                  .getEquipes(_queryField.getText());
               _equipeList.setListData(matchingEquipes.getEquipeVector());
               // Pre-selecting the first match lets Validate or Enter pick it without a click.
               // With no match the list is empty, nothing is selected and validation does nothing.
               if (matchingEquipes.getSize() > 0)
                  _equipeList.setSelectedIndex(0);
               _equipeList.repaint();
            }
         });
         return _queryField;
      }

      /**
       * Initializes the panel containing the query label and text field.
       * 
       * @return label and text field container
       */
      private JPanel _createSearchTextField() {
         JPanel panel = new JPanel(new BorderLayout(5, 0));
         panel.add(new JLabel(_label), BorderLayout.WEST);
         panel.add(_createQueryTextField(), BorderLayout.CENTER);
         return panel;
      }

      /**
       * Initializes the scroll pane containing the list of team.
       * 
       * @return the scroll pane container
       */
      private JComponent _getScrollPane() {
         final JScrollPane scrollPane = new JScrollPane();
         // This preferred size, 340 by 250, largely sets the dialog size once pack() runs.
         scrollPane.setPreferredSize(new Dimension(340, 250));
         scrollPane.setViewportView(_getTeamList());
         return scrollPane;
      }

      /**
       * Initializes the list of teams.
       * 
       * @return the list component
       */
      private JList<Equipe> _getTeamList() {
         // Single selection, so _selectTeam always yields at most one team.
         _equipeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         _equipeList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
               // A double click, or more, validates through the same path as the button.
               if (e.getClickCount() > 1)
                  _validateSelection();
            }
         });
         return _equipeList;
      }

      /**
       * Selects a team.
       * 
       * @return selected team or null if nothing is selected
       */
      private Equipe _selectTeam() {
         // -1 is the JList value for "no selection".
         if (_equipeList.getSelectedIndex() > -1)
            return _equipeList.getSelectedValue();
         else
            return null;
      }
   }
}
