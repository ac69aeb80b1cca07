package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Tab with the ranking table of the selected parcours, etape or epreuve and its export tools.
 */
@ExcludeFromJacocoGeneratedReport
final class DetailedResultView extends JPanel {

    DetailedResultView(final DesktopView desktopView, final JLabel courseStateLabel, final ResultPresenter presenter,
                       final JComboBox<Parcours> parcoursComboBox, final JList<Epreuve> epreuvesList,
                       final JComboBox<Etape> etapesComboBox, final JComboBox<Categorie> categoriesComboBox) {
    }

    void setExportSuccess() {
    }

    void setExportFailure() {
    }

    void setExportNormal() {
    }

    boolean isModified() {
        return false;
    }

    String exportResultIntoHtmlFile() {
        return null;
    }

    void update(final DesktopPresenter presenter) {
    }

    void refreshResultTable() {
    }

    void cleanTable() {
    }

    void fillCategoriesComboBox() {
    }

    int getPublishingFrequencyInS() {
        return 0;
    }

    boolean isCumulativePenalitesCheckBoxSelected() {
        return false;
    }
}
