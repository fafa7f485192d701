// Stand-in for the DiscreteScrollView library's orientation (see DiscreteScrollView.java); the
// code uses the horizontal one only.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL
}
