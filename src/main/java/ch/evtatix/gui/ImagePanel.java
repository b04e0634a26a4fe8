package ch.evtatix.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Shows a saved snapshot PNG scaled to fit the panel, with its serial number written in the top
 * left corner.
 */
public class ImagePanel extends JPanel {
	private int width, height;
	private double scalefactor;
	private int serial=0;
	private Font font;
	private int fontsize = 16;
	private Color color = new Color(1.0f,0.0f,0.0f);
	private BufferedImage img;

	public ImagePanel(Dimension size) {
		width = (int) size.getWidth();
		height = (int) size.getHeight();

		// einstellen der Dimensionen des Panels
		setPreferredSize(size);
		setSize(width, height);
		setMinimumSize(size);
	}

	
    /**
     * Einlesen einer Datei von der Festplate
     * @param serial
     * @return    false: File nicht gefunden oder nicht lesbar
     */
	public boolean setImagefromFile(int serial) {
		boolean success=false;
		try {
			this.serial = serial;
			// The serial is padded to four digits, so serial 7 reads ./frames/snapshot0007.png
			// relative to the working directory.
			String s = new DecimalFormat("0000").format(serial);
			File file= new File("./frames/snapshot"+s+".png");
			success = file.exists();
			if(success) {
				img = ImageIO.read(file);		
				// ImageIO.read gives null for a file that no reader can decode
				if (img == null) throw new IOException("Kein lesbares Bild: " + file);
				double scw = (double)width/img.getWidth();
				double sch = (double)height/img.getHeight();

				/* Fit to Height Prinzip. Die Skalierung darf in beide Richtungen 
				 * ausgeführt werden. Im Normalfall wird dadurch größer skaliert. 
				 * Wenn eine Dimension sich verkleinert, wird diese kleinre
				 * herangezogen */				
				scalefactor = scw<sch? scw : sch;
				// The font size is divided by the scale factor so that the text stays about 16 px
				// on screen after g2.scale.
				font = new Font("Arial",Font.BOLD,(int)(fontsize/scalefactor));
			}else{
				img = null;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			img = null;
			success = false;
		}

		return success;
	}
   /*Bild zeichnen*/
	public void paint(Graphics g) {		
		if (img != null) {
			Graphics2D g2 = (Graphics2D) g; 
		    /*Anwendung des Fit to Height Prinzips*/
			g2.scale(scalefactor, scalefactor);						
			g2.drawImage(img, null, 0, 0);						
			g2.setFont(font);
			g2.setColor(color);
			// Seriennummer drauf schreiben
			g2.drawString( "Nr: " + serial, 0,(int)(fontsize/scalefactor));

		} else
			 super.paint(g);
	}
	
	public BufferedImage getImage(){
		return img;
	}
}
