/*
 * Runs AliceWebkit.main on a temporary page holding a 30x20 blue box, reads its redirected
 * standard output, and decodes the newest "capture:" line as a Base64 image to check size and
 * pixels; a second test expects a NumberFormatException for a non-numeric width.
 */
package site.alice.liveman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;

public class AliceWebkitTest {

	@Test
	public void printsTransparentCapturesOfThePage() throws Exception {
		Path page = Files.createTempFile("page", ".html");
		Files.writeString(page, "<body style='margin:0'><div style='width:30px;height:20px;background:#00f'></div>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush makes each printed capture line visible to the polling loop.
		System.setOut(new PrintStream(out, true));
		BufferedImage image = null;
		try {
			AliceWebkit.main(new String[] { page.toUri().toString(), "80", "60" });
			// The program never ends: wait at most a minute for a capture of the loaded page.
			for (int i = 0; i < 120 && (image == null || image.getRGB(5, 5) != 0xff0000ff); i++) {
				Thread.sleep(500);
				String[] lines = out.toString().split("\n", -1);
				if (lines.length > 1) {
					// The last output line ends in a newline, so split with -1 leaves an empty
					// final element; the one before it is the newest complete line.
					String line = lines[lines.length - 2];
					assertTrue(line, line.startsWith("capture:"));
					// Eight characters skip the "capture:" prefix.
					image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(line.substring(8))));
				}
			}
		} finally {
			// Restores standard output even when main or an assertion throws.
			System.setOut(stdout);
		}
		assertEquals(80, image.getWidth());
		assertEquals(60, image.getHeight());
		// Opaque blue, inside the box.
		assertEquals(0xff0000ff, image.getRGB(5, 5));
		// Outside the box, so its alpha byte must be zero.
		assertEquals(0, image.getRGB(60, 40) >>> 24);
	}

	@Test(expected = NumberFormatException.class)
	public void rejectsNonNumericSize() {
		AliceWebkit.main(new String[] { "about:blank", "wide", "60" });
	}
}
