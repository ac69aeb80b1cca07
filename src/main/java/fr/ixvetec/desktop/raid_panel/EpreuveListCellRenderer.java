/*
 * Renders each Epreuve in a JList with a single reused opaque label. Its HTML text is the
 * epreuve's symbol, its string form and a star for variants, coloured with the list's selection or
 * normal colours.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

@ExcludeFromJacocoGeneratedReport
final class EpreuveListCellRenderer extends JLabel implements ListCellRenderer<Epreuve> {
    public EpreuveListCellRenderer(){
        super();
        // Opaque so the background set for each cell is actually painted.
        this.setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(
            JList<? extends Epreuve> list,
            Epreuve epreuve, int index,
            boolean isSelected, boolean cellHasFocus
    )
    {
        if (isSelected) {
            this.setForeground(_copyColor(list.getSelectionForeground()));
            this.setBackground(_copyColor(list.getSelectionBackground()));
        }
        else {
            this.setBackground(_copyColor(list.getBackground()));
            this.setForeground(_copyColor(list.getForeground()));
        }

        // Only a cell that is both selected and focused asks getSymbol for its alternate symbol.
        final boolean selectedWithFocus = isSelected && cellHasFocus;

        final StringBuilder epreuveBuilder = new StringBuilder("<html><meta charset='UTF-8'>" + epreuve.getSymbol(selectedWithFocus));
        epreuveBuilder.append(epreuve);
        if (epreuve.isVariante()) {
            epreuveBuilder.append(" ★");
        }
        epreuveBuilder.append("</html>");

        this.setText(epreuveBuilder.toString());
        this.setEnabled(list.isEnabled());

        return this;
    }

    /**
     * Builds a plain, fully opaque Color from the RGB components, dropping the alpha and any Color
     * subclass that the list returned.
     */
    private Color _copyColor(final Color color) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }
}
