/*
 * Runs one upload job against the URL in the "url" system property, with the ";"-separated
 * "reports" property as cached bodies. It then prints whether a reschedule was asked for and how
 * many report files stayed unsent.
 */
package com.cm.base.infoc.base;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

// Does the job scheduler's part; README's Run section starts it.
@RunWith(RobolectricTestRunner.class)
public class UploadJobExample {
	@Test
	public void run() throws Exception {
		CacheManager cache = CacheManager.getInstance();
		cache.init(RuntimeEnvironment.getApplication(), System.getProperty("url"));
		MyJobService service = MyJobServiceTest.runJob(System.getProperty("reports").split(";"));
		System.out.println("rescheduled: " + shadowOf(service).getIsRescheduleNeeded()
				+ ", reports left: " + cache.store.list().length);
	}
}
