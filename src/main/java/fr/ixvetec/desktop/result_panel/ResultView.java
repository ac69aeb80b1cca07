/*
 * Result panel holding a tabbed pane with a detailed results tab and a global results tab, the
 * whole pane wrapped in a JLayer drawn with NotificationLabelLayerUI and a course-state label. It
 * creates its own ResultPresenter, passing itself, and hands the combo boxes and epreuve list it
 * receives to the detailed tab. Its package and public methods forward to that detailed tab, which
 * exists once construction has finished.
 */
package fr.ixvetec.desktop.result_panel;

import com.formdev.flatlaf.ui.FlatLineBorder;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

@ExcludeFromJacocoGeneratedReport
public final class ResultView extends JPanel implements StatefulComponent {

    private final DesktopView _desktopView;
    /**
     * Transient, so the presenter is left out if the panel is serialized.
     */
    private final transient ResultPresenter _presenter;

    private final JComboBox<Categorie> _categoriesComboBox;
    private final JComboBox<Etape> _etapesComboBox;
    private final JComboBox<Parcours> _parcoursComboBox;
    private final JList<Epreuve> _epreuvesList;

    /**
     * Set in _initializeUI during construction; every forwarding method relies on it being
     * non-null.
     */
    private DetailedResultView _detailedResultView;

    public ResultView(final DesktopView parent, final DesktopPresenter desktopPresenter, final JComboBox<Parcours> parcoursComboBox,
                      final JList<Epreuve> epreuvesList, final JComboBox<Etape> etapesComboBox, final JComboBox<Categorie> categoriesComboBox) {

        super(new BorderLayout());

        _desktopView = parent;
        // The presenter receives this view before the UI is built; its constructor only stores the
        // reference.
        _presenter = new ResultPresenter(desktopPresenter, this);

        _parcoursComboBox = parcoursComboBox;
        _epreuvesList = epreuvesList;
        _etapesComboBox = etapesComboBox;
        _categoriesComboBox = categoriesComboBox;

        // Must run after the fields above are assigned, because it passes them to
        // DetailedResultView.
        _initializeUI();
    }

    void setExportSuccess() {
        _detailedResultView.setExportSuccess();
    }

    void setExportFailure() {
        _detailedResultView.setExportFailure();
    }

    void setExportNormal() {
        _detailedResultView.setExportNormal();
    }

    boolean exportResultIntoHtmlFile() {
        // True when nothing changed since the last export, otherwise true only if the export
        // returned a file path.
        if (_detailedResultView.isModified()) {
            return _detailedResultView.exportResultIntoHtmlFile() != null;
        }
        return true;
    }

    @Override
        public void update(final DesktopPresenter presenter) {
            _detailedResultView.update(presenter);
        }

    public void refreshResultTable() {
        _detailedResultView.refreshResultTable();
    }

    public void cleanTable() {
        _detailedResultView.cleanTable();
    }

    public void fillCategoryComboBox() {
        _detailedResultView.fillCategoriesComboBox();
    }

    public int getPublishingFrequencyInS() {
        return _detailedResultView.getPublishingFrequencyInS();
    }

    public boolean isCumulativePenalites() {
        return _detailedResultView.isCumulativePenalitesCheckBoxSelected();
    }

    private void _initializeUI() {


        final JLabel courseStateLabel = _createCourseStateLabel();

        _detailedResultView = new DetailedResultView(
                _desktopView, courseStateLabel, _presenter, _parcoursComboBox,
                _epreuvesList, _etapesComboBox, _categoriesComboBox);

        final JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP);

        tabbedPane.addTab(L10n.getString("result_view.tab1.title2"), _detailedResultView);

        final JPanel courseStatus = new JPanel(new BorderLayout());
        // The same label instance is given to DetailedResultView and to the layer UI, so both work
        // on one label.
        courseStatus.add(new JLayer<>(tabbedPane, new NotificationLabelLayerUI(courseStateLabel)), BorderLayout.CENTER);

        // The global tab gets the same presenter as the detailed tab.
        final GlobalResultView globalResultView = new GlobalResultView(_presenter);
        tabbedPane.addTab(L10n.getString("result_view.tab2.title1"), globalResultView);

        add(courseStatus);
    }

    private static JLabel _createCourseStateLabel() {
        final ImageIcon icon = new ImageIcon(ResultView.class.getClassLoader().getResource("fr/ixvetec/icon/info-24.png"));
        final JLabel courseStateLabel = new JLabel(" ", icon, SwingConstants.LEFT);
        // Padding of 5 px top and bottom and 10 px left and right, white line color with zero
        // thickness and a corner arc of 15.
        courseStateLabel.setBorder(new FlatLineBorder(new Insets(5, 10, 5, 10), Color.WHITE, 0, 15));

        courseStateLabel.setForeground(Color.WHITE);
        return courseStateLabel;
    }
}
