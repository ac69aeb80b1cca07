/*
 * Lists the two start modes; toString returns the L10n string for each constant's resource key.
 */
package fr.ixvetec.model;

import fr.ixvetec.L10n;

public enum StartType {
  GROUPE("start_all_together"),
  BOITIER("start_with_puce");

  private final String _resourceKey;


  StartType(final String value) {
    _resourceKey = value;
  }

  @Override
  public String toString() {
    return L10n.getString(_resourceKey);
  }
}
