/*
 * Queues CommandTasks and runs at most maxRequests of them at once on a thread pool, keeping the
 * rest in FIFO order. enqueue starts a task at once if a slot is free and otherwise parks it. Each
 * task must call finished when done, which frees its slot and starts the next waiting task. All
 * queue access is synchronized on the dispatcher.
 */
package com.actions.ihome;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IHomeCommandDispatcher{

    //ihome command 队列
    private final Deque<CommandTask> waitingCalls = new ArrayDeque<>();
    //正在运行的队列
    private final Deque<CommandTask> runningCalls = new ArrayDeque<>();
    /**
     * With 1, commands run strictly one after another in arrival order.
     */
    private int maxRequests = 1;
    private ExecutorService executor;

    public synchronized ExecutorService executorService() {
        if (executor == null) {
            // No core threads and a SynchronousQueue: each execute reuses an idle thread or starts
            // a new one, and idle threads exit after 60 seconds.
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>() );
        }
        return executor;
    }

    synchronized void enqueue(CommandTask call) {
        Log.d("IHomeCommandDispatcher", "enqueue() called with: call = [" + call + "]");
        if (runningCalls.size() < maxRequests) {
            runningCalls.add(call);
            executorService().execute(call);
        } else {
            waitingCalls.add(call);
        }
    }

    synchronized void finished(CommandTask call) {
        if (!runningCalls.remove(call)) throw new AssertionError("AsyncCall wasn't running!");
        promoteCalls();
    }

    private void promoteCalls() {
        if (runningCalls.size() >= maxRequests) return; // Already running max capacity.
        if (waitingCalls.isEmpty()) return; // No ready calls to promote.

        for (Iterator<CommandTask> i = waitingCalls.iterator(); i.hasNext(); ) {
            CommandTask call = i.next();
            i.remove();
            //添加到运行中队列
            runningCalls.add(call);
            executorService().execute(call);
            if (runningCalls.size() >= maxRequests) return; // Reached max capacity.
        }
    }

}
