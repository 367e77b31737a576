// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.components;

/** The legend; the stand-in never draws it. */
public class Legend extends ComponentBase {
}
