/*
 * A runnable that VideoSyncService posts with a delay to call processNext again and retry the
 * pending sync list.
 */
package com.obrilia.services;

class DelayedSyncRetry implements Runnable {
    final VideoSyncService service;

    DelayedSyncRetry(VideoSyncService service) {
        this.service = service;
    }

    public void run() {
        service.processNext();
    }
}
