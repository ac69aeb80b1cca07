/*
 * Lists the sort orders; toString looks up each constant's resource key through L10n on every
 * call, so the label is localized.
 */
package fr.ixvetec.model;

import fr.ixvetec.L10n;

public enum SortType {
  DOSSARD("sort_by_bib"),
  NOM("sort_by_name"),
  PUCE("sort_by_puce"),
  CATEGORIE("sort_by_categorie");

  private final String _resourceKey;

  SortType(String value) {
    _resourceKey = value;
  }

  @Override
  public String toString() {
    return L10n.getString(_resourceKey);
  }
}
