package net.dalrovia.santa.web;

import static net.dalrovia.santa.web.SantaWebApp.get;
import static org.junit.Assert.*;

import java.util.List;

import com.caucho.burlap.client.BurlapProxyFactory;

import net.dalrovia.k8055.K8055Impl;
import net.dalrovia.santa.control.SantaControlService;
import net.dalrovia.santa.sound.CloudGardenSpeechSynthesiser;
import net.dalrovia.santa.sound.SantaSoundService;

import org.junit.Test;

import twitter4j.org.json.JSONObject;

/** SantaServlet over HTTP, on the board, sound-card and speech stand-ins of stubs/. */
public class SantaServletTest {

    /**
     * Opens a new handle on device 0 for each read of the outputs the servlet set.
     */
    private static int boardInputs() throws Exception {
        K8055Impl board = new K8055Impl();
        assertTrue(board.openDevice(0));
        return board.getDigitalInputs();
    }

    @Test
    public void motionCommandsDriveTheBoard() throws Exception {
        get("openMouth");
        get("leftTurn");
        // openMouth sets the value 1 and leftTurn the value 2.
        assertEquals(1 | 2, boardInputs());
        get("closeMouth");
        get("stopTurn");
        assertEquals(0, boardInputs());
    }

    @Test
    public void soundInfoIsJsonOfBitesAndTags() throws Exception {
        // The same two sneeze bites that getSoundTags returns, as a JSON object.
        JSONObject info = new JSONObject(get("sound?info=sneeze"));
        assertEquals(2, info.length());
        assertEquals("all human sneeze", info.getString("JSneeze.aif"));
        // Without play or info the servlet answers with its syntax line.
        assertEquals("Syntax: /sound?[play|info]=<tags>", get("sound"));
    }

    @Test
    public void speakPicksTheVoiceByTags() throws Exception {
        // Without text, speak only reports which voice the tags map to.
        assertEquals("Voice 'kevin16' maps to: kevin16", get("speak?voice=kevin16"));
        assertEquals("Voice 'reindeer' maps to: kevin", get("speak?voice=reindeer"));
        // Without parameters it lists the voices as "id=name" lines.
        assertTrue(get("speak").contains("\n  CG_1=kevin16\n  FTTS_2=FreeTTS\n"));
        List<String> synthesiser = SantaWebApp.logged(CloudGardenSpeechSynthesiser.class);
        get("speak?text=Ho+ho+ho&voice=sixteen,kevin16");
        // The newest log line holds the command in upper case, the raw query, and the chosen voice
        // id.
        assertTrue(get("log").split("\n")[0].endsWith("SPEAK?text=Ho+ho+ho&voice=sixteen,kevin16 ( +CG_1 )"));
        for (int i = 0; i < 100 && !synthesiser.contains("Select voice kevin16"); i++) {
            Thread.sleep(100);
        }
        assertTrue(synthesiser.toString(), synthesiser.contains("Select voice kevin16"));
    }

    @Test
    public void logIsNewestFirstWithTheForwardedAddress() throws Exception {
        get("startDance", "X-Forwarded-For", "192.0.2.7, 198.51.100.1");
        get("stopDance");
        String[] log = get("log").split("\n");
        assertTrue(log[0], log[0].endsWith(" : 127.0.0.1 : STOP_DANCE"));
        // With X-Forwarded-For, the log keeps the first address of the list; without it, the
        // connection's own address.
        assertTrue(log[1], log[1].endsWith(" : 192.0.2.7 : START_DANCE"));
    }

    @Test
    public void unknownPathListsTheCommands() throws Exception {
        assertEquals("Commands: [/openMouth|/closeMouth|/leftTurn|/rightTurn|/stopTurn|/startDance|/stopDance|/speak|/sound|/log]",
                get("fly"));
    }

    @Test
    public void burlapCallsReachBothServices() throws Exception {
        BurlapProxyFactory factory = new BurlapProxyFactory();
        factory.setOverloadEnabled(true);
        // One URL serves both interfaces; overloading is enabled so the proxies send method names
        // that tell overloaded methods apart.
        String url = SantaWebApp.start() + "santaControl";
        SantaSoundService sound = (SantaSoundService) factory.create(SantaSoundService.class, url);
        assertEquals(3, sound.getVoices().size());
        assertEquals("CG_1", sound.getVoiceFromTags("kevin16").getId());
        SantaControlService control = (SantaControlService) factory.create(SantaControlService.class, url);
        control.wiggleStart();
        // Wiggling sets the value 8 on the board.
        assertEquals(8, boardInputs());
        // Stopped so later board reads do not see the wiggle output.
        control.wiggleStop();
    }
}
