/*
 * Error report listener receiving an info id and a description string.
 */
package com.quanefen.combine.callback;

public interface IReportErrorInfoCallback {
    public void onError(String infoId, String description);
}
