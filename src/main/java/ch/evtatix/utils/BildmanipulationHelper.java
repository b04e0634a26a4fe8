/*
 * Applies one set of image adjustments in place to a BufferedImage, pixel by pixel: optional
 * greyscale conversion, then a brightness offset, then an S-shaped contrast curve around a trigger
 * level. The settings live in a single lazily created shared instance, so every caller of
 * getInstance reads and changes the same values. manipulation does nothing until setEnable(true)
 * is called, and each step is skipped while its settings equal their initial values. Each step
 * that runs unpacks the channels with red, green and blue and repacks them with color, which
 * rounds, clamps and sets alpha to 255.
 */
package ch.evtatix.utils;

import java.awt.image.BufferedImage;

public class BildmanipulationHelper {
	private static BildmanipulationHelper helper = null;
	private boolean activeGrey = false;
	private int currenthell;
	private int currentContr;
	private int currentTrigg;
	private boolean enable = false;

	/**
	 * The min and max values are only reported through the getters; the setters store whatever int
	 * they are given.
	 */
	private int initValHell = 0; // -255 ....255
	private int minValHell = -255;
	private int maxValHell = 255;
	private int initValContr = 50; // 0 ... 255
	private int minValContr = 0;
	private int maxValContr = 255;
	private int initValTrigg = 130; // 0 ... 255
	private int minValTrigg = 0;
	private int maxValTrigg = 255;

	public static BildmanipulationHelper getInstance() {
		if (helper == null) {
			helper = new BildmanipulationHelper();
		}
		return helper;
	}

	private BildmanipulationHelper() {
		currenthell = initValHell;
		currentContr = initValContr;
		currentTrigg = initValTrigg;

	}
	
	
	public void manipulation(BufferedImage bi) {
		if (bi == null) return;
		if (!enable) return;
		for (int y = 0; y < bi.getHeight(); y++) {
			for (int x = 0; x < bi.getWidth(); x++) {
				int color = bi.getRGB(x, y);
				// Greyscale runs first, so brightness and contrast then act on three equal
				// channels.
				color = RGBToY(color);
				
				color = hell(color);
				color = kontrast(color);			
				
				bi.setRGB(x, y, color);
			}
		}
	}

	private int hell(int color) {
		// Brightness is skipped at the neutral initial 0; any other value is added to each
		// channel as it stands.
		if (initValHell != currenthell) {
			float r = red(color);
			float g = green(color);
			float b = blue(color);
			return color(r + currenthell, g + currenthell, b + currenthell);
		}
		return color;
	}

	private int kontrast(int color) {
		if (currentContr == initValContr && currentTrigg == initValTrigg)
			return color;
		
		float r = red(color);
		float g = green(color);
		float b = blue(color);
		// The slope of the curve grows with the contrast setting, e.g. the initial 50 gives 50 /
		// 800 = 0.0625.
		float ampl = 1.0f * currentContr / 800;
		float trigger = currentTrigg;
		
		r = hysteresis(r, ampl, trigger);
		g = hysteresis(g, ampl, trigger);
		b = hysteresis(b, ampl, trigger);
		
		return color(r, g, b);
	}

	private float hysteresis(float x, float ampl, float triggOffset) {
		x = x - triggOffset;

		// x·a / (1 + sqrt(1 + (x·a)²)) stays strictly between -1 and 1, so the result stays
		// between 0 and 254; with trigger 130 and ampl 0.0625, input 130 maps to 127, input 255 to
		// about 238.8 and input 0 to about 14.7.
		double nenner = 1.0 + Math.pow(1.0 + Math.pow(x * ampl, 2), 0.5);
		return (float) ((1 + x * ampl / nenner) * 127);
	}

	private int RGBToY(int color) {
		// in der Gleichung steht dass die einzelnen Farben ordentlich
		// kompensiert
		// werden müssen damit Y richtig wird
		if (activeGrey) {
			float r = red(color);
			float g = green(color);
			float b = blue(color);
			// Weighted luminance, e.g. pure red (255, 0, 0) gives 76.5, which color rounds to 77
			// in all three channels.
			float y = 0.3f * r + 0.59f * g + 0.11f * b;
			color = color(y, y, y);
		}
		return color;
	}

	private int red(int color) {
		return (color >> 16) & 0xFF;
	}

	private int green(int color) {
		return (color >> 8) & 0xFF;
	}

	private int blue(int color) {
		return (color >> 0) & 0xFF;
	}

	private int color(float red, float green, float blue) {
		// Rounds to nearest and clamps each channel to 0..255, e.g. 260 becomes 255 and -5 becomes 0.
		int r = (int) (Math.max(0f, Math.min(255f, red)) + 0.5f);
		int g = (int) (Math.max(0f, Math.min(255f, green)) + 0.5f);
		int b = (int) (Math.max(0f, Math.min(255f, blue)) + 0.5f);

		int alpha = 255;
		return (alpha & 0xFF) << 24 | (r & 0xFF) << 16 | 
					(g & 0xFF) << 8 | (b & 0xFF) << 0;

	}

	public int getInitValHell() {
		return initValHell;
	}

	public int getMinValHell() {
		return minValHell;
	}

	public int getMaxValHell() {
		return maxValHell;
	}

	public int getInitValContr() {
		return initValContr;
	}

	public int getMinValContr() {
		return minValContr;
	}

	public int getMaxValContr() {
		return maxValContr;
	}

	public int getInitValTrigg() {
		return initValTrigg;
	}

	public int getMinValTrigg() {
		return minValTrigg;
	}

	public int getMaxValTrigg() {
		return maxValTrigg;
	}

	public void setActiveGrey(boolean activeGrey) {
		this.activeGrey = activeGrey;
	}

	public void setCurrenthell(int currenthell) {
		this.currenthell = currenthell;
	}

	public void setCurrentContr(int currentContr) {
		this.currentContr = currentContr;
	}

	public void setCurrentTrigg(int currentTrigg) {
		this.currentTrigg = currentTrigg;
	}

	public boolean isActiveGrey() {
		return activeGrey;
	}
	
	public void setEnable(boolean enable){
		this.enable = enable;
	}

}
