// Stand-in for flexbox's FlexWrap values (the served flexbox needs androidx).
package com.google.android.flexbox;

public interface FlexWrap {
    int NOWRAP = 0;
    int WRAP = 1;
    int WRAP_REVERSE = 2;
}
