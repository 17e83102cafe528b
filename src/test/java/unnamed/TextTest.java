/*
 * Tests where drawWrappedText breaks lines by drawing into a fresh 240x320 image with a 30 px line
 * step. It then reads back which of the first five bands hold ink, written as a pattern such as
 * "##..." for two lines.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** BaseCanvas2.drawWrappedText: where the lines break, read from the inked rows of an image. */
public class TextTest {
    static final int LINE = 30;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.midlet(false);
    }

    /** Draws the text black on white at 0,0 and tells, per 30 px band, whether it has ink. */
    static String lines(String text, int maxWidth) {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        // A new mutable image starts all white, so any pixel that is not white is text.
        g.setColor(0);
        BaseCanvas2.drawWrappedText(g, text, maxWidth, 0, 0, LINE);
        int[] row = new int[240];
        StringBuilder bands = new StringBuilder();
        for (int band = 0; band < 5; band++) {
            boolean ink = false;
            // Only the top font-height rows of each band are read, which is where a line drawn at
            // band times 30 sits.
            for (int y = band * LINE; y < band * LINE + Font.getDefaultFont().getHeight(); y++) {
                image.getRGB(row, 0, 240, 0, y, 240, 1);
                for (int p : row) {
                    ink |= (p & 0xffffff) != 0xffffff;
                }
            }
            bands.append(ink ? '#' : '.');
        }
        return bands.toString();
    }

    @Test
    public void aNewlineStartsANewLine() {
        assertEquals("##...", lines("AB\nCD", 240));
    }

    @Test
    public void aLineBreaksWhereTheNextCharacterWouldPassTheWidth() {
        int m = Font.getDefaultFont().charWidth('M');
        // With room for three M per line, eight M wrap as 3, 3 and 2.
        assertEquals("###..", lines("MMMMMMMM", 3 * m));
    }

    @Test
    public void aCharacterWiderThanTheLineStillGoesOnTheFirstLine() {
        assertEquals("##...", lines("MM", 1));
    }
}
