package fr.ixvetec.model.categorie;

import java.util.Vector;

/**
 * Implémente un tableau de catégorie.
 */
public final class CategorieVector {

	private final Vector<Categorie> _categorieVector;

	public CategorieVector() {
		_categorieVector = new Vector<>();
	}

	/**
	 * Shallow copy: the vector is new, but the Categorie instances are shared with the template.
	 */
	public CategorieVector(CategorieVector categoriesTemplate) {
		_categorieVector = new Vector<>(categoriesTemplate.getSize());
		_categorieVector.addAll(categoriesTemplate.getCategorieVector());
	}

	public Vector<Categorie> getCategorieVector() {
		return _categorieVector;
	}

	/**
	 * Renvoie la catégorie correspondant au nom court indiqué.
	 *
	 * @param shortName le nom court de la catégorie à trouver.
	 *
	 * @return la catégorie si trouvée, {@code null} sinon.
	 */
	public Categorie getCategorieFromShortName(String shortName) {
		for (Categorie category : _categorieVector) {
			// Exact, case-sensitive match, unlike existsCategorie. The first match wins.
			if (category.getShortName().equals(shortName)) {
				return category;
			}
		}
		return null;
	}

	/**
	 * Ignored without notice when either name already exists, ignoring case.
	 */
	public void addCategorie(Categorie categorie) {
		if (!existsCategorie(categorie.getLongName(), categorie.getShortName())) {
			_categorieVector.add(categorie);
		}
	}

	/**
	 * Renvoie les données du tableau pour affichage.
	 *
	 * @return Les données du tableau.
	 */
	public String[][] getData() {
		// Each row holds the long name at index 0 and the short name at index 1.
		String[][] data = new String[_categorieVector.size()][2];
		for (int i = 0; i < _categorieVector.size(); i++) {
			Categorie categorie = _categorieVector.get(i);
			data[i][0] = categorie.getLongName();
			data[i][1] = categorie.getShortName();
		}
		return data;
	}

	/**
	 * The argument is compared with short names, case-sensitively. Only the first match is
	 * removed. A null argument throws.
	 */
	public void removeCategorieWithShortName(String shortName) {
		for (int i = 0; i < _categorieVector.size(); i++) {
			if (shortName.equals(_categorieVector.get(i).getShortName())) {
				_categorieVector.remove(_categorieVector.get(i));
				return;
			}
		}
	}

	/**
	 * Indique si une catégorie existe avec le nom long ou le nom court indiqué, sans tenir compte de la casse.
	 *
	 * @param longName  le nom long.
	 * @param shortName le nom court.
	 *
	 * @return <b>true</b> si la catégorie existe, sinon <b>false</b>.
	 */
	public boolean existsCategorie(String longName, String shortName) {
		// Lower-casing uses the default locale. A match on either name is enough. Null arguments
		// throw.
		longName = longName.toLowerCase();
		shortName = shortName.toLowerCase();
		for (Categorie category : _categorieVector) {
			String categoryLongName = category.getLongName().toLowerCase();
			String categoryShortName = category.getShortName().toLowerCase();
			if (longName.equals(categoryLongName) || shortName.equals(categoryShortName)) {
				return true;
			}
		}
		return false;
	}

	public int getSize() {
		return _categorieVector.size();
	}

	public void clear() {
		_categorieVector.clear();
	}

	/**
	 * Case-sensitive, unlike existsCategorie.
	 */
	public boolean existsCategorieWithShortName(String shortName) {
		for (Categorie category : _categorieVector) {
			if (shortName.equals(category.getShortName())) {
				return true;
			}
		}
		return false;
	}
}
