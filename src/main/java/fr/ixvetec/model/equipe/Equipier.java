/*
 * Holds the last and first names of a team member, both empty by default, and shows them with the
 * last name first.
 */
package fr.ixvetec.model.equipe;

/**
 * Member of an equipe.
 */
public final class Equipier {

    private String _lastname;
    private String _firstname;

    public Equipier() {
        this("", "");
    }

    public Equipier(String lastname, String firstname) {
        _lastname = lastname;
        _firstname = firstname;
    }

    public String getLastname() {
        return _lastname;
    }

    public void setLastname(String lastname) {
        _lastname = lastname;
    }

    public String getFirstname() {
        return _firstname;
    }

    public void setFirstname(String firstname) {
        _firstname = firstname;
    }

    @Override
    public String toString() {
        // Gives "Durand Léa" for last name Durand and first name Léa.
        return _lastname + " " + _firstname;
    }
}
