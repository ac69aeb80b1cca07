/*
 * Maps each help action either to a document name opened by DocumentationView or to a new about
 * dialog.
 */
package fr.ixvetec.desktop.help_menu;

import fr.ixvetec.desktop.DesktopView;

/**
 * Presenter class for the help menu.
 */
final class HelpPresenter {
    public void displayTroubleshootingHelp(DesktopView desktopView) {
        // Both PDF names are relative paths, resolved against the working directory.
        DocumentationView.displayHelp(desktopView, "troubleshooting.pdf");
    }

    public void displayHelp(DesktopView desktopView) {
        DocumentationView.displayHelp(desktopView, "manual.pdf");
    }

    public void displayAbout() {
        AboutView dialog = new AboutView();
        // A null argument centers the dialog on the screen; being modeless, setVisible returns at
        // once.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }
}
