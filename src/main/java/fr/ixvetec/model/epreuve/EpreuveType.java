/*
 * Names the two kinds of epreuve. Each constant overrides toString with a lowercase French label
 * and toCapitalizeString with the capitalized form.
 */
package fr.ixvetec.model.epreuve;

public enum EpreuveType {
    EPREUVE {
        @Override
        public String toString() {
            return "épreuve";
        }

        @Override
        public String toCapitalizeString() {
            return "Épreuve";
        }
    },
    GEL {
        @Override
        public String toString() {
            return "gel";
        }

        @Override
        public String toCapitalizeString() {
            return "Gel";
        }
    };

    public abstract String toCapitalizeString();
}
