/*
 * Kinds of result display: per epreuve, per etape or per parcours.
 */
package fr.ixvetec.desktop.result_panel;

enum VisualizationType {
    EPREUVE,
    ETAPE,
    PARCOURS;
}
