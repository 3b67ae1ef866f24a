package com.smarteist.autoimageslider.IndicatorView.animation.type;

/** Stand-in for the image slider library (not served here): the page indicator animations. */
public enum IndicatorAnimationType {
    WORM
}
