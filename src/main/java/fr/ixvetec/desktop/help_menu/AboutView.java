/*
 * A modeless about dialog showing the logo, localized titles, the running version, the creator and
 * developer lists, a license line and a clickable notice that opens the project page in the system
 * browser. The constructor first builds empty labels and lists through _initializeUI, which stores
 * them in fields, and only then fills them with text. It also registers a focus listener that
 * disposes the dialog once focus moves elsewhere after the dialog has had it.
 */
package fr.ixvetec.desktop.help_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.LookAndFeelTheme;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

/**
 * About dialog view.
 */
@ExcludeFromJacocoGeneratedReport
final class AboutView extends GDialog {
    /**
     * Shown in the upper list, placed without a scroll pane, so every entry is laid out.
     */
    private static final String[] CREATOR_NAMES = {
            "Alice DUPRAT (logiciel GeRaid)",
            "Bruno LAVAL (bibliothèque SPORTIdent)",
    };
    /**
     * Shown in the lower list, which sits in a scroll pane sized for five rows; longer lists
     * scroll.
     */
    private static final String[] DEVELOPER_NAMES = {
            "Claire MOREL",
            "David PETITJEAN",
            "Emma BOISSIER DE LA VIGNE",
            "Félix GARNIER"
    };
    /**
     * Opened only through Desktop.browse when the notice label is clicked.
     */
    private static final String URL = "https://project-host.example/ixvetec";
    private JLabel _titleLabel1;
    private JLabel _titleLabel2;
    private JList<String> _creatorsList;
    private JList<String> _developersList;
    private JLabel _licenseLabel;
    private JLabel _versionLabel;
    private JLabel _projectUrlLabel;

    /**
     * _initializeUI must run first because it creates the components the next lines fill; pack()
     * comes last so the size fits the final texts.
     */
    public AboutView() {
        _initializeUI();
        _titleLabel1.setText(L10n.getString("about_view.title1"));
        _titleLabel2.setText(L10n.getString("about_view.title2"));
        _creatorsList.setListData(CREATOR_NAMES);
        _developersList.setListData(DEVELOPER_NAMES);
        // The version string is passed as an argument to the localized text1 pattern.
        _versionLabel.setText(L10n.getString("about_view.text1", IxveTec.SessionLauncher.getVersion()));
        _licenseLabel.setText(L10n.getString("about_view.license"));
        _projectUrlLabel.setText(L10n.getString("about_view.notice"));
        addDismissibleBehaviour(this);
        pack();
    }

    /**
     * If the dialog loses the focus (by clicking on the screen) then it closes itself.
     *
     * @param aboutView about view
     */
    private static void addDismissibleBehaviour(AboutView aboutView) {
        // The listener watches every change of the focused window in the application, not just
        // this dialog's. It waits for focus to reach the dialog, then on the next change to any
        // other window, or to none, it disposes the dialog and unregisters itself.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addVetoableChangeListener(
                "focusedWindow",
                new VetoableChangeListener() {
                    // Stays false until the dialog first becomes the focused window, so focus
                    // changes before it is shown do not close it.
                    private boolean gained = false;

                    @Override
                    public void vetoableChange(PropertyChangeEvent evt) {
                        // No PropertyVetoException is ever thrown here, so focus changes are only
                        // observed, never blocked.
                        if (evt.getNewValue() == aboutView) {
                            gained = true;
                        }
                        if (gained && evt.getNewValue() != aboutView) {
                            aboutView.dispose();
                            // Removing this anonymous instance stops it from reacting to later
                            // focus changes once the dialog is gone.
                            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeVetoableChangeListener("focusedWindow", this);
                        }
                    }
                }
        );
    }

    private void _initializeUI() {
        // Modeless, so the rest of the application stays usable and focus can move away, which
        // triggers the dismiss behaviour.
        setModalityType(Dialog.ModalityType.MODELESS);
        setTitle(L10n.getString("help_menu.about.item"));
        setResizable(false);
        // Closing from the title bar disposes the dialog as well.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setContentPane(_createBackgroundPanel());
    }

    private JPanel _createBackgroundPanel() {
        var panel = new JPanel(new BorderLayout(3, 0));
        Border blackLine = BorderFactory.createLineBorder(Color.black);
        Border emptyBorder = BorderFactory.createEmptyBorder(20, 20, 20, 20);
        Border compoundBorder = BorderFactory.createCompoundBorder(blackLine, emptyBorder);
        panel.setBorder(compoundBorder);
        panel.setLocation(new Point(0, 16));
        panel.add(_createLogoPanel(), BorderLayout.WEST);
        var textPanel = new JPanel(new BorderLayout());
        textPanel.add(_createTitlePanel(), BorderLayout.NORTH);
        textPanel.add(_createAuthorsPanel(), BorderLayout.CENTER);
        textPanel.add(_createLicensePanel(), BorderLayout.SOUTH);
        panel.add(textPanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel _createLogoPanel() {
        JLabel label = new JLabel();
        // The logo is loaded from the classpath and sits on an accent-colored strip at the left.
        label.setIcon(new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/logo64.png")));
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setOpaque(true);
        panel.setBackground(LookAndFeelTheme.ACCENT_COLOR);
        panel.add(label);
        return panel;
    }

    private JPanel _createAuthorsPanel() {
        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setOpaque(true);
        panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

        _creatorsList = new JList<>();
        // Both lists get a DisabledItemSelectionModel in place of the default selection model.
        _creatorsList.setSelectionModel(new DisabledItemSelectionModel());
        var creatorsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        creatorsPanel.setBorder(new LineBorder(Color.GRAY));
        creatorsPanel.setBackground(Color.WHITE);
        creatorsPanel.add(_creatorsList);
        JLabel creatorsLabel = new JLabel(L10n.getString("about_view.text2"));
        creatorsLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        panel.add(creatorsLabel);
        panel.add(creatorsPanel);

        _developersList = new JList<>();
        _developersList.setSelectionModel(new DisabledItemSelectionModel());
        // Five visible rows set the scroll pane's preferred height; the developer array holds four
        // entries, so all of them fit.
        _developersList.setVisibleRowCount(5);
        var developersScrollPane = new JScrollPane(_developersList);
        JLabel developersLabel = new JLabel(L10n.getString("about_view.text3"));
        developersLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        panel.add(developersLabel);
        panel.add(developersScrollPane);

        return panel;
    }

    private JPanel _createLicensePanel() {
        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(10, 0, 10, 0));
        panel.setOpaque(false);
        _licenseLabel = new JLabel();
        _licenseLabel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(_licenseLabel);
        _projectUrlLabel = new JLabel();
        _projectUrlLabel.setHorizontalAlignment(SwingConstants.CENTER);
        _projectUrlLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // A click opens URL in the default browser; a malformed URI or a failed browse is
        // swallowed, so the click then has no visible effect.
        _projectUrlLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI(URL));
                } catch (URISyntaxException | IOException ex) {
                    // Do nothing.
                }
            }
        });
        panel.add(_projectUrlLabel);
        return panel;
    }

    private JPanel _createTitlePanel() {
        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(0, 5, 0, 0));
        _titleLabel1 = new JLabel();
        panel.add(_titleLabel1);
        _titleLabel2 = new JLabel();
        panel.add(_titleLabel2);
        _versionLabel = new JLabel();
        // The version is drawn in the theme's warning color and centered within its label.
        _versionLabel.setForeground(LookAndFeelTheme.WARNING_COLOR);
        _versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(_versionLabel);
        return panel;
    }
}
