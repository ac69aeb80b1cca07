/*
 * Holds one team: bib, name, phone, category, the ids of its puces, its members, and
 * not-classified and absent flags. Arrival checks and result removal are handed to the
 * PuceResultVector given at construction, passing this team. Puce ids are kept as text in
 * insertion order and can be set from a comma-separated string or added one at a time. toCSV
 * writes one line per puce id in the layout the CSV import reads back.
 */
package fr.ixvetec.model.equipe;

import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.result.puce.PuceResultVector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Equipe {
    /**
     * Passed in rather than created here, so results are shared with whatever else holds this
     * vector.
     */
    private final PuceResultVector _puceResultVector;
    /**
     * The list is final and cleared in place by setPuceIds; getPuceIds returns this same list, so
     * changes a caller makes to it change the team.
     */
    private final List<String> _puceIds = new ArrayList<>();
    private EquipierVector _equipierVector = new EquipierVector();
    private Categorie _categorie;
    private String _name = "";
    private String _bib = "";
    private String _phone = "";
    private boolean _notClassified;
    private boolean _absent;

    // Constructor with PuceResultVector instance
    public Equipe(PuceResultVector puceResultVector) {
        _puceResultVector = puceResultVector;
    }

    public boolean isAbsent() {
        return _absent;
    }

    public void setAbsent(boolean value) {
        _absent = value;
    }

    public boolean isNotClassified() {
        return _notClassified;
    }

    public void setNotClassified(boolean notClassified) {
        _notClassified = notClassified;
    }

    // Getter for the team name
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getPhone() {
        return _phone;
    }

    public void setPhone(String number) {
        _phone = number;
    }

    public Categorie getCategorie() {
        return _categorie;
    }

    public void setCategorie(Categorie categorie) {
        _categorie = categorie;
    }

    // Getter for the team bib
    public String getBib() {
        return _bib;
    }

    // Setter for the team bib
    public void setBib(String bib) {
        _bib = bib;
    }

    // Check if the team has arrived at the given etape of the parcours
    public boolean isArrived(Parcours parcours, Etape etape) {
        return _puceResultVector.isArrived(this, parcours, etape);
    }

    public PuceResultVector getPuceResultVector() {
        return _puceResultVector;
    }

    public int getPuceCount() {
        // The empty id that setPuceIds("") leaves is no puce
        return (int) _puceIds.stream().filter(id -> !id.isEmpty()).count();
    }

    public List<String> getPuceIds() {
        return _puceIds;
    }

    public void setPuceIds(String commaSeparatedPuceIds) {
        // Trims the whole string and then splits on commas, which drops trailing empty parts: " 12
        // , 34," gives "12" and "34" after the trim below, and "" gives one empty id.
        String[] puceIds = commaSeparatedPuceIds.trim().split(",");
        _puceIds.clear();
        List<String> puceIdList = Arrays.asList(puceIds);
        // The list from Arrays.asList writes through to the array, so the trimmed values are what
        // addAll copies in the next step.
        puceIdList.replaceAll(String::trim); // Remove spaces before and after each puce id
        _puceIds.addAll(Arrays.asList(puceIds));
    }

    public void removePuceResult() {
        _puceResultVector.removePuceResultForEquipe(this);
    }

    /**
     * Joins the ids with commas and removes only the last comma, if there is one; an empty list
     * gives "".
     */
    public String getPuceIdsAsString() {
        StringBuilder result = new StringBuilder();
        for (String puceId : _puceIds) {
            result.append(puceId).append(",");
        }
        int index = result.lastIndexOf(",");
        if (index != -1) {
            result.delete(index, index + 1);
        }
        return result.toString();
    }

    public void addPuceId(String puceId) {
        _puceIds.add(puceId);
    }

    public boolean containsPuceId(String puceId) {
        return _puceIds.contains(puceId);
    }

    // Getter for the team members
    public EquipierVector getEquipierVector() {
        return _equipierVector;
    }

    // Setter for the team members
    public void setEquipierVector(EquipierVector equipierVector) {
        _equipierVector = equipierVector;
    }

    /**
     * Gives one "Lastname Firstname" line per member, separated by "\n" with no trailing newline.
     */
    public String getEquipierNames() {
        StringBuilder text = new StringBuilder();
        List<Equipier> equipierVector = _equipierVector.getEquipierVector();
        boolean first = true;
        for (Equipier equipier : equipierVector) {
            if (!first)
                text.append("\n");

            first = false;
            text.append(equipier.getLastname());
            text.append(" ");
            text.append(equipier.getFirstname());
        }
        return text.toString();
    }

    /**
     * Only the team's names are lowercased, not the argument, so an argument with capitals never
     * matches.
     */
    public boolean containsEquipier(String partOfLowercaseEquipierName) {
        return this.getEquipierNames().toLowerCase().contains(partOfLowercaseEquipierName);
    }

    @Override
    public String toString() {
        // Gives, for example, "12 Team (101,102) H NC (ABS)"; the category, NC and (ABS) parts
        // appear only when they apply.
        StringBuilder string = new StringBuilder(this.getBib() + " ");
        string.append(this.getName());
        string.append(" (").append(this.getPuceIdsAsString()).append(")");
        if (this.getCategorie() != null) {
            string.append(" ").append(this.getCategorie().getShortName());
        }
        if (this.isNotClassified()) {
            string.append(" NC");
        }
        if (this.isAbsent()) {
            string.append(" (ABS)");
        }
        return string.toString();
    }

    /**
     * Writes one line per puce id, separated by the system line separator with none at the end, so
     * a team with no puce ids gives "". The category must be set, since its short name is read
     * without a null check.
     */
    public String toCSV(String parcoursName) {
        StringBuilder csvText = new StringBuilder();
        List<Equipier> equipierVector = this.getEquipierVector().getEquipierVector();
        for (int i = 0; i < _puceIds.size(); i++) {
            String puceId = _puceIds.get(i);
            if (i > 0) {
                csvText.append(System.lineSeparator());
            }
            // The columns are bib, name, puce, category, parcours and phone, followed by a
            // lastname and firstname pair per member, always separated by ";".
            csvText.append(getBib()).append(";");
            csvText.append(getName()).append(";");
            csvText.append(puceId).append(";");
            csvText.append(getCategorie().getShortName()).append(";");
            csvText.append(parcoursName).append(";");
            csvText.append(this.getPhone());
            for (Equipier equipier : equipierVector) {
                csvText.append(";");
                csvText.append(equipier.getLastname()).append(";");
                csvText.append(equipier.getFirstname());
            }
        }
        return csvText.toString();
    }
}
