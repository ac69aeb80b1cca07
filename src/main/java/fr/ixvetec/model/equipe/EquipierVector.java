/*
 * Keeps team members in a list in insertion order and finds, removes or tabulates them by exact
 * last and first name. Adding does not check for duplicates, so lookup and removal act on the
 * first match only, and the getter hands out the live list itself.
 */
package fr.ixvetec.model.equipe;

import java.util.ArrayList;
import java.util.List;

public final class EquipierVector
{
    private final List<Equipier> _equipierVector;

    public EquipierVector()
    {
        _equipierVector = new ArrayList<>();
    }

    public void addEquipier(Equipier equipier)
    {
        _equipierVector.add(equipier);
    }

    public List<Equipier> getEquipierVector()
    {
        return _equipierVector;
    }

    public int getSize()
    {
        return _equipierVector.size();
    }

    public Object[][] getData()
    {
        // One row per member, column 0 the last name and column 1 the first name, in list order;
        // an empty list gives a zero-row array.
        Object[][] equipierData = new Object[_equipierVector.size()][2];
        for(int i=0; i<_equipierVector.size();i++)
        {
            equipierData[i][0] = _equipierVector.get(i).getLastname();
            equipierData[i][1] = _equipierVector.get(i).getFirstname();
        }
        return equipierData;
    }

    public Equipier getEquipier(String lastname, String firstname)
    {
        for (Equipier equipier : _equipierVector)
        {
            if (equipier.getLastname().equals(lastname) && equipier.getFirstname().equals(firstname))
                return equipier;
        }
        return null;
    }

    public void removeEquipier(String lastname, String firstname)
    {

        for ( int i=0 ;i<_equipierVector.size();i++)
        {
            if (_equipierVector.get(i).getLastname().equals(lastname) && _equipierVector.get(i).getFirstname().equals(firstname))
            {
                _equipierVector.remove(i);
                // Only the first member with that name is removed; a name not in the list changes
                // nothing.
                break;
            }
        }
    }
}
