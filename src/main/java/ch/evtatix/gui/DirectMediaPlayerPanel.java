package ch.evtatix.gui;

import com.sun.jna.Memory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import uk.co.caprica.vlcj.player.direct.RenderCallback;

/**
 * Renders frames delivered by a direct media player into an ARGB image and draws a red selection
 * box over it. The box is kept in data pixels, not panel pixels.
 */
public class DirectMediaPlayerPanel extends JPanel implements RenderCallback, MouseMotionListener, MouseListener {

	private BufferedImage image;
	private DrawListener lstnr;
	private int rgbBuffer[];
	private int width, height; // Dimension of data
	private int selectedX,selectedY,selectedWidth,selectedHeight;
	private double scaling;

	private DirectMediaPlayerPanel() {

	}

	public DirectMediaPlayerPanel(Dimension size, int dataWidth,
			int dataHeight, DrawListener drawCallback) {
		if (null == drawCallback) {
			throw new NullPointerException("DrawListener mustn't be null");
		} else {
			lstnr = drawCallback;
			width = dataWidth;
			height = dataHeight;

			// Erzeugung des BufferedImage mit den Daten. Unbedingt Alphakanal
			// verwenden
			// sonst spinnen die Farben
			image = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_ARGB);
			// One int per pixel; display reads exactly width*height ints from the native buffer,
			// so the frame must match the data dimensions given here.
			rgbBuffer = new int[width * height];
			//Skaliierungsfaktor bezogen auf die Breite
			scaling  = (double) size.width / dataWidth;
			// einstellen der Dimensionen des Panels
			setPreferredSize(size);
			setSize(size.width, size.height);
			setMinimumSize(size);
			selectedX = 0;
			selectedY = 0;
			selectedWidth = width;
			selectedHeight = height;
			addMouseMotionListener(this);
			addMouseListener(this);
		}
		}
	
	/**
	 * Copies the frame first and then hands it to the listener along with the current selection,
	 * so the listener may change the pixels before paint shows them.
	 */
	@Override
	public synchronized void display(Memory nativeBuffer) {
		/* Kopieren des Nativen Bildes in den RGBBuffer */
		nativeBuffer.read(0, rgbBuffer, 0, rgbBuffer.length);
		/* Bearbeitung in der Klasse, die den Callback implementiert */
		lstnr.draw(rgbBuffer,selectedX,selectedY,selectedWidth,selectedHeight,width,height);
	}

	/* Zeichnen auf dem Standard Graphics Objekt des Swing Frames */
	public synchronized void paint(Graphics g) {
		if (image != null) {
			Graphics2D g2 = (Graphics2D) g;
			/*Verändern der Größe mit dem auf die Breite bezogenen Faktor*/
			g2.scale(scaling,scaling);
			// The buffer is copied into the image on every paint, so changes made by the listener
			// appear on the next repaint.
			image.setRGB(0, 0, width, height, rgbBuffer, 0, width);
			g2.drawImage(image, null, 0, 0);
			/*Zeichnen der Auswahl-Box*/
			g2.setColor(Color.RED);
			g2.setStroke(new BasicStroke(4));
			g2.drawRect(selectedX, selectedY, selectedWidth, selectedHeight);			
		} else
			super.paint(g);
	}

	public interface DrawListener {
		public void draw(int[] intBuffer, int x, int y, int w, int h, int width, int height);
	}

	@Override
	public synchronized void mouseDragged(MouseEvent e) {
		// Dividing by scaling turns panel pixels back into data pixels. Dragging left of or above
		// the press point gives a negative width or height.
		selectedHeight = (int)(e.getY()/scaling - selectedY);
		selectedWidth = (int)(e.getX()/scaling - selectedX);
		repaint();
	}

	@Override
	public synchronized void mousePressed(MouseEvent e) {
		// Pressing starts a new selection at the data position under the cursor. For example, with
		// a 640-wide panel over 320-wide data the scaling is 2, so x=100 becomes 50.
		selectedY = (int)(e.getY()/scaling);
		selectedX = (int)(e.getX()/scaling);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		
	}
}
