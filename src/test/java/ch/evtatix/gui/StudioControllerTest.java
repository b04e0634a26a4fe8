/*
 * Drives the real window and the controller it wires, as a user would, against libvlc playing a
 * test film. The controller is reached by reflection, and a replaced RepaintManager counts the
 * player view's repaints. Each test polls until the player or the worker queue has had its effect,
 * because neither reports completion to the test. Modal dialogs are answered by a background
 * thread. Files written to frames/ and Daumenkino.pdf in the working directory carry results from
 * one test to the next.
 */
package ch.evtatix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.evtatix.utils.Frames2PDFHelperTest;

import com.sun.jna.Native;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.RepaintManager;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import uk.co.caprica.vlcj.binding.LibVlc;
import uk.co.caprica.vlcj.binding.internal.libvlc_state_t;

/**
 * What a user does in the window, through the controller as Studio wires it, with libvlc playing
 * a short test film. Skipped where JNA or libvlc cannot load. In name order: the rendering makes
 * the snapshots that the later tests use.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StudioControllerTest {
	private static Studio studio;
	private static StudioController controller;
	private static final AtomicInteger playerRepaints = new AtomicInteger();

	@BeforeClass
	public static void openWindow() throws Exception {
		try {
			// Loading libvlc through JNA first lets Assume mark every test as skipped, not failed,
			// on machines without it.
			Native.loadLibrary("vlc", LibVlc.class);
		} catch (Throwable e) {
			Assume.assumeNoException("JNA or libvlc cannot load here", e);
		}
		EventQueue.invokeAndWait(() -> {
			studio = new Studio();
			studio.pack();
			studio.setVisible(true);
		});
		// The controller is private in Studio, and only this instance is attached to the window's
		// controls.
		Field field = Studio.class.getDeclaredField("controller");
		field.setAccessible(true);
		controller = (StudioController) field.get(studio);
		// draw calls playerView.repaint() once per frame, so this count tracks frames that arrive
		// at the view.
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (c == controller.getPlayerView()) {
					playerRepaints.incrementAndGet();
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
	}

	@Test
	public void a_openedFilmPlaysWithTheBoxInRed() throws Exception {
		File film = new File(StudioControllerTest.class.getResource("/film.ogv").toURI());
		// The answering thread must start before the click, because the click opens a modal
		// dialog.
		answer(dialog -> {
			JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
			chooser.setSelectedFile(film);
			chooser.approveSelection();
		});
		click("File Open");
		JProgressBar progress = find(studio.getContentPane(), JProgressBar.class, p -> true);
		waitFor(() -> progress.getValue() > 0);

		DirectMediaPlayerPanel view = controller.getPlayerView();
		EventQueue.invokeAndWait(() -> {
			// Pressing at (100,100) and dragging to (200,160) spans 100 by 60 panel pixels, which
			// is 50 by 30 in the player's 320 by 240 data shown on the 640 by 480 panel.
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, 0, 200, 160, 1, false));
		});
		// The counter is reset only after the drag, so more than three repaints means frames were
		// drawn with the box in place.
		playerRepaints.set(0);
		waitFor(() -> playerRepaints.get() > 3);

		BufferedImage shown = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		view.paint(shown.getGraphics());
		// The point (150,100) lies on the top edge of the dragged box.
		assertEquals(Color.RED.getRGB(), shown.getRGB(150, 100));
		Color inside = new Color(shown.getRGB(300, 300));
		assertTrue(inside.getRed() > inside.getGreen() && inside.getGreen() > inside.getBlue());
	}

	@Test
	public void b_filmstartPlaysTheEndedFilmFromTheStartMark() throws Exception {
		// This relies on the film from test a having played to its end.
		waitFor(() -> controller.getPlayer().getMediaPlayerState() == libvlc_state_t.libvlc_Ended);
		// A value of 50 makes filmstart() call setPosition(0.5f), which the 0.05 tolerance then
		// checks.
		onEdt(() -> slider("slideranfang").setValue(50));
		click("Filmstart");
		waitFor(() -> Math.abs(controller.getPlayer().getPosition() - 0.5f) < 0.05f);
	}

	@Test
	public void c_renderingSavesTheBoxOfEveryFrameBetweenTheMarks() throws Exception {
		onEdt(() -> {
			// With the marks at 40 and 70, draw saves frames from position 0.40 onward, and at
			// 0.70 it ends rendering and pauses the player.
			slider("slideranfang").setValue(40);
			slider("sliderende").setValue(70);
		});
		click("Sequenz Rendern");
		// snapshotCount changes only when rendering ends, so this waits for the end and at least
		// three frames.
		waitFor(() -> controller.getSnapshotCount() > 2);
		waitFor(() -> studio.getContentPane().getCursor().getType() == Cursor.DEFAULT_CURSOR);

		for (int n = 0; n < controller.getSnapshotCount(); n++) {
			BufferedImage snapshot = ImageIO.read(snapshot(n));
			// The 50 by 30 size is the box from test a, scaled down from the panel to the player
			// data.
			assertEquals(50, snapshot.getWidth());
			assertEquals(30, snapshot.getHeight());
		}
		assertTrue(controller.getPlayer().getPosition() >= 0.7f);
	}

	@Test
	public void d_simulationShowsTheSnapshotAndTheNextTwo() throws Exception {
		// Simulation value last-1 shows snapshots last-1, last and last+1, and no file exists for
		// last+1.
		int last = controller.getSnapshotCount() - 1;
		onEdt(() -> slider("simulation").setValue(last - 1));
		assertEquals(last - 1, controller.getSerialNr());
		assertNotNull(controller.getImageview1().getImage());
		assertNotNull(controller.getImageview2().getImage());
		assertNull(controller.getImageview3().getImage());
	}

	@Test
	public void e_demoFlipsThroughToTheLastSnapshot() throws Exception {
		// Demo calls showSnapshots for 0 up to snapshotCount-1, so its final step leaves view 2
		// and view 3 past the last file.
		onEdt(() -> slider("simulation").setValue(0));
		// Demo is a menu item, so the search starts in the first menu's popup, not in the content
		// pane.
		onEdt(() -> find(studio.getJMenuBar().getMenu(0).getPopupMenu(), AbstractButton.class,
				b -> "Demo".equals(b.getText())).doClick());
		waitFor(() -> controller.getImageview2().getImage() == null);
		assertNotNull(controller.getImageview1().getImage());
	}

	@Test
	public void f_pictureSettingsShowInTheViewsNotInTheFiles() throws Exception {
		int onDisk = ImageIO.read(snapshot(0)).getRGB(10, 10);
		onEdt(() -> {
			slider("simulation").setValue(0);
			JSlider hell = slider("hell");
			// The press runs mousePressed, which enables the helper before the value changes.
			hell.dispatchEvent(new MouseEvent(hell, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false));
			hell.setValue(30);
		});
		Color brighter = new Color(controller.getImageview1().getImage().getRGB(10, 10));
		assertEquals(Math.min(255, new Color(onDisk).getRed() + 30), brighter.getRed());

		onEdt(() -> {
			slider("hell").setValue(0);
			// Hell goes back to 0 first, so the grey check sees only the Grau setting.
			find(studio.getContentPane(), AbstractButton.class, b -> "Grau".equals(b.getText())).doClick();
		});
		Color grey = new Color(controller.getImageview1().getImage().getRGB(10, 10));
		assertEquals(grey.getRed(), grey.getBlue());
		// Manipulation applies to the view images only, so the file on disk keeps its pixel.
		assertEquals(onDisk, ImageIO.read(snapshot(0)).getRGB(10, 10));
	}

	@Test
	public void g_pdfHoldsEverySnapshotWithTheSettings() throws Exception {
		// Deleting the old PDF keeps the count from matching a file left by an earlier run.
		new File("Daumenkino.pdf").delete();
		Consumer<Container> width = dialog -> enter(dialog, "88");
		Consumer<Container> height = dialog -> enter(dialog, "66");
		// pdf() asks for the width and then the height, so the answers are given in that order.
		answer(width, height);
		click("PDF Erzeugen");
		waitFor(() -> {
			try {
				// A PDF still being written can fail to parse, which counts as not ready yet.
				return Frames2PDFHelperTest.images("Daumenkino.pdf") == controller.getSnapshotCount();
			} catch (Exception e) {
				return false;
			}
		});
		// pdf() queues bildManipulationSnapshots before adding frames, and Grau is still selected
		// from test f, so the file itself is grey now.
		Color grey = new Color(ImageIO.read(snapshot(0)).getRGB(10, 10));
		assertEquals(grey.getRed(), grey.getBlue());
	}

	private static File snapshot(int n) {
		// Zero-padded to four digits: n = 3 gives frames/snapshot0003.png.
		return new File(String.format("frames/snapshot%04d.png", n));
	}

	private static JSlider slider(String name) {
		return find(studio.getContentPane(), JSlider.class, s -> name.equals(s.getName()));
	}

	private static void click(String text) {
		AbstractButton button = find(studio.getContentPane(), AbstractButton.class, b -> text.equals(b.getText()));
		// invokeLater returns at once, so the test thread keeps going while a dialog the click
		// opens blocks the event thread.
		EventQueue.invokeLater(button::doClick);
	}

	private static void enter(Container dialog, String text) {
		find(dialog, JTextField.class, f -> true).setText(text);
		find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
	}

	/**
	 * Searches depth first in component order and returns the first match, or null if there is
	 * none.
	 */
	private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			T found = c instanceof Container ? find((Container) c, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Answers the next modal dialogs one after another, on the event thread. */
	@SafeVarargs
	private static void answer(Consumer<Container>... answers) {
		new Thread(() -> {
			for (Consumer<Container> answer : answers) {
				JDialog[] shown = new JDialog[1];
				// The array holds the dialog because the lambda below can only capture effectively
				// final locals.
				while (shown[0] == null) {
					sleep();
					for (Window w : Window.getWindows()) {
						shown[0] = w instanceof JDialog && w.isShowing() ? (JDialog) w : shown[0];
					}
				}
				EventQueue.invokeLater(() -> answer.accept(shown[0].getContentPane()));
				// Waiting for the dialog to close keeps the next answer from landing in the same
				// dialog.
				while (shown[0].isShowing()) {
					sleep();
				}
			}
		}).start();
	}

	private static void onEdt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	private static void waitFor(BooleanSupplier condition) {
		// The deadline is 300000 ms, five minutes.
		long end = System.currentTimeMillis() + 300000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// Rethrown unchecked because BooleanSupplier and Runnable callers cannot throw checked
			// exceptions.
			throw new RuntimeException(e);
		}
	}
}
