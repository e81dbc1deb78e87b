// Stand-in for the Polaris host's plug-in API: the host could not give what the plug-in asked of its store.
package com.cydavik.polaris.plugins.pdu.api;

public class PluginApiPersistenceException extends Exception {
	public PluginApiPersistenceException(String message) {
		super(message);
	}

	public PluginApiPersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
