package com.renvato.liga1.refresh;

import java.util.HashSet;

/**
 * Tracks the refresh requests in progress, so that polling does not stack them.
 */
public class RefreshManager {
    private static RefreshManager instance;
    private final HashSet<Integer> running = new HashSet<>();

    public static synchronized RefreshManager getInstance() {
        if (instance == null) {
            instance = new RefreshManager();
        }

        return instance;
    }

    /**
     * Returns false when the request is already in progress.
     */
    public synchronized boolean start(int request) {
        return running.add(request);
    }

    public synchronized void finish(int request) {
        running.remove(request);
    }

    public synchronized void reset() {
        running.clear();
    }
}
