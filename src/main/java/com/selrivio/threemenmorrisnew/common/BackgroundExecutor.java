/*
 * Holds one app-wide cached thread pool that creates threads on demand and reuses idle ones.
 */
package com.selrivio.threemenmorrisnew.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor
{
    public final static ExecutorService executor = Executors.newCachedThreadPool();
}
