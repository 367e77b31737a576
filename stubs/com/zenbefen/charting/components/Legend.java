// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.components;

/** The legend; the stand-in never draws it. */
public class Legend extends ComponentBase {
}
