/*
 * Serializable snapshot of a java.awt.print PageFormat. The PageFormat constructor copies paper
 * size, imageable area and orientation out of a format, and toPageFormat builds a fresh PageFormat
 * from the stored values. The no-argument constructor keeps the field defaults.
 */
package app.cache;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.Serializable;

public class PageSettings implements Serializable {

	public double getPageWidth() {
		return pageWidth;
	}
	public void setPageWidth(double pageWidth) {
		this.pageWidth = pageWidth;
	}
	public double getPageHeight() {
		return pageHeight;
	}
	public void setPageHeight(double pageHeight) {
		this.pageHeight = pageHeight;
	}
	public double getImageableX() {
		return imageableX;
	}
	public void setImageableX(double imageableX) {
		this.imageableX = imageableX;
	}
	public double getImageableY() {
		return imageableY;
	}
	public void setImageableY(double imageableY) {
		this.imageableY = imageableY;
	}

	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Values are in 1/72 inch, as Paper uses; the defaults center the imageable area, since 42.52
	 * + 510.24 + 42.52 = 595.28 across and 42.52 + 756.85 + 42.52 = 841.89 down.
	 */
	double pageWidth = 595.275590551181;
    double pageHeight = 841.8897637795276;
    double imageableWidth = 510.23622047244095;
    double imageableHeight = 756.8503937007874;
    double imageableX = 42.51968503937008;
    double imageableY = 42.51968503937008;

    int orientation = PageFormat.PORTRAIT;

    /**
     * Paper values are unrotated and orientation is kept apart, so passing the result through
     * toPageFormat yields the same layout again.
     */
    public PageSettings(PageFormat pageFormat) {
    	pageWidth = pageFormat.getPaper().getWidth();
    	pageHeight = pageFormat.getPaper().getHeight();
    	imageableWidth = pageFormat.getPaper().getImageableWidth();
    	imageableHeight = pageFormat.getPaper().getImageableHeight();
    	imageableX = pageFormat.getPaper().getImageableX();
    	imageableY = pageFormat.getPaper().getImageableY();
    	orientation = pageFormat.getOrientation();
    }

    public PageSettings() {

	}
	/**
	 * Orientation goes on the PageFormat, not the Paper, so the stored width and height are never
	 * swapped here.
	 */
	public PageFormat toPageFormat() {
		Paper p = new Paper();
		p.setImageableArea(imageableX, imageableY, imageableWidth, imageableHeight);
		p.setSize(pageWidth, pageHeight);
		PageFormat pFormat = new PageFormat();
		pFormat.setPaper(p);
		pFormat.setOrientation(orientation);
		return pFormat;
	}

}
