/*
 * Buffers values for a single background thread that passes each one, in arrival order, to the
 * listener; enqueue starts that thread on demand, and the thread ends itself after an idle wait.
 */
package com.cm.base.infoc.base;

import com.cm.base.infoc.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public final class MessageQueue<E> {
	final Queue<E> queue = new LinkedList<>();
	final Listener<E> listener;  // 最多允许一个listener
	/**
	 * The consumer thread's idle wait before it exits: 17 * 1000 = 17000 ms.
	 */
	int timeoutMillis = 17 * 1000;
	/**
	 * Only the first consumer thread sleeps 3000 ms before draining.
	 */
	boolean firstRun = true;
	Thread consumer = null;

	static final class Config<E> {
		Listener<E> listener = null;
	}

	MessageQueue(Config<E> config) {
		listener = config.listener;
	}

	public final void enqueue(E val) {
		if (val == null) { return; }

		synchronized (queue) {
			queue.offer(val);
			if (consumer == null) {
				consumer = new Thread() {
					@Override
					public final void run() {
						Log.info("创建消费队列线程");
						if (firstRun) {
							firstRun = false;
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						while (true) {
							E e = null;
							synchronized (queue) {
								if (queue.isEmpty()) {
									try {
										queue.wait(timeoutMillis);
										if (queue.isEmpty()) {
											// Cleared under the queue lock, so a later enqueue
											// sees null and starts a new thread.
											consumer = null;
											return;
										}
									} catch (InterruptedException e1) {
										consumer = null;
										return;
									}
								}
								e = queue.poll();
							}
							if (listener != null) {
								listener.onDone(e);
							}
						}
					}
				};
				consumer.start();
			}
			// Wakes the consumer if it is blocked waiting on an empty queue.
			queue.notify();
		}
	}


	public interface Listener<E> {
		void onDone(E e);
	}

}
