/*
 * Builds the applet's control UI around two remote service proxies that share one endpoint,
 * "santaControl", under the applet's code base. init creates both proxies first and then hands
 * them to the speech, sound and motion panels. Those panels make every remote call themselves, so
 * the applet keeps no other state.
 */
package net.dalrovia.santa.applet;

import com.caucho.burlap.client.BurlapProxyFactory;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;

import net.dalrovia.santa.control.SantaControlService;
import net.dalrovia.santa.sound.SantaSoundService;
import net.dalrovia.santa.swing.SantaMotionPanel;
import net.dalrovia.santa.swing.SantaSoundPanel;
import net.dalrovia.santa.swing.SantaSpeechPanel;

import org.apache.log4j.Logger;

public class SantaApplet extends Applet {

  private static final Logger log = Logger.getLogger(SantaApplet.class);

  /**
   * Proxy used only by the motion panel. It is set in init and stays null if init fails.
   */
  private SantaControlService m_santaControlService;
  private SantaSoundService m_santaSoundService;

  @Override
  public void init() {
    URL codeBase = getCodeBase();
    log.debug("Code base is " + codeBase);

    BurlapProxyFactory factory = new BurlapProxyFactory();
    // speak is overloaded, so calls are sent by name and argument count.
    factory.setOverloadEnabled(true);
    // The endpoint name is appended to the code base string with no separator added, so the code
    // base text must already end where the path should continue.
    String location = codeBase.toString() + "santaControl";
    try {
      log.debug("Connecting to SantaControlService at " + location);
      m_santaControlService = SantaControlService.class
          .cast(factory.create(SantaControlService.class, location));
      // Both interfaces are reached through the one location string.
      m_santaSoundService = SantaSoundService.class.cast(factory.create(
          SantaSoundService.class, location));

      setLayout(new BorderLayout());

      log.debug("Adding control panel");
      add(new SantaSpeechPanel(m_santaSoundService), BorderLayout.NORTH);
      log.debug("Adding sound panel");
      add(new SantaSoundPanel(m_santaSoundService), BorderLayout.CENTER);
      log.debug("Adding motion panel");
      add(new SantaMotionPanel(m_santaControlService), BorderLayout.SOUTH);

    } catch (MalformedURLException e) {
      // A malformed location skips every add above, so the applet shows no panels and only this
      // log entry records why.
      log.error("Unable to connect to SantaControlService at " + location, e);
    }
  }
}
