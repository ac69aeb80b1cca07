package fr.ixvetec.result.puce;

import fr.ixvetec.L10n;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.List;

/**
 * Read-out of one puce for one equipe on one etape. Parcours, etape and equipe stay null until set.
 */
public final class PuceResult {

    private static final String CSV_DELIMITER = ";";

    private Parcours _parcours;
    private Etape _etape;
    private Equipe _equipe;
    private final Puce _puce = new Puce();

    public PuceResult() {
    }

    public Parcours getParcours() {
        return _parcours;
    }

    public void setParcours(Parcours parcours) {
        _parcours = parcours;
    }

    public Etape getEtape() {
        return _etape;
    }

    public void setEtape(Etape etape) {
        _etape = etape;
    }

    public Equipe getEquipe() {
        return _equipe;
    }

    public void setEquipe(Equipe equipe) {
        _equipe = equipe;
    }

    public Puce getPuce() {
        return _puce;
    }

    /**
     * @return a new list of the punched codes, in punching order
     */
    public List<Integer> getCodes() {
        return _puce.getCodes();
    }

    /**
     * @return a new list of the punch times, in punching order
     */
    public List<Long> getTimeInMilliseconds() {
        return _puce.getTimesInMilliseconds();
    }

    /**
     * @return the index of the first partiel with the code, -1 if none
     */
    public int getPuceIndex(int code) {
        return _puce.getPartielIndex(code);
    }

    /**
     * One CSV row: parcours; etape; bib; equipe name; category short name; puce id; start; finish; then
     * code; time for each partiel.
     */
    public String toCSV() {
        StringBuilder row = new StringBuilder();
        row.append(_parcours.getName()).append(CSV_DELIMITER);
        row.append(_etape.getName()).append(CSV_DELIMITER);
        row.append(_equipe.getBib()).append(CSV_DELIMITER);
        row.append(_equipe.getName()).append(CSV_DELIMITER);
        row.append(_equipe.getCategorie().getShortName()).append(CSV_DELIMITER);
        row.append(_puce.getId()).append(CSV_DELIMITER);
        row.append(DateTimeUtils.dateToString(_puce.getStartTime())).append(CSV_DELIMITER);
        row.append(DateTimeUtils.dateToString(_puce.getFinishTime()));
        for (Partiel partiel : _puce.getPartiels()) {
            row.append(CSV_DELIMITER).append(partiel.getCode());
            row.append(CSV_DELIMITER).append(DateTimeUtils.dateToString(partiel.getTimeAsDate()));
        }
        return row.toString();
    }

    /**
     * @return the punched codes with their times, one per line, as an HTML fragment
     */
    public String getCodesToHtml() {
        StringBuilder html = new StringBuilder("<b>").append(L10n.getString("puce_result.codes")).append("</b><br>");
        for (Partiel partiel : _puce.getPartiels()) {
            html.append(partiel.getCode()).append(" - ");
            html.append(DateTimeUtils.dateToString(partiel.getTimeAsDate())).append("<br>");
        }
        return html.toString();
    }
}
