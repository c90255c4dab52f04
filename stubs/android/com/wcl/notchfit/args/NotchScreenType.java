// Stand-in for the notchfit library (outside code, not served): how the activity uses the notch.
package com.wcl.notchfit.args;

public enum NotchScreenType {
    TRANSLUCENT, FULL_SCREEN, CUSTOM
}
