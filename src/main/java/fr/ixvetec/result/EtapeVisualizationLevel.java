/*
 * Lists three etape display levels; toString resolves each constant's resource key through L10n on
 * every call, yielding localized text.
 */
package fr.ixvetec.result;

import fr.ixvetec.L10n;

public enum EtapeVisualizationLevel implements IVisualization
{
    SIMPLE("visualization_type_simple"),
    AVEC_EPREUVE("visualization_type_with_epreuve"),
    COMPLET("visualization_type_complete");

    EtapeVisualizationLevel(String message)
    {
        _resourceKey = message;
    }

    @Override
    public String toString()
    {
        return L10n.getString(_resourceKey);
    }

    private final String _resourceKey;
}
