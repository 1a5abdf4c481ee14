package net.cytemex.jabber;

/**
 * A checked exception, so callers have to catch it or declare it.
 */
public class UserNameNotAvailableException extends Exception
{
	//*****************************************
	// Constructor
	//*****************************************

	/**
	 * Default constructor
	 */
	public UserNameNotAvailableException()
	{
	}

	/**
	 * Single parameter constructor
	 * @param message	exception message
	 */
	public UserNameNotAvailableException(String message)
	{
		// The message is passed through unchanged and may be null.
		super(message);
	}
}
