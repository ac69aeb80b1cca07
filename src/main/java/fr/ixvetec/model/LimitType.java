/*
 * Three kinds of limit, each printing through toString as the localized label under its resource
 * key.
 */
package fr.ixvetec.model;

import fr.ixvetec.L10n;

public enum LimitType {
  SANSLIMITE("limit_type_none"),
  AVECLIMITETEMPS("limit_type_duration"),
  AVECLIMITEHORAIRE("limit_type_time");

  private final String _resourceKey;

  LimitType(final String value) {
    _resourceKey = value;
  }

  @Override
  public String toString() {
    return L10n.getString(_resourceKey);
  }
}
