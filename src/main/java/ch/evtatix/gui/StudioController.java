package ch.evtatix.gui;

import ch.evtatix.utils.WorkerQueue;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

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

	private int filmstart = 50; // Prozent des Films
	private int serialNr = 0;
	private int snapshotCount = 0;

	public StudioController(Studio studio) {
		this.studio = studio;
		queue = new WorkerQueue();
		Dimension viewSize = new Dimension(160, 120);
		imageview1 = new ImagePanel(viewSize);
		imageview2 = new ImagePanel(viewSize);
		imageview3 = new ImagePanel(viewSize);

		// 640 breites Panel über 320x240 Daten, der Player liefert genau diese Grösse
		playerView = new DirectMediaPlayerPanel(new Dimension(640, 480), 320, 240, this);
		factory = new MediaPlayerFactory();
		player = factory.newDirectMediaPlayer(320, 240, playerView);
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void stateChanged(ChangeEvent e) {
	}

	public void itemStateChanged(ItemEvent e) {
	}

	public void draw(int[] intBuffer, int x, int y, int w, int h, int width, int height) {
	}

	public void mousePressed(MouseEvent e) {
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
