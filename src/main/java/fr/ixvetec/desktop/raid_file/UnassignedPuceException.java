/*
 * Checked exception carrying a puce id as its message.
 */
package fr.ixvetec.desktop.raid_file;

class UnassignedPuceException extends Exception
{
	public UnassignedPuceException(String puceId)
	{
		super(puceId);
	}
}
