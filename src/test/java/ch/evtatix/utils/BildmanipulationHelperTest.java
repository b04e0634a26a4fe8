/*
 * Checks the manipulation numbers on one-row images. getInstance returns a shared instance whose
 * settings persist between tests, so each test starts from the neutral reset.
 */
package ch.evtatix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class BildmanipulationHelperTest {
	private BildmanipulationHelper helper = BildmanipulationHelper.getInstance();

	@Before
	public void neutral() {
		helper.setCurrenthell(helper.getInitValHell());
		helper.setCurrentContr(helper.getInitValContr());
		helper.setCurrentTrigg(helper.getInitValTrigg());
		helper.setActiveGrey(false);
		helper.setEnable(true);
	}

	/** Returns the given pixels after manipulation, as 0xRRGGBB. */
	private int[] manipulate(int... rgb) {
		BufferedImage image = new BufferedImage(rgb.length, 1, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < rgb.length; x++) {
			// Pixels are written opaque, and the alpha is masked off when they are read back.
			image.setRGB(x, 0, 0xFF000000 | rgb[x]);
		}
		helper.manipulation(image);
		int[] result = new int[rgb.length];
		for (int x = 0; x < rgb.length; x++) {
			result[x] = image.getRGB(x, 0) & 0xFFFFFF;
		}
		return result;
	}

	@Test
	public void brightnessIsNeutralAtItsStartDarkensLeftAndClamps() {
		assertEquals(0x646464, manipulate(0x646464)[0]);

		helper.setCurrenthell(helper.getInitValHell() - 1);
		assertEquals(0x636363, manipulate(0x646464)[0]);

		// At 50, 0x64 (100) becomes 0x96 (150), 0x0A becomes 0x3C, 0x00 becomes 0x32, and 0xF0 and
		// 0xFF clamp at 0xFF.
		helper.setCurrenthell(50);
		int[] lighter = manipulate(0xFFFFFF, 0x646464, 0xF00A00);
		assertEquals(0xFFFFFF, lighter[0]);
		assertEquals(0x969696, lighter[1]);
		assertEquals(0xFF3C32, lighter[2]);

		helper.setCurrenthell(-50);
		assertEquals(0x000000, manipulate(0x000000)[0]);
	}

	@Test
	public void greyAndContrastCurve() {
		helper.setActiveGrey(true);
		assertEquals(0x4D4D4D, manipulate(0xFF0000)[0]);

		helper.setActiveGrey(false);
		helper.setCurrentContr(255);
		helper.setCurrentTrigg(100);
		// With contrast 255 and trigger 100, 100 maps to 127, and black and white stay near their
		// ends.
		int[] curve = manipulate(0x646464, 0x000000, 0xFFFFFF);
		assertEquals(0x7F7F7F, curve[0]);
		assertTrue((curve[1] & 0xFF) < 10);
		assertTrue((curve[2] & 0xFF) > 245);
	}

	@Test
	public void disabledHelperLeavesPixels() {
		// Grey is switched on as well, to show that a disabled helper ignores it.
		helper.setEnable(false);
		helper.setActiveGrey(true);
		assertEquals(0xFF0000, manipulate(0xFF0000)[0]);
	}
}
