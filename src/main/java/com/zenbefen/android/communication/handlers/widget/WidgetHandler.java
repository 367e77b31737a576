/*
 * Empty subclass of WidgetHelper, used as the common base of the bare widget handlers.
 */
package com.zenbefen.android.communication.handlers.widget;

import com.zenbefen.android.communication.handlers.WidgetHelper;

public class WidgetHandler extends WidgetHelper {

}
