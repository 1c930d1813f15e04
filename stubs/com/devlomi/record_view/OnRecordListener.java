// Replacement for the unserved com.devlomi record-view library: what a hold-to-record gesture
// reports.
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}
