/*
 * Declares update, which takes a DesktopPresenter; what it does is left to implementers.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.desktop.DesktopPresenter;

public interface StatefulComponent {
    void update(final DesktopPresenter presenter);
}
