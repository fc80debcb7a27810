package net.dalrovia.santa.web;

import static org.junit.Assert.*;

import java.applet.AppletStub;
import java.awt.Frame;
import java.util.List;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import net.dalrovia.santa.applet.SantaApplet;
import net.dalrovia.santa.sound.CloudGardenSpeechSynthesiser;
import net.dalrovia.santa.swing.JnlpMain;
import net.dalrovia.santa.swing.SantaFrame;
import net.dalrovia.santa.swing.SantaMotionPanel;
import net.dalrovia.santa.swing.SantaSoundPanel;
import net.dalrovia.santa.swing.SantaSpeechPanel;

import org.junit.Test;

/** Both clients, started as their hosts start them, against SantaServlet in the test container. */
public class SantaClientsTest {

    @Test
    public void jnlpMainSpeaksThroughItsSpeechPanelWithTheChosenVoice() throws Exception {
        final BasicService basicService = SantaWebApp.codeBase(BasicService.class);
        // lookup ignores the requested name, so any service JnlpMain asks for is the BasicService
        // proxy.
        ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
            public Object lookup(String name) {
                return basicService;
            }

            public String[] getServiceNames() {
                return new String[] { "javax.jnlp.BasicService" };
            }
        });
        JnlpMain.main(new String[0]);
        SantaFrame frame = null;
        // Only a visible frame is taken, because Frame.getFrames also returns frames that were
        // disposed.
        for (Frame shown : Frame.getFrames()) {
            if (shown instanceof SantaFrame && shown.isVisible()) {
                frame = (SantaFrame) shown;
            }
        }
        // Panel children by index: 0 text area, 1 voice list, 2 speak button, as the casts assume.
        SantaSpeechPanel speech = (SantaSpeechPanel) frame.getContentPane().getComponent(0);
        JComboBox voices = (JComboBox) speech.getComponent(1);
        assertEquals(3, voices.getItemCount());
        // The first voice, whose selection the synthesiser logs as "kevin".
        voices.setSelectedIndex(0);
        ((JTextArea) speech.getComponent(0)).setText("Ho ho ho");
        // Attached before the click so no message from the speaking thread is missed.
        List<String> synthesiser = SantaWebApp.logged(CloudGardenSpeechSynthesiser.class);
        ((JButton) speech.getComponent(2)).doClick();
        assertEquals("Twitter stand-in status: Ho ho ho", SantaWebApp.twitter.readLine());
        // Speech happens on another thread, so the log is polled for up to 10 s.
        for (int i = 0; i < 100 && !synthesiser.contains("Select voice kevin"); i++) {
            Thread.sleep(100);
        }
        assertTrue(synthesiser.toString(), synthesiser.contains("Select voice kevin"));
        // Disposed so the frame is no longer visible to later lookups.
        frame.dispose();
    }

    @Test
    public void appletShowsTheThreePanels() throws Exception {
        SantaApplet applet = new SantaApplet();
        applet.setStub(SantaWebApp.codeBase(AppletStub.class));
        applet.init();
        // Three panels in order: speech, sound, motion.
        assertEquals(3, applet.getComponentCount());
        assertEquals(3, ((JComboBox) ((SantaSpeechPanel) applet.getComponent(0)).getComponent(1)).getItemCount());
        assertTrue(applet.getComponent(1) instanceof SantaSoundPanel);
        assertTrue(applet.getComponent(2) instanceof SantaMotionPanel);
    }
}
