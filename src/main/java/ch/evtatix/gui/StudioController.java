package ch.evtatix.gui;

import ch.evtatix.utils.BildmanipulationHelper;
import ch.evtatix.utils.Frames2PDFHelper;
import ch.evtatix.utils.WorkerQueue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.MediaPlayerFactory;
import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;

/**
 * The single listener of Studio's controls. It owns the player, the worker queue and the views,
 * tells buttons apart by their text and sliders by their name.
 */
public class StudioController implements ActionListener, ChangeListener,
		MouseListener, ItemListener, DirectMediaPlayerPanel.DrawListener {

	private Studio studio;
	private WorkerQueue queue;
	private ImagePanel imageview1, imageview2, imageview3;
	private DirectMediaPlayerPanel playerView;
	private MediaPlayerFactory factory;
	private DirectMediaPlayer player;
	private BildmanipulationHelper helper = BildmanipulationHelper.getInstance();

	/**
	 * Start and end marks are percent of the film (0..100) and are compared with the player
	 * position as value/100f, so 50 means position 0.5.
	 */
	private int filmstart = 50; // Prozent des Films
	private int filmende = 60;
	private int serialNr = 0;
	private int snapshotCount = 0;
	private int renderNr = 0;
	/**
	 * Set on the event thread and read on the render thread in draw, hence volatile.
	 */
	private volatile boolean rendering = false;
	/* Position 0..1, vom positionChanged Listener, da der Render-Callback libvlc nicht aufrufen darf */
	private volatile float position = 0;

	public StudioController(Studio studio) {
		this.studio = studio;
		queue = new WorkerQueue();
		// All three snapshot views share one size: 160x120.
		Dimension viewSize = new Dimension(160, 120);
		imageview1 = new ImagePanel(viewSize);
		imageview2 = new ImagePanel(viewSize);
		imageview3 = new ImagePanel(viewSize);

		// 640 breites Panel über 320x240 Daten, der Player liefert genau diese Grösse
		playerView = new DirectMediaPlayerPanel(new Dimension(640, 480), 320, 240, this);
		factory = new MediaPlayerFactory();
		player = factory.newDirectMediaPlayer(320, 240, playerView);
		// Keeps position current for draw, which must not query the player itself; stopped resets
		// it to 0.
		player.addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
			@Override
			public void positionChanged(MediaPlayer mediaPlayer, float newPosition) {
				position = newPosition;
			}

			@Override
			public void stopped(MediaPlayer mediaPlayer) {
				position = 0;
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("File Open")) {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(studio) == JFileChooser.APPROVE_OPTION) {
				player.playMedia(chooser.getSelectedFile().getAbsolutePath());
			}
		} else if (command.equals("Filmstart")) {
			filmstart();
		} else if (command.equals("Sequenz Rendern")) {
			// Order matters: counter reset and the hourglass come before rendering is switched on,
			// and filmstart's stop puts the position at 0 so no frame ahead of the start mark is
			// saved.
			renderNr = 0;
			queue.doCallback(studio, new Object[] { "sanduhr", true });
			rendering = true;
			filmstart();
		} else if (command.equals("Demo")) {
			// Each click starts its own timer. It shows snapshots 0 to snapshotCount-1 every 100
			// ms, reading snapshotCount on every tick, then stops itself.
			new Timer(100, new ActionListener() {
				private int n = 0;

				public void actionPerformed(ActionEvent e) {
					if (n < snapshotCount) {
						showSnapshots(n++);
					} else {
						((Timer) e.getSource()).stop();
					}
				}
			}).start();
		} else if (command.equals("PDF Erzeugen")) {
			pdf();
		}
	}

	private void filmstart() {
		// Nach dem Filmende spielt der Player erst nach einem Stop wieder. Bis der Sprung zur
		// Startmarke ankommt, liegt die Position (ab Stop 0) vor der Startmarke.
		player.stop();
		player.play();
		player.setPosition(filmstart / 100f);
	}

	/* Druckgrösse erfragen, dann alles über die Queue: Bilder bearbeiten, ins PDF, schliessen */
	private void pdf() {
		// Width and height go to the helper as the typed text; cancelling either dialog returns
		// before anything is queued.
		String x = JOptionPane.showInputDialog(studio, "Breite eines Bildes im PDF (Punkte)", "88");
		if (x == null) return;
		String y = JOptionPane.showInputDialog(studio, "Höhe eines Bildes im PDF (Punkte)", "66");
		if (y == null) return;
		Frames2PDFHelper pdfHelper = new Frames2PDFHelper(x, y);

		// All manipulation jobs are queued ahead of the first PDF job, so every frame enters the
		// PDF after the current settings were applied to it.
		queue.doCallback(studio, new Object[] { "sanduhr", true });
		for (int n = 0; n < snapshotCount; n++) {
			queue.bildManipulationSnapshots(n);
		}
		for (int n = 0; n < snapshotCount; n++) {
			queue.addAFrame2PDF(pdfHelper, n);
		}
		queue.closeFrame2PDF(pdfHelper);
		queue.doCallback(studio, new Object[] { "sanduhr", false });
	}

	/* Die Ansichten zeigen n, n+1 und n+2, so wie der Helper sie gerade bearbeitet */
	private void showSnapshots(int n) {
		ImagePanel[] views = { imageview1, imageview2, imageview3 };
		for (int i = 0; i < views.length; i++) {
			// Views beyond the last snapshot get index n+i past the end; the test expects no image
			// there.
			views[i].setImagefromFile(n + i);
			helper.manipulation(views[i].getImage());
			views[i].repaint();
		}
	}

	public void stateChanged(ChangeEvent e) {
		JSlider slider = (JSlider) e.getSource();
		String name = slider.getName();
		int value = slider.getValue();
		// Moving the start or end mark does not refresh the views; every other slider does, at
		// serialNr.
		if ("slideranfang".equals(name)) {
			filmstart = value;
		} else if ("sliderende".equals(name)) {
			filmende = value;
		} else {
			if ("simulation".equals(name)) {
				serialNr = value;
			} else if ("hell".equals(name)) {
				helper.setCurrenthell(value);
			} else if ("contrast".equals(name)) {
				helper.setCurrentContr(value);
			} else if ("trigger".equals(name)) {
				helper.setCurrentTrigg(value);
			}
			showSnapshots(serialNr);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		// Switching grey on or off also enables the manipulation.
		helper.setActiveGrey(e.getStateChange() == ItemEvent.SELECTED);
		helper.setEnable(true);
		showSnapshots(serialNr);
	}

	/* Called by the player's render thread for every frame: no libvlc calls in here. */
	public void draw(int[] intBuffer, int x, int y, int w, int h, int width, int height) {
		if (rendering) {
			// The end check comes first, so with the end mark at or below the start mark no frame
			// is saved and snapshotCount becomes 0.
			if (position >= filmende / 100f) {
				rendering = false;
				// Counts the frames handed to the queue; their files may still be written after
				// this.
				snapshotCount = renderNr;
				// Pausing calls libvlc, so it is passed to the event thread.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						player.setPause(true);
					}
				});
				queue.doCallback(studio, new Object[] { "sanduhr", false });
			} else if (position >= filmstart / 100f) {
				// The panel reuses its buffer for every frame, the worker writes later.
				queue.saveSnapShot(intBuffer.clone(), x, y, w, h, width, height, renderNr++);
				// Progress as done and total in percent points: position 0.45 between marks 40 and
				// 70 gives 5 of 30.
				queue.doCallback(studio, new Object[] { "status",
						(int) (position * 100) - filmstart, filmende - filmstart });
			}
		}
		playerView.repaint();
	}

	/* Pressing the hell, contrast or trigger slider switches the manipulation on. */
	public void mousePressed(MouseEvent e) {
		helper.setEnable(true);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public DirectMediaPlayerPanel getPlayerView() {
		return playerView;
	}

	public DirectMediaPlayer getPlayer() {
		return player;
	}

	public ImagePanel getImageview1() {
		return imageview1;
	}

	public ImagePanel getImageview2() {
		return imageview2;
	}

	public ImagePanel getImageview3() {
		return imageview3;
	}

	public int getFilmstart() {
		return filmstart;
	}

	public int getSerialNr() {
		return serialNr;
	}

	public int getSnapshotCount() {
		return snapshotCount;
	}
}
