package net.cytemex.jabber;

import java.util.Enumeration;

/**
 * RegistrationInfo is a class that contains the minimum fields required
 * to register on a server, a list of which can be obtained from the register
 * class.
 */
public class RegistrationInfo {
	/** Create registration info from instructions and required field names */
	public RegistrationInfo(String info, Enumeration e)
	{
		_instructions = info;
		// The enumeration is stored as given. An Enumeration can be walked once, so later calls to
		// getRequiredFields return the same, possibly exhausted, one.
		_requiredFields = e;
	}
	
	/** Getter */
	public String getInstructions() {return _instructions;}
	
	/** Getter */
	public Enumeration getRequiredFields() {return _requiredFields;}
	
	//-----------------------------------------------------------------------
	// Private members and methods
	//-----------------------------------------------------------------------
	private String _instructions = null;
	private Enumeration _requiredFields = null;
}
