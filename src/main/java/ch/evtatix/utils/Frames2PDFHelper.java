/*
 * Lays out numbered frame images two per row in a PDF table and writes it to Daumenkino.pdf in the
 * working directory. The constructor opens the document and prepares reusable cells. addAPicture
 * loads ./frames/snapshotNNNN.png for a serial number and appends it. close must be called once at
 * the end to add the table and close the document. Each frame takes three of the six columns: a
 * right-aligned serial number, the image scaled to the given size, and a narrow spacer.
 */
package ch.evtatix.utils;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class Frames2PDFHelper {
	private float printPicX = 88;
	private float printPicY = 66;
	
	private Document document;
	private boolean leftmode = true;
	
	private PdfPTable table;
	private PdfPCell c1;
	private PdfPCell c2;
	private PdfPCell c3;
	private PdfPCell c4;
	
	public Frames2PDFHelper(String x, String y){
		// Image width and height later passed to scaleAbsolute; a non-numeric string throws
		// NumberFormatException here.
		printPicX = Float.valueOf(x);
		printPicY = Float.valueOf(y);
		document= new Document();
		
		try {
			// An open failure is printed, and document.open() below still runs.
			PdfWriter.getInstance(document, new FileOutputStream("Daumenkino.pdf"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		document.open();
		
		float[] colsWidth = {14, 24, 2, 14, 24, 2};
		table = new PdfPTable(colsWidth);
		table.setWidthPercentage(100);
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		
		c1 = new PdfPCell();
		c1.setColspan(3);
		c1.setFixedHeight(6);
		c1.setBorder(PdfPCell.NO_BORDER);
		c1.setBorderWidthRight(1f);
		c1.setBorderWidthBottom(1f);
		
		c2 = new PdfPCell();
		c2.setColspan(3);
		c2.setFixedHeight(6);
		c2.setBorder(PdfPCell.NO_BORDER);
		c2.setBorderWidthRight(1f);
		
		c3 = new PdfPCell();
		c3.setBorder(PdfPCell.NO_BORDER);
		c3.setHorizontalAlignment(Element.ALIGN_RIGHT);
		
		c4 = new PdfPCell();
		c4.setBorder(PdfPCell.NO_BORDER);
		c4.setBorderWidthRight(1f);
		
		


	}
	
	
	public void addAPicture(int SerNr) {
		Image img = loadfile(SerNr);
		// A missing or unreadable file skips the frame without flipping leftmode, so the next
		// frame takes its slot.
		if(img != null){
			appendToPDF(SerNr, createCell(img));
			
		}
	}
	
	
	public void close(){
		try  {
			// An odd last frame leaves its row half filled; completeRow writes it anyway.
			table.completeRow();
			document.add(table);
		 } 
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			document.close();
		}
	}

	private Image loadfile(int SerNr) {
		Image pdfImage = null;
		// Zero-pads to four digits, e.g. 7 becomes snapshot0007.png; larger numbers keep all their
		// digits.
		String s = new DecimalFormat("0000").format(SerNr);
		String filename = "./frames/snapshot" + s + ".png";
		File file = new File(filename);

		if (file.exists()) {
			try {
				pdfImage = Image.getInstance(filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pdfImage;
	}

	private PdfPCell createCell(Image pdfImage) {
		pdfImage.scaleAbsolute(printPicX, printPicY);
		PdfPCell c5 = new PdfPCell(pdfImage);
		c5.setBorder(PdfPCell.NO_BORDER);
		c5.setHorizontalAlignment(Element.ALIGN_RIGHT);
		return c5;
	}

	private void appendToPDF(int serial, PdfPCell cell) {
		if(leftmode){
			// Before each left-hand frame, two full-width rows of spacer cells are added: c1 twice
			// fills six columns with right and bottom borders, then c2 twice fills six columns
			// with only a right border.
			table.addCell(c1);
			table.addCell(c1);
			table.addCell(c2);
			table.addCell(c2);
			c3.setPhrase(new Phrase(serial+""));
			table.addCell(c3);
			table.addCell(cell);
			table.addCell(c4);
			leftmode = false;
		}
		else{
			c3.setPhrase(new Phrase(serial+""));
			table.addCell(c3);
			table.addCell(cell);
			table.addCell(c4);
			leftmode = true;
		}
	}
}
