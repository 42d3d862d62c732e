// Stand-in for com.smarteist.autoimageslider.SliderAnimations (smarteist auto image slider):
// page transition names; the stand-in pages with the plain ViewPager slide.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
