/*
 * Runs background jobs one group at a time on a single consumer thread started by the constructor.
 * Each public method wraps a job in a PThread, a Thread that carries a parallel flag, and adds it
 * to a fair queue bounded at 1000; add throws IllegalStateException when the queue is full. The
 * consumer takes up to three queued jobs, starts them together when every one is parallel and
 * otherwise runs them one after another. It joins them all before the next group, so groups finish
 * in queue order. The snapshot, manipulation and PDF jobs share files under ./frames named by
 * serial number.
 */
package ch.evtatix.utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.ArrayBlockingQueue;

import javax.imageio.ImageIO;

public class WorkerQueue {
	private volatile boolean running = true;
	private ArrayBlockingQueue<PThread> q = new ArrayBlockingQueue<PThread>(
			1000, true);

	private class PThread extends Thread {
		private boolean parallelThread;

		private PThread(Runnable r, boolean parallel) {
			super(r);
			this.parallelThread = parallel;
		}
	}

	public WorkerQueue() {
		new Thread(new Consumer()).start();
	}

	public void close() {
		// The consumer only checks the flag between groups; an empty job wakes it from take() on
		// an empty queue.
		running = false;
		// offer is used rather than add, so a full queue does not throw here; the wake-up job is
		// then simply not queued.
		q.offer(new PThread(new Runnable() {
			public void run() {
			}
		}, true));
	}

	public void saveSnapShot(int rgbBuffer[], int selectedX, int selectedY,
			int selectedWidth, int selectedHeight, int width, int height,
			int serialNr) {
		q.add(new PThread(new SnapshotWorker(rgbBuffer, selectedX, selectedY,
				selectedWidth, selectedHeight, width, height, serialNr), true));
	}

	public void bildManipulationSnapshots(int serNr) {
		q.add(new PThread(new SnapShotManipulatorWorker(serNr), true));
	}

	public void addAFrame2PDF(Frames2PDFHelper helper, int serNr) {
		// PDF jobs are not parallel, so any group holding one runs strictly in order, keeping
		// frame and close calls in the order they were queued.
		q.add(new PThread(new Frame2PDFWorker(helper, serNr, false), false));
	}

	public void closeFrame2PDF(Frames2PDFHelper helper) {
		q.add(new PThread(new Frame2PDFWorker(helper, 0, true), false));
	}

	public void doCallback(QueueListener lstnr, Object[] params) {
		// The callback runs on its own job thread after every earlier group has been joined, but
		// it may overlap parallel jobs queued just before it in the same group.
		q.add(new PThread(new DoCallbackWorker(lstnr, params), true));
	}

	private class SnapshotWorker implements Runnable {
		private int rgbBuffer[];
		private int serialNr;
		private int selectedX, selectedY, selectedWidth, selectedHeight;
		private int height, width;

		private SnapshotWorker(int rgbBuffer[], int selectedX, int selectedY,
				int selectedWidth, int selectedHeight, int width, int height,
				int serialNr) {
			// The array is kept by reference and read only when the job runs, so the caller must
			// not reuse it until then.
			this.rgbBuffer = rgbBuffer;
			this.serialNr = serialNr;
			this.selectedX = selectedX;
			this.selectedY = selectedY;
			this.selectedWidth = selectedWidth;
			this.selectedHeight = selectedHeight;
			this.height = height;
			this.width = width;
		}

		public void run() {
			File directory = new File("./frames");
			if (!directory.exists()) {
				directory.mkdir();
			}

			BufferedImage image = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_ARGB);
			// rgbBuffer is read row by row with stride width and must hold at least width × height
			// pixels.
			image.setRGB(0, 0, width, height, rgbBuffer, 0, width);

			BufferedImage subimg = image.getSubimage(selectedX, selectedY,
					selectedWidth, selectedHeight);
			try {
				String s = new DecimalFormat("0000").format(serialNr);
				File file = new File("./frames/snapshot" + s + ".png");
				ImageIO.write(subimg, "png", file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public interface QueueListener {
		void callback(Object[] params);
	}

	private class DoCallbackWorker implements Runnable {
		private Object[] p;
		private QueueListener l;

		public DoCallbackWorker(QueueListener lstnr, Object[] param) {
			p = param;
			l = lstnr;
		}

		@Override
		public void run() {
			l.callback(p);
		}
	}

	private class SnapShotManipulatorWorker implements Runnable {
		/**
		 * The shared settings are read when the job runs, not when it is queued.
		 */
		private BildmanipulationHelper helper = BildmanipulationHelper
				.getInstance();
		private int serialNr;

		private SnapShotManipulatorWorker(int sn) {
			this.serialNr = sn;
		}

		@Override
		public void run() {
			String s = new DecimalFormat("0000").format(serialNr);
			File file = new File("./frames/snapshot" + s + ".png");
			if (file.exists()) {
				try {
					BufferedImage img = ImageIO.read(file);
					helper.manipulation(img);
					ImageIO.write(img, "png", file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private class Frame2PDFWorker implements Runnable {
		private Frames2PDFHelper helper;
		private int serialNr;
		private boolean closePDF;

		private Frame2PDFWorker(Frames2PDFHelper pdf, int sn, boolean closePDF) {
			this.helper = pdf;
			this.serialNr = sn;
			this.closePDF = closePDF;
		}

		@Override
		public void run() {
			if (closePDF) {
				helper.close();
			} else {
				helper.addAPicture(serialNr);
			}
		}

	}

	// Takes up to three tasks at once; they run in parallel only if all of them allow it.
	private class Consumer implements Runnable {

		/**
		 * An exception thrown inside a job ends only that job's thread, so join returns and the
		 * consumer continues.
		 */
		public void run() {
			PThread[] threadgroup = new PThread[3];

			while (running) {
				int threadGrpSiz;

				try {
					// An empty queue gives a group size of 1, so take() waits for the next job only.
					threadGrpSiz = Math.min(Math.max(q.size(), 1), 3);

					for (int i = 0; i < threadGrpSiz; i++) {
						// The consumer is the only taker, so the q.size() jobs counted above are
						// still there and these takes do not block except in the empty-queue case.
						threadgroup[i] = q.take();
					}
					boolean canExeSameTime = true;
					for (int i = 0; i < threadGrpSiz; i++) {
						canExeSameTime = canExeSameTime
								& threadgroup[i].parallelThread;

					}
					if (canExeSameTime) {
						for (int i = 0; i < threadGrpSiz; i++) {
							threadgroup[i].start();
						}

						for (int i = 0; i < threadGrpSiz; i++) {
							threadgroup[i].join();
						}
					} else {
						for (int i = 0; i < threadGrpSiz; i++) {
							threadgroup[i].start();
							threadgroup[i].join();
						}
					}
				} catch (InterruptedException ie) {
				}
			}
		}
	}

}
