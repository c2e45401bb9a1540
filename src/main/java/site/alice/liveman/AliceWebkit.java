/*
 * Loads the URL given as the first argument into a JavaFX WebView inside a Swing JFXPanel sized by
 * the next two arguments, then streams PNG snapshots of it as text lines. Page setup is queued
 * through the Swing thread onto the FX thread. A timer then queues each capture onto that same FX
 * thread, so setup and painting never touch the panel concurrently.
 */
package site.alice.liveman;

import com.sun.javafx.webkit.Accessor;
import com.sun.webkit.WebPage;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

public class AliceWebkit {

	public static void main(String[] args) {
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
		runWebkit(args);

	}

	private static void runWebkit(String[] args) {
		// Missing or non-numeric size arguments throw here, before any window or timer exists.
		int width = Integer.parseInt(args[1]);
		int height = Integer.parseInt(args[2]);
		// Creating a JFXPanel starts the JavaFX runtime that the Platform.runLater calls below
		// depend on.
		final JFXPanel jfxPanel = new JFXPanel();
		jfxPanel.setSize(width, height);

		SwingUtilities.invokeLater(() -> {
			Platform.runLater(() -> {
				WebView browser = new WebView();
				WebEngine webEngine = browser.getEngine();
				Scene scene = new Scene(browser);
				scene.setFill(Color.TRANSPARENT);
				jfxPanel.setScene(scene);
				webEngine.load(args[0]);
				browser.resize(width, height);
				WebPage webPage = Accessor.getPageFor(webEngine);
				// Together with the transparent scene fill, this keeps unpainted page areas
				// transparent in the ARGB capture.
				webPage.setBackgroundColor(0);

			});
		});

		// Print a base64-encoded PNG snapshot of the page to stdout once per second
		Timer timer = new Timer();
		// The first capture fires immediately, then every 1000 ms; the non-daemon timer thread
		// keeps the process running.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Platform.runLater(() -> {
					try {

						BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
						Graphics graphics = bi.createGraphics();
						jfxPanel.printAll(graphics);
						try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
							ImageIO.write(bi, "PNG", bos);
							// Each frame is a single line, so a consumer can split output by
							// newline and strip the prefix.
							System.out.println("capture:" + Base64.getEncoder().encodeToString(bos.toByteArray()));
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						graphics.dispose();
						bi.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}

				});
			}
		}, 0L, 1000L);

	}

}
