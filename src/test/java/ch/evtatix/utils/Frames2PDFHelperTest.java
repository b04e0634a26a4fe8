/*
 * Counts pictures in a written PDF and checks how Frames2PDFHelper builds and writes
 * Daumenkino.pdf. The helper reads its frames by number from frames/, so the tests first write
 * small snapshot files there.
 */
package ch.evtatix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class Frames2PDFHelperTest {

	/** Counts the pictures in a PDF: each has one image stream without an SMask, itself or its mask. */
	public static int images(String pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		int images = 0;
		// Object numbers start at 1, because entry 0 of a PDF cross-reference table is not an
		// object.
		for (int i = 1; i < reader.getXrefSize(); i++) {
			PdfObject o = reader.getPdfObject(i);
			if (o != null && o.isStream() && PdfName.IMAGE.equals(((PRStream) o).get(PdfName.SUBTYPE))) {
				images += ((PRStream) o).contains(PdfName.SMASK) ? 0 : 1;
			}
		}
		return images;
	}

	@Test
	public void oddCountKeepsTheLastFrame() throws Exception {
		new File("frames").mkdir();
		for (int n = 0; n < 3; n++) {
			BufferedImage frame = new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB);
			// Each frame gets its white pixel at a different x, so no two frames are alike.
			frame.setRGB(n, 0, 0xFFFFFF);
			// For n below 10, this name matches the %04d pattern used elsewhere.
			ImageIO.write(frame, "png", new File("frames/snapshot000" + n + ".png"));
		}
		Frames2PDFHelper helper = new Frames2PDFHelper("88", "66");
		for (int n = 0; n < 3; n++) {
			helper.addAPicture(n);
		}
		helper.close();
		// With three frames, the odd count must still give three pictures.
		assertEquals(3, images("Daumenkino.pdf"));
	}

	@Test
	public void fileThatCannotBeWrittenIsReported() throws Exception {
		File blocker = new File("Daumenkino.pdf");
		blocker.delete();
		// A directory of the same name keeps the helper from creating the file, and the
		// constructor's message goes to the captured System.err.
		blocker.mkdir();
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			new Frames2PDFHelper("88", "66");
		} finally {
			// Runs in finally, so the stream and the directory are restored even if the
			// constructor throws.
			System.setErr(err);
			blocker.delete();
		}
		assertTrue(printed.toString().contains("Daumenkino.pdf"));
	}
}
