// Stand-in for the foamtrace photo picker: one picture (returned at the first tap) or several.
package com.foamtrace.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
