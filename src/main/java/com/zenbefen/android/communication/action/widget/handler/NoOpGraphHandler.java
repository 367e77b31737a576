/*
 * Adds no members, so all behaviour comes from GraphBaseHandler.
 */
package com.zenbefen.android.communication.action.widget.handler;

public final class NoOpGraphHandler extends GraphBaseHandler {
}
