/*
 * Starts the client under Java Web Start. It asks the JNLP BasicService for the code base, builds
 * both service proxies on the "santaControl" endpoint under it, and shows a SantaFrame built from
 * them.
 */
package net.dalrovia.santa.swing;

import com.caucho.burlap.client.BurlapProxyFactory;

import java.net.MalformedURLException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import net.dalrovia.santa.control.SantaControlService;
import net.dalrovia.santa.sound.SantaSoundService;

public class JnlpMain {

  /**
   * A MalformedURLException from building the location is not caught here and ends main.
   */
  public static void main(String args[]) throws MalformedURLException {
    BasicService bs;
    try {
      // The lookup succeeds only when a JNLP runtime provides the service. Otherwise the
      // UnavailableServiceException is printed and no window opens.
      bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
      URL codeBase = bs.getCodeBase();
      System.out.println(codeBase);
      BurlapProxyFactory factory = new BurlapProxyFactory();
      // speak is overloaded, so calls are sent by name and argument count.
      factory.setOverloadEnabled(true);
      SantaControlService santaControlService = SantaControlService.class
          .cast(factory.create(SantaControlService.class, codeBase.toString()
              + "santaControl"));
      SantaSoundService santaSoundService = SantaSoundService.class.cast(factory
          .create(SantaSoundService.class, codeBase.toString() + "santaControl"));

      SantaFrame santaFrame = new SantaFrame(santaControlService,
          santaSoundService);
      santaFrame.setVisible(true);

    } catch (UnavailableServiceException e) {
      e.printStackTrace();
    }
  }
}
