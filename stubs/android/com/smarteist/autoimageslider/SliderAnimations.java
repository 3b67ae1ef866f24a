package com.smarteist.autoimageslider;

/** Stand-in for the image slider library (not served here): the page change animations. */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
