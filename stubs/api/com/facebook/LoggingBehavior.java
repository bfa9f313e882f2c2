// Stand-in for the Facebook SDK (a plain local stand-in for its services):
// what the stand-ins may log.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS, GRAPH_API_DEBUG_INFO, GRAPH_API_DEBUG_WARNING
}
