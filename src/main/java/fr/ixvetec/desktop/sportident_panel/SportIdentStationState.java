package fr.ixvetec.desktop.sportident_panel;

/**
 * State of the SportIdent station, reported by the readers to DesktopPresenter.displayStationStatus.
 */
public enum SportIdentStationState {
    READY,
    FAILED
}
