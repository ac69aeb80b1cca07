/*
 * Draws each Equipe in a JList by restyling one shared label. Colors follow the selection state,
 * and the font style marks the team's status for the parcours and etape selected in the parent
 * view.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.LookAndFeelTheme;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

@ExcludeFromJacocoGeneratedReport
final class EquipeListCellRenderer extends JLabel implements ListCellRenderer<Equipe> {
    /**
     * Supplies the currently selected parcours and etape used to decide whether a team counts as
     * arrived.
     */
    private final DesktopView _parent;

    EquipeListCellRenderer(final DesktopView parent) {
        // Always set the background!
        setOpaque(true);
        _parent = parent;
    }

    /**
     * Returns the same label for every cell, so each call resets font and colors. Precedence: not
     * classified gives italic; absent gives italic plus the absence color unless selected; arrived
     * for the selected parcours and etape uses the list's font; otherwise bold.
     */
    @Override
    public Component getListCellRendererComponent(final JList<? extends Equipe> list, final Equipe equipe,
                                                  final int index,
                                                  final boolean isSelected, final boolean cellHasFocus) {
        // Copy colors instead of reusing the list's instances.
        if (isSelected) {
            setForeground(_copyColor(list.getSelectionForeground()));
            setBackground(_copyColor(list.getSelectionBackground()));
        } else {
            setBackground(_copyColor(list.getBackground()));
            setForeground(_copyColor(list.getForeground()));
        }

        setText(equipe.toString());
        if (equipe.isNotClassified()) {
            setFont(getFont().deriveFont(Font.ITALIC));
        } else if (equipe.isAbsent()) {
            setFont(getFont().deriveFont(Font.ITALIC));
            if (!isSelected) {
                setForeground(LookAndFeelTheme.ABSENCE_COLOR);
            }
        } else if (equipe.isArrived((Parcours) _parent.getParcoursComboBox().getSelectedItem(),
                _parent.getSelectedEtape())) {
            setFont(list.getFont());
        } else {
            setFont(getFont().deriveFont(Font.BOLD));
        }

        setEnabled(list.isEnabled());

        return this;
    }

    private Color _copyColor(final Color color) {
        // Builds a new Color from the red, green and blue components, so alpha is dropped and the
        // result is a plain Color rather than the list's own instance.
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }
}
