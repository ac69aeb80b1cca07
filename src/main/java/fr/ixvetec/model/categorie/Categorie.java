package fr.ixvetec.model.categorie;

/**
 * Category of the equipes, with a long and a short name. Equality is identity: the rankings tell the
 * "all categories" entry from the raid's ones that way.
 */
public final class Categorie {

    private String _longName;
    private String _shortName;

    public Categorie() {
        this("", "");
    }

    public Categorie(String longName, String shortName) {
        _longName = longName;
        _shortName = shortName;
    }

    public String getLongName() {
        return _longName;
    }

    public void setLongName(String longName) {
        _longName = longName;
    }

    public String getShortName() {
        return _shortName;
    }

    public void setShortName(String shortName) {
        _shortName = shortName;
    }

    @Override
    public String toString() {
        return _longName;
    }
}
