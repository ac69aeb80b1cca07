package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JFrame;

@ExcludeFromJacocoGeneratedReport
final class RaidSettingsDialog extends GDialog {

    private final transient RaidMenuPresenter _presenter;
    private final transient Runnable _updateCallback;

    RaidSettingsDialog(JFrame parent, RaidMenuPresenter presenter, Runnable updateCallback) {
        super(parent);
        _presenter = presenter;
        _updateCallback = updateCallback;
    }
}
