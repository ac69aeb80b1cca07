package fr.ixvetec.desktop.raid_file;

import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.Raid;

public final class RaidFileXmlReader {

    private RaidFileXmlReader() {
    }

    public static void readRaidFile(Raid raid, String filename, GlobalSettings globalSettings) {
    }
}
