package net.cytemex.jabber;

/**
 * Presence type whose string form is the state name "unavailable".
 */
public class Unavailable implements IPresence
{
	/**
	 * Constructor
	 */
	public Unavailable() {}
			
    /**
     * Return the type
     */
    public String toString()
    {
   		return "unavailable";
    }
}
