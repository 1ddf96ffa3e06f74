/*
 * Stand-in for the media-picker library's request (com.quexin.pickmedialib): what to pick, how
 * many, and the request code that comes back with the result.
 */
package com.quexin.pickmedialib;

public class PickerMediaParameter {
    boolean audio;
    int min = 1;
    int max = 1;
    int requestCode;

    public PickerMediaParameter audio() {
        audio = true;
        return this;
    }

    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }
}
