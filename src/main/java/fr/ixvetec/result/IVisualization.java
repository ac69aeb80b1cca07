/*
 * Memberless marker type shared by the three visualization level enums.
 */
package fr.ixvetec.result;

public interface IVisualization
{

}
