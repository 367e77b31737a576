// Stand-in for the Play Services vision Tracker (the vision library is not served): follows one detected item; does nothing by default.
package com.google.android.gms.vision;

public class Tracker<T> {
}
