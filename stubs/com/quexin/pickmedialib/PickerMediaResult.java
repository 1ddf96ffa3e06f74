/*
 * Stand-in for the media-picker library's result (com.quexin.pickmedialib).
 */
package com.quexin.pickmedialib;

import java.util.ArrayList;

public class PickerMediaResult {
    private final int requestCode;
    private final boolean picked;
    private final ArrayList<MediaModel> resultData;

    public PickerMediaResult(int requestCode, boolean picked, ArrayList<MediaModel> resultData) {
        this.requestCode = requestCode;
        this.picked = picked;
        this.resultData = resultData;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isPicked() {
        return picked;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }
}
