package com.music.hero;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExecutorHolder {
    /**
     * Two threads at most, shared by every caller of getExecutor. Extra tasks queue without bound.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, new NamedThreadFactory("GAC_Executor"));

    public static ExecutorService getExecutor() {
        return executor;
    }
}
