/*
 * Queues two snapshot jobs and waits until both files appear. The timeout fails the test if the
 * last job only runs once a further job is queued.
 */
package ch.evtatix.utils;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class WorkerQueueTest {

	@Test(timeout = 10000)
	public void lastJobsRunWithoutFurtherJobs() throws Exception {
		File first = new File("frames/snapshot0900.png");
		File second = new File("frames/snapshot0901.png");
		// Deleting stale files first means the existence checks see only files written by this
		// run.
		first.delete();
		second.delete();

		WorkerQueue queue = new WorkerQueue();
		int[] frame = new int[4 * 3];
		// Both 2 by 2 regions, at (0,0) and (1,1), fit inside the 4 by 3 frame.
		queue.saveSnapShot(frame, 0, 0, 2, 2, 4, 3, 900);
		queue.saveSnapShot(frame, 1, 1, 2, 2, 4, 3, 901);

		while (!first.exists() || !second.exists()) {
			Thread.sleep(50);
		}
		queue.close();
		assertTrue(second.length() > 0);
	}
}
