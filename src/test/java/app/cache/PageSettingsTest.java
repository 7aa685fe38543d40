/*
 * Round-trips a PageFormat through PageSettings for each of the three orientations on a 612 by 792
 * paper. Each pass checks that the orientation and all six page measures come back within a tiny
 * tolerance.
 */
package app.cache;

import static org.junit.Assert.assertEquals;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import org.junit.Test;

public class PageSettingsTest {

    @Test
    public void pageFormatRoundTrip() {
        // PageFormat's getters apply the orientation, so landscape swaps width and height.
        // Matching getters show that paper and orientation were restored together.
        int[] orientations = {PageFormat.PORTRAIT, PageFormat.LANDSCAPE, PageFormat.REVERSE_LANDSCAPE};
        for (int orientation : orientations) {
            Paper paper = new Paper();
            paper.setSize(612, 792);
            // Unequal margins, 36 and 18, make any mix-up between x and y visible in the compared
            // values.
            paper.setImageableArea(36, 18, 500, 700);
            PageFormat pf = new PageFormat();
            pf.setPaper(paper);
            pf.setOrientation(orientation);
            PageFormat back = new PageSettings(pf).toPageFormat();
            assertEquals(orientation, back.getOrientation());
            // The 1e-9 tolerance absorbs floating-point rounding if the measures are converted on
            // the way through.
            assertEquals(pf.getWidth(), back.getWidth(), 1e-9);
            assertEquals(pf.getHeight(), back.getHeight(), 1e-9);
            assertEquals(pf.getImageableX(), back.getImageableX(), 1e-9);
            assertEquals(pf.getImageableY(), back.getImageableY(), 1e-9);
            assertEquals(pf.getImageableWidth(), back.getImageableWidth(), 1e-9);
            assertEquals(pf.getImageableHeight(), back.getImageableHeight(), 1e-9);
        }
    }
}
