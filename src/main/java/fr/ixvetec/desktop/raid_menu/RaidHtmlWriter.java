package fr.ixvetec.desktop.raid_menu;

final class RaidHtmlWriter {

    private RaidHtmlWriter() {
    }

    static boolean generate(String htmlBody, String absoluteFilename) {
        return false;
    }
}
