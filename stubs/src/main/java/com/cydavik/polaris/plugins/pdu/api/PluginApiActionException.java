// Stand-in for the Polaris host's plug-in API: an action on a PDU failed.
package com.cydavik.polaris.plugins.pdu.api;

public class PluginApiActionException extends Exception {
	public PluginApiActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
