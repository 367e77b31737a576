/*
 * Lets a container widget answer membership and expose its child widgets by position or as lists.
 */
package com.zenbefen.android.model.widget;

import java.util.List;

public interface ParentWidget {

    boolean contains(Widget widget);

    Widget getWidget(int pos);

    List<Widget> getWidgets();

    List<Widget> getAllWidgets();

}
