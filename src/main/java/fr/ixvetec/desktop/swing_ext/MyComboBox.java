/*
 * Combo box that displays a snapshot copy of the model given to it, with a placeholder item at
 * index 0, while getModel returns the caller's own model untouched. The index and value getters
 * skip the placeholder. build is the only way to create one, and it supplies the ParcoursVariante
 * placeholder that the name check in _addUnselectableItemAsFirstItem casts to.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.model.parcours.ParcoursVariante;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class MyComboBox<E> extends JComboBox<E> {

    private final transient E _unselectableItem;
    private transient ComboBoxModel<E> _model;

    private MyComboBox(E unselectableItem) {
        super();
        _unselectableItem = unselectableItem;
    }

    public static MyComboBox<ParcoursVariante> build(String label) {
        return new MyComboBox<>(new ParcoursVariante(label));
    }

    public int getSelectedItemIndex() {
        // Shifted by one for the placeholder: the row after it gives 0, the placeholder gives -1,
        // and no selection gives -2.
        return super.getSelectedIndex() - 1;
    }

    public void setSelectedItemIndex(int index) {
        // Unlike getSelectedItemIndex, the index is not shifted: 0 selects the placeholder, which
        // the raid panel's callers rely on.
        if (index < 0 || this.getModel().getSize() > 0) {
            super.setSelectedIndex(index);
        }
    }

    @SuppressWarnings("unchecked")
    public E getSelectedItemValue() {
        if (super.getSelectedIndex() == 0) return null;
        return (E) super.getSelectedItem();
    }

    @Override
    public ComboBoxModel<E> getModel() {
        return _model;
    }


    @Override
    public void setModel(ComboBoxModel<E> aModel) {
        _model = aModel;
        _setModelCopy(aModel);
        _addUnselectableItemAsFirstItem();
    }

    public void setSelectedValue(E value) {
        super.setSelectedItem(value);
    }

    private void _addUnselectableItemAsFirstItem() {
        var firstItem = (ParcoursVariante) super.getItemAt(0);
        var unselectableItem = (ParcoursVariante) _unselectableItem;
        // An empty list gives a null first item and gets no placeholder, and a first item whose
        // name already matches is not doubled.
        if (firstItem != null && !unselectableItem.getName().equals(firstItem.getName())) {
            super.insertItemAt(_unselectableItem, 0);
        }
    }

    private void _setModelCopy(ComboBoxModel<E> aModel) {
        super.setModel(new DefaultComboBoxModel<>());
        for (int i = 0; i < aModel.getSize(); i++) {
            super.addItem(aModel.getElementAt(i));
        }
    }
}
