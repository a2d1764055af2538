/*
 * Runs doInBackground once on a shared static thread pool and hands the outcome back through a
 * static Handler. That handler calls onPostExecute for a result or onCancelled for a cancellation.
 * execute moves the status from PENDING to RUNNING, runs onPreExecute on the caller's thread,
 * stores the params in the worker and submits the FutureTask, whose done() posts the message. The
 * handler gets no Looper argument when the class is initialized, so the callbacks run on the
 * looper of the thread that first loads this class.
 */
package app.selriza;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Progress, Result> {

    private static final BlockingQueue<Runnable> workQueue;
    private static final ThreadFactory threadFactory;
    private static final ThreadPoolExecutor executor;
    private static final InternalHandler internalHandler = new InternalHandler();
    /**
     * Volatile because execute and finish may write it from different threads.
     */
    private volatile AsyncTask.Status status = AsyncTask.Status.PENDING;

    /**
     * execute fills params before the future is submitted, so call sees the arguments of this
     * task's single run.
     */
    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public Result call() throws Exception {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            return doInBackground(this.params);
        }
    };

    /**
     * done() runs on the pool thread after call returns or the task is cancelled, and turns the
     * outcome into message code 1 with the result or code 3 with no data.
     */
    private final FutureTask<Result> future = new FutureTask<Result>(this.worker) {
        @Override
        protected void done() {
            Result result = null;
            try {
                result = get();
            } catch (InterruptedException e) {
                // interrupted: continue with a null result
            } catch (ExecutionException ex) {
                // A failure in doInBackground is rethrown here on the pool thread with its cause,
                // so no message is posted and neither onPostExecute nor onCancelled runs.
                throw new RuntimeException("An error occured while executing doInBackground()", ex.getCause());

            } catch (CancellationException e) {
                internalHandler.obtainMessage(3, new TaskResult(BackgroundTask.this, (Object[])null)).sendToTarget();
                return;

            } catch (Throwable th) {
                throw new RuntimeException("An error occured while executing doInBackground()", th);
            }
            internalHandler.obtainMessage(1, new TaskResult(BackgroundTask.this, new Object[]{result})).sendToTarget();
        }
    };

    public BackgroundTask() {
    }

    private void finish(Result result) {
        // If the task was cancelled after its work finished, the hook receives null. The status
        // becomes FINISHED only after the hook returns.
        this.onPostExecute(isCancelled() ? null : result);
        this.status = AsyncTask.Status.FINISHED;
    }

    public final boolean cancel(boolean flag) {
        return this.future.cancel(flag);
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        if(this.status != AsyncTask.Status.PENDING) {
            switch( this.status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                default:
                    break;
            }
        }

        // The status is set before onPreExecute, so an execute call made from inside that hook
        // also throws.
        this.status = AsyncTask.Status.RUNNING;
        this.onPreExecute();
        this.worker.params = params;
        executor.execute(this.future);
        return this;
    }

    protected abstract Result doInBackground(Params... objects);

    public final boolean isCancelled() {
        return this.future.isCancelled();
    }

    protected void onCancelled() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress... progress) {
    }

    static {
        // With 5 core threads busy, up to 10 tasks wait in this queue. Only when it is full are
        // more threads made, up to 128, and idle extras end after 10 seconds. Beyond that, the
        // pool's default policy rejects the task.
        workQueue = new LinkedBlockingQueue(10);
        threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                // Threads are numbered in creation order, e.g. AsyncTask #1, then AsyncTask #2.
                return new Thread(r, "AsyncTask #" + this.threadNumber.getAndIncrement());
            }
        };
        executor = new ThreadPoolExecutor(5, 128, 10L, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;

        private WorkerCallable() {
        }
    }

    private static class TaskResult<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static class InternalHandler extends Handler {
        private InternalHandler() {
        }

        public void handleMessage(Message msg) {
            TaskResult result = (TaskResult)msg.obj;
            // Code 1 passes data[0] to finish, code 3 ignores the data, and code 2 passes the
            // whole array to onProgressUpdate.
            switch(msg.what) {
                case 1:
                    result.task.finish(result.data[0]);
                    break;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    break;
                case 3:
                    result.task.onCancelled();
            }
        }
    }
}
