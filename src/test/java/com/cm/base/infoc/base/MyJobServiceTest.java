/*
 * Robolectric tests for the upload job and for MessageQueue. runJob writes each report into the
 * shared CacheManager store as a file named by its index, starts the job and waits for the shadow
 * to mark it finished. The first test serves a local endpoint that records each body and answers
 * 200. It then checks that every report arrived and its file was deleted, and that a reschedule
 * was asked for. The second test drives a MessageQueue<String> directly.
 */
package com.cm.base.infoc.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {
	private final CacheManager cache = CacheManager.getInstance();
	/**
	 * A synchronized list, since the server's handler threads add to it.
	 */
	private final List<String> received = new Vector<>();

	// Caches the reports, starts the job as the scheduler does, waits till it ends.
	static MyJobService runJob(String... reports) throws Exception {
		for (int i = 0; i < reports.length; i++) {
			Files.write(new File(CacheManager.getInstance().store, "" + i).toPath(), reports[i].getBytes());
		}
		MyJobService service = Robolectric.setupService(MyJobService.class);
		assertTrue(service.onStartJob(null));
		// 200 tries of 50 ms give the job up to 10 seconds to finish.
		for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) {
			Thread.sleep(50);
		}
		assertTrue(shadowOf(service).getIsJobFinished());
		return service;
	}

	@Test
	public void uploadsCachedReportsAndReschedulesWithoutStore() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		cache.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort());
		MyJobService service = runJob("a=1", "b=2");
		server.stop(0);
		assertTrue(shadowOf(service).getIsRescheduleNeeded());
		// Cached files can be listed in any order, so bodies are sorted before comparing.
		received.sort(null);
		assertEquals(Arrays.asList("a=1", "b=2"), received);
		assertEquals(0, cache.store.list().length);
		assertTrue(service.onStopJob(null));
		// With no store, the job is still expected to finish and ask for a reschedule.
		cache.store = null;
		assertTrue(shadowOf(runJob()).getIsRescheduleNeeded());
	}

	@Test
	public void queueDeliversInOrderAndRestartsAfterIdle() throws Exception {
		MessageQueue.Config<String> config = new MessageQueue.Config<>();
		config.listener = received::add;
		MessageQueue<String> queue = new MessageQueue<>(config);
		// A short idle timeout lets the consumer stop within the 4-second sleep.
		queue.timeoutMillis = 100;
		queue.enqueue("a");
		// The null is expected never to reach the listener.
		queue.enqueue(null);
		queue.enqueue("b");
		Thread.sleep(4000);
		assertNull(queue.consumer);
		queue.enqueue("c");
		Thread.sleep(500);
		assertEquals(Arrays.asList("a", "b", "c"), received);
	}
}
