package fr.ixvetec.result.puce;

import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Chip read-out: passages in time order, plus station times that default to DateTimeUtils.NO_TIME
 * rather than null.
 */
public final class Puce {

    /**
     * List of Partiels
     */
    private List<Partiel> _partiels;
    
    /**
     * ID of the Puce
     */
    private String _id;
    
    private Date _startTime;
    private Date _finishTime;
    private Date _checkTime;
    private Date _readTime;
    private Date _clearTime;

    public Puce() {
        _partiels = new ArrayList<>();
        _id = "";
        _startTime = DateTimeUtils.NO_TIME;
        _finishTime = DateTimeUtils.NO_TIME;
        _checkTime = DateTimeUtils.NO_TIME;
        _readTime = DateTimeUtils.NO_TIME;
        _clearTime = DateTimeUtils.NO_TIME;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public Date getStartTime() {
        return _startTime;
    }

    public void setStartTime(Date date) {
        _startTime = date;
    }

    public Date getFinishTime() {
        return _finishTime;
    }

    public void setFinishTime(Date date) {
        _finishTime = date;
    }

    public Date getClearTime() {
        return _clearTime;
    }

    public void setClearTime(Date date) {
        _clearTime = date;
    }

    public Date getCheckTime() {
        return _checkTime;
    }

    public void setCheckTime(Date date) {
        _checkTime = date;
    }
    public Date getReadTime() {
        return _readTime;
    }

    public void setReadTime(Date date) {
        _readTime = date;
    }

    /**
     * Returns the live list, so changes made through it bypass the time ordering that addPartiel
     * keeps.
     */
    public List<Partiel> getPartiels() {
        return _partiels;
    }

    /**
     * The list is stored unsorted. Later addPartiel calls assume it is already in time order.
     */
    public void setPartiels(List<Partiel> partiels) {
        _partiels = partiels;
    }

    public Partiel[] getPartielsAsArray() {
        return _partiels.toArray(new Partiel[0]);
    }

    public void removePartiel(Partiel partiel) {
        _partiels.remove(partiel);
    }

    /**
     * Callers must pass index < size, since only the lower bound is checked here.
     */
    public void moveUpPartiel(int index) {
        if (index > 0) {
            Collections.swap(_partiels, index, index - 1);
        }
    }

    /**
     * Indexes out of range, including the last one, leave the list unchanged.
     */
    public void moveDownPartiel(int index) {
        if (index > -1 && index < _partiels.size() - 1) {
            Collections.swap(_partiels, index, index + 1);
        }
    }

    /**
     * Return the index of the first partiel with the given balise code.
     *
     * @param code of the balise we are searching for its index
     * @return index of the balise, -1 if not found
     */
    public int getPartielIndex(int code) {
        for (int i = 0; i < _partiels.size(); i++) {
            if (_partiels.get(i).getCode() == code)
                return i;
        }
        return -1;
    }
    
    /**
     * Get the time the puce checked the given balise code
     *
     * @param code The balise code you want the time of
     * @return The time encoded by the given balise code
     * encoded in the puce, {@link DateTimeUtils#NO_TIME} if the balise code
     * is not registered in the puce
     */
    public Date getTimeOfCodeNaturalOrder(int code) {
        // The first match in list order wins, so a repeated code gives its earliest passage.
        for (Partiel partiel : _partiels)
            if (partiel.getCode() == code)
                return partiel.getTimeAsDate();
        return DateTimeUtils.NO_TIME;
    }

    /**
     * Get the time the puce checked the given balise code.
     * Starting the loop from the end of the partielVector
     *
     * @param code The balise code you want the time of
     * @return The time encoded by the given balise code
     * encoded in the puce, {@link DateTimeUtils#NO_TIME} if the balise code
     * is not registered in the puce
     */
    public Date getTimeOfCodeReverseOrder(int code) {
        // The last match wins, so a repeated code gives its latest passage.
        for (int i = _partiels.size() - 1; i >= 0; i--) {
            Partiel partiel = _partiels.get(i);
            if (partiel.getCode() == code)
                return partiel.getTimeAsDate();
        }
        return DateTimeUtils.NO_TIME;
    }
    
    /**
     * Get the last balise of the checked balises of the previous epreuves
     */
    public Date getLastValidatedBaliseDateOfPreviousEpreuves(int[] baliseCodes) {
        // Returns the time of the partiel just before the first one in baliseCodes. If that first
        // one is at index 0, its own time is returned.
        for (int i = 0; i < _partiels.size(); i++) {
            Partiel partiel = _partiels.get(i);
            if (_contains(baliseCodes, partiel.getCode())) {
                if (i > 0) {
                    // The team has validated at least one balise
                    // that is not a balise of this epreuve
                    return _partiels.get(i - 1).getTimeAsDate();
                } else {
                    // The first validated balise is a balise of this epreuve
                    return _partiels.get(i).getTimeAsDate();
                }
            }
        }
        // The team has validated no balise of this epreuve
        return DateTimeUtils.NO_TIME;
    }
    
    /**
     * Get the first balise of the checked balises of the next epreuves
     * Starting the loop from the end of the partielVector
     */
    public Date getFirstValidatedBaliseDateOfNextEpreuves(int[] baliseCodes) {
        // Mirror of the method above. Returns the time of the partiel just after the last one in
        // baliseCodes, or that partiel's own time when it ends the list.
        for (int i = _partiels.size() - 1; i >= 0; i--) {
            Partiel partiel = _partiels.get(i);
            if (_contains(baliseCodes, partiel.getCode())) {
                if (i < _partiels.size() - 1) {
                    // The team has validated at least one balise
                    // that is not a balise of this epreuve
                    return _partiels.get(i + 1).getTimeAsDate();
                } else {
                    // The last validated balise is a balise of this epreuve
                    return _partiels.get(i).getTimeAsDate();
                }
            }
        }
        // The team has validated no balise of this epreuve
        return DateTimeUtils.NO_TIME;
    }
    
    /**
     * Get the first balise of the checked balises of the epreuve
     */
    public Date getTimeFirstValidatedBalise(int[] baliseCodes) {
        // Only times below Integer.MAX_VALUE ms (about 24.8 days after the epoch) can be picked.
        // When none is, NO_TIME is returned.
        long time = Integer.MAX_VALUE;
        for (Partiel partiel : _partiels)
            if (_contains(baliseCodes, partiel.getCode())) {
                long partielTime = partiel.getTimeAsDate().getTime();
                if (time > partielTime)
                    time = partiel.getTimeAsDate().getTime();
            }
        
        if (time == Integer.MAX_VALUE)
            return DateTimeUtils.NO_TIME;
        return new Date(time);
    }
    
    /**
     * Get the last balise of the checked balises of the epreuve
     */
    public Date getTimeLastValidatedBalise(int[] baliseCodes) {
        // The -1 sentinel means that times before the epoch are never picked.
        long time = -1;
        for (Partiel partiel : _partiels)
            if (_contains(baliseCodes, partiel.getCode())) {
                long partielTime = partiel.getTimeAsDate().getTime();
                if (time < partielTime)
                    time = partiel.getTimeAsDate().getTime();
            }
        
        if (time < 0)
            return DateTimeUtils.NO_TIME;
        return new Date(time);
    }
    
    /**
     * Returns the time of the first last balise checked after the first balise
     *
     * @return The time of the last balise, {@link DateTimeUtils#NO_TIME}
     * if it is not found after the first balise in the partielVector
     */
    @VisibleForTesting
    public Date getPartielTimeOfLastCodeAfterFirstCode(int firstCode, int lastCode) {
        boolean isFirstCodePassed = false;
        for (Partiel partiel : _partiels) {
            // This is tested before the flag is set, so a partiel whose code is both firstCode and
            // lastCode cannot match itself. Later repeats of firstCode change nothing.
            if (isFirstCodePassed && lastCode == partiel.getCode()) {
                return partiel.getTimeAsDate();
            }
            if (firstCode == partiel.getCode()) {
                isFirstCodePassed = true;
            }
        }
        return DateTimeUtils.NO_TIME;
    }

    /**
     * Add a new partial to vector partiels, insert at the good index
     * (depending on time)
     *
     * @param partiel Partial to be added
     * @return Index where the partial is added
     */
    public int addPartiel(Partiel partiel) {
        // Inserts before the first partiel with a strictly later time, so equal times go after
        // existing ones. For example, times 10, 20, 20, 30 and a new 20 give index 3. An empty
        // list gives index 0.
        int insertionIndex = 0;
        for (int i = 0; i < _partiels.size(); i++) {
            if (partiel.getTimeAsDate().before(_partiels.get(i).getTimeAsDate())) {
                insertionIndex = i;
                break;
            }
            insertionIndex = i + 1;
        }
        _partiels.add(insertionIndex, partiel);
        return insertionIndex;
    }

    /**
     * Move a partial of vector partiels, insert at the good index
     * (depending on time)
     *
     * @param partiel Partial to be moved
     * @return Index where the partial is added
     */
    public int movePartiel(Partiel partiel) {
        // Removing first stops the partiel from being compared with itself or kept twice, so a
        // partiel with a changed time lands at its new place.
        _partiels.remove(partiel);
        return addPartiel(partiel);
    }

    /**
     * @return List of the partiels time in milliseconds
     */
    List<Long> getTimesInMilliseconds() {
        // Follows list order, which is time order while partiels are added through addPartiel.
        List<Long> temps = new ArrayList<>();
        for (Partiel partiel : _partiels) temps.add(partiel.getTimeAsDate().getTime());
        return temps;
    }

    List<Integer> getCodes() {
        List<Integer> codes = new ArrayList<>();
        for (Partiel partiel : _partiels)
            codes.add(partiel.getCode());
        return codes;
    }
    
    /**
     * Check if an int is in an int array
     *
     * @param array Array of ints
     * @param value Int to check
     * @return True if the int is in the array, false else
     */
    private boolean _contains(int[] array, int value) {
        for (int arrayValue : array)
            if (arrayValue == value) return true;
        return false;
    }
}
