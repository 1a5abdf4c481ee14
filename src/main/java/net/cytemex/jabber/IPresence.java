package net.cytemex.jabber;

/**
 * Representation of presence types.
 */
public interface IPresence {}
