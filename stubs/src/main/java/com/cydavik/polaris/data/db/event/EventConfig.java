// Stand-in for the Polaris host's plug-in API: the configuration of a kind of event; the plug-in only passes it through.
package com.cydavik.polaris.data.db.event;

public class EventConfig {
}
