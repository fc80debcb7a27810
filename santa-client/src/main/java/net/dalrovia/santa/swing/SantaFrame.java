/*
 * Standalone window holding the same three panels as the applet. Speech sits at the top, sound
 * search and playback in the middle, and motion controls at the bottom, each given the service it
 * calls.
 */
package net.dalrovia.santa.swing;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import net.dalrovia.santa.control.SantaControlService;
import net.dalrovia.santa.sound.SantaSoundService;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class SantaFrame extends JFrame {

  private static final Logger log = Logger.getLogger(SantaFrame.class);

  public SantaFrame(SantaControlService santaControlService,
      SantaSoundService santaSoundService) {

    super("Santa Controller");

    // The icon is loaded from the classpath root. A missing or unreadable image only logs a
    // warning, and the frame keeps its default icon.
    InputStream iconResource = getClass().getClassLoader().getResourceAsStream(
        "santaicon.png");
    if (iconResource != null) {
      try {
        this.setIconImage(ImageIO.read(iconResource));
      } catch (IOException e) {
        log.warn("Unable to load icon image", e);
      } finally {
        IOUtils.closeQuietly(iconResource);
      }
    } else {
      log.warn("Unable to load icon image");
    }

    // Closing disposes this frame rather than calling System.exit.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setLayout(new BorderLayout());

    getContentPane().add(new SantaSpeechPanel(santaSoundService),
        BorderLayout.NORTH);

    getContentPane().add(new SantaSoundPanel(santaSoundService),
        BorderLayout.CENTER);

    getContentPane().add(new SantaMotionPanel(santaControlService),
        BorderLayout.SOUTH);

    // pack sizes the frame from the panels' preferred sizes, so it has to follow adding them.
    pack();
    setLocationByPlatform(true);
  }
}
