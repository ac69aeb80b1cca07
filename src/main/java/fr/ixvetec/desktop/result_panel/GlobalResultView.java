package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JPanel;

/**
 * Tab that writes and shows the results page of the whole raid.
 */
@ExcludeFromJacocoGeneratedReport
final class GlobalResultView extends JPanel {

    private final transient ResultPresenter _presenter;

    GlobalResultView(final ResultPresenter presenter) {
        _presenter = presenter;
    }
}
