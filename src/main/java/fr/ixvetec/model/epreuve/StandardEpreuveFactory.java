/*
 * Builds StandardEpreuve instances for callers of the EpreuveFactory type;
 * StandardEpreuve.getFactory returns a new one on each call.
 */
package fr.ixvetec.model.epreuve;

import fr.ixvetec.model.balise.Balise;

public final class StandardEpreuveFactory extends EpreuveFactory
{
  @Override
  public Epreuve createEpreuve(Balise raidBaliseModel)
  {
    // The model is handed to the constructor unchanged, and a null model is not checked.
    return new StandardEpreuve(raidBaliseModel);
  }

  @Override
  public Epreuve createBackEpreuve(Epreuve epreuve)
  {
    return createEpreuve(epreuve);
  }
}
