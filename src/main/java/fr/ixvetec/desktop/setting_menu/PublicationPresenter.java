/*
 * Exposes the stored publication connection settings to the publication view by reading them
 * through the desktop presenter's global settings.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.desktop.DesktopPresenter;

/**
 * Presenter giving the publication view access to the stored connection settings.
 */
public final class PublicationPresenter {

    /**
     * Nothing is cached here: each getter goes through this presenter to the global settings on
     * every call, so it returns whatever the desktop presenter holds at that moment.
     */
    private final DesktopPresenter _desktopPresenter;

    public PublicationPresenter(DesktopPresenter desktopPresenter){
        _desktopPresenter = desktopPresenter;
    }

    public String getHost() {
            return _desktopPresenter.getGlobalSettings().getPublicationSettings().getHost();
    }

    public String getUsername() {
        return _desktopPresenter.getGlobalSettings().getPublicationSettings().getUsername();
    }

    public String getPassword() {
        return _desktopPresenter.getGlobalSettings().getPublicationSettings().getPassword();
    }

    public String getDestination() {
        return _desktopPresenter.getGlobalSettings().getPublicationSettings().getDestinationFolder();
    }

}
