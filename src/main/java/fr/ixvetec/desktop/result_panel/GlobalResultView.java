/*
 * Shows the raid's global results page as read-only HTML. The parcours and etape radio buttons
 * choose how the page is grouped, with parcours selected at start. The button first checks with
 * the presenter that a backup directory exists. It then has the presenter regenerate the page and
 * loads the returned file into the editor. The only state kept between clicks is the selected
 * radio button and the editor's current text.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Tab that writes the results page of the whole raid, by parcours or by etape, into the backup
 * directory and shows it.
 */
@ExcludeFromJacocoGeneratedReport
final class GlobalResultView extends JPanel {

    private final transient ResultPresenter _presenter;
    /**
     * Kept as a field because _refreshResults reads its selection; the ButtonGroup makes the two
     * buttons exclusive, so false here means by etape.
     */
    private final JRadioButton _parcoursRadioButton = new JRadioButton(L10n.getString("result_view.global_result.by_parcours"));
    private final JEditorPane _editorPane = new JEditorPane();

    GlobalResultView(final ResultPresenter presenter) {
        super(new BorderLayout());
        _presenter = presenter;
        _initializeUI();
    }

    private void _initializeUI() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.global_result.title"),
                TitledBorder.LEADING, TitledBorder.TOP));
        final JRadioButton etapeRadioButton = new JRadioButton(L10n.getString("result_view.global_result.by_etape"));
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(_parcoursRadioButton);
        buttonGroup.add(etapeRadioButton);
        // Starting with one button selected means the boolean passed to the presenter always
        // matches a choice the user can see.
        _parcoursRadioButton.setSelected(true);
        panel.add(_parcoursRadioButton);
        panel.add(etapeRadioButton);

        final JButton button = new JButton(L10n.getString("result_view.global_result.generate"));
        button.addActionListener(e -> _refreshResults());
        panel.add(button);
        add(panel, BorderLayout.NORTH);

        _editorPane.setEditable(false);
        // The content type must be set before setText so that the page is rendered as HTML rather
        // than shown as plain text.
        _editorPane.setContentType("text/html");
        add(new JScrollPane(_editorPane), BorderLayout.CENTER);
    }

    /**
     * The page is read back from its file, which is rewritten at each call.
     */
    private void _refreshResults() {
        // Checked before refreshResults, so no page is generated when there is nowhere to write
        // it.
        if (!_presenter.existBackupDirectory()) {
            ErrorPane.showMessageDialog(this, L10n.getString("result_view.global_result.no_backup_directory"));
            return;
        }
        // True asks for the page by parcours and false for the page by etape; the returned path is
        // the file that was just written.
        final String path = _presenter.refreshResults(_parcoursRadioButton.isSelected());
        try {
            _editorPane.setText(Files.readString(Path.of(path), StandardCharsets.UTF_8));
            // Moves the caret back to the start so the scroll pane shows the top of the new page.
            _editorPane.setCaretPosition(0);
        } catch (final IOException e) {
            // On a read failure the editor keeps the previous page.
            ErrorPane.showMessageDialog(this, L10n.getString("result_view.global_result.read_error", path, e.getMessage()));
        }
    }
}
