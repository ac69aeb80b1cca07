/*
 * Lists two parcours display levels; toString returns the L10n text for each constant's resource
 * key rather than the constant name.
 */
package fr.ixvetec.result;

import fr.ixvetec.L10n;

public enum ParcoursVisualizationLevel implements IVisualization
{
    SIMPLE("parcours_visualization_type_simple"),
    AVEC_ETAPE("parcours_visualization_type_with_etapes");

    ParcoursVisualizationLevel(String value)
    {
        _resourceKey = value;
    }

    @Override
    public String toString()
    {
        return L10n.getString(_resourceKey);
    }


    private final String _resourceKey;
}
