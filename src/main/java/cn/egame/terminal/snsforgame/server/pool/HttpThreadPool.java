/*
 * Runs Runnables on two worker threads that share one FIFO queue, reached through a singleton that
 * getInstance replaces once it is closed. execute appends a task and wakes waiting threads. Each
 * worker loops on getTask, which blocks while the queue is empty and returns null once the pool is
 * closed and empty, ending that worker. waitFinish marks the pool closed but lets workers drain
 * the queue before joining them; cancelTask clears the queue and interrupts them instead. After
 * either, execute on the old pool throws IllegalStateException.
 */
package cn.egame.terminal.snsforgame.server.pool;

import cn.egame.terminal.snsforgame.utils.Trace;

import java.util.ArrayList;
import java.util.LinkedList;

public final class HttpThreadPool extends ThreadGroup {

	private static final String THREAD_POOL_ID = "HttpPool"; // 线程池的默认id
	private static final int THREAD_COUNT = 2; // 默认的工作线程的个数

	private boolean isClosed = false; // 线程池是否已被关闭，默认false
	private LinkedList<Runnable> workQueue; // 工作队列
	private static HttpThreadPool mDownQueue = new HttpThreadPool(THREAD_COUNT); // 线程池的单例实例
	private ArrayList<WorkThread> workThreadList; // 管理工作线程的队列
	private static final String TAG = "HttpThreadPool";

	private HttpThreadPool(int poolCount) { // 有参的构造器

		super(THREAD_POOL_ID);
		// Marks the thread group, not its threads, as daemon, so the group is destroyed once its
		// last worker ends.
		setDaemon(true);
		workQueue = new LinkedList<Runnable>();
		workThreadList = new ArrayList<WorkThread>();
		for (int i = 0; i < poolCount; i++) {
			WorkThread workThread = new WorkThread(i);
			workThreadList.add(workThread);
			workThread.start();
		}
		Trace.d(TAG, "HttpThreadPool is working!");
	}

	// 获得线程Pool的实例
	public static HttpThreadPool getInstance() {
		if (mDownQueue == null || mDownQueue.isClosed)
			mDownQueue = new HttpThreadPool(THREAD_COUNT);
		return mDownQueue;
	}

	public synchronized void execute(Runnable task) {
		if (isClosed) {
			throw new IllegalStateException();
		}
		if (task != null) {
			workQueue.add(task);
			notifyAll();
		}
	}

	private class WorkThread extends Thread {

		private int id;
		private Runnable task = null;

		public WorkThread(int id) {
			// Creating the thread inside this group is what lets activeCount, enumerate and
			// interrupt in this class reach the workers.
			super(HttpThreadPool.this, TAG + id);
			this.id = id;
			Trace.d(TAG, "---creat WorkThread id=" + id);
		}

		public void run() {
			while (!isInterrupted()) {
				try {
					task = getTask(id);
				} catch (InterruptedException e) {
					Trace.d(TAG, e.getLocalizedMessage());
				}
				if (task == null) {
					break;
				}
				try {
					task.run();
				} catch (Throwable t) {
					Trace.d(TAG, t.getLocalizedMessage());
				}
				task = null;
			}
		}
	}

	private synchronized Runnable getTask(int threadid)
			throws InterruptedException {

		// A loop rather than an if, because notifyAll wakes every worker and another one may take
		// the only task first.
		while (workQueue.size() == 0) {
			if (isClosed) {
				return null;
			}
			wait();
		}
		return workQueue.removeFirst();
	}

	/**
	 * 关闭线程池，在关闭前，执行属于该线程池的所有任务
	 */
	public void closePool() {
		synchronized (this) {
			if (isClosed) {
				return;
			}
		}
		// 等待工作线程结束时不能持有锁，否则工作线程无法取任务
		waitFinish();
		synchronized (this) {
			isClosed = true;
			workQueue.clear();
			interrupt();
		}
	}

	/**
	 * 停止所有线程，无论是否执行完毕；线程池随之关闭，getInstance 另建新池
	 */
	public synchronized void cancelTask() {
		isClosed = true;
		workQueue.clear();
		interrupt();
	}

	/**
	 * Setting isClosed before joining makes each worker leave once the queue is empty instead of
	 * waiting forever, while tasks already queued still run.
	 */
	public void waitFinish() {
		synchronized (this) {
			isClosed = true;
			notifyAll();
		}

		Thread[] threads = new Thread[this.activeCount()];
		int count = this.enumerate(threads);
		for (int i = 0; i < count; i++) {
			try {
				threads[i].join();
			} catch (InterruptedException ex) {
				Trace.d(TAG, ex.getLocalizedMessage());
			}
		}
	}
}
