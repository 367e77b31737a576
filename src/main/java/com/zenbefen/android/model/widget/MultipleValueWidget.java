package com.zenbefen.android.model.widget;

/**
 * Widget whose state is rebuilt from a list of values (sync mode 'm' delivers them one by one).
 */
public interface MultipleValueWidget {

    void setValues(String... values);
}
