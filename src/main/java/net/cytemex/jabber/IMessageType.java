package net.cytemex.jabber;

/**
 * IMessageType is an interface for classes the represent types of
 * messages.
 */
public interface IMessageType {}
