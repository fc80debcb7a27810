/*
 * Drives K8055Impl through open, output, polling, close and disconnect, checking results through
 * the board's inputs and a listener. The first test sets outputs, expects them read back on the
 * matching inputs, and expects poll to report each input change once. The second test checks that
 * poll, close and output throw NotConnectedException without a connected board. It also checks
 * that a board closed by another handle disconnects this one.
 */
package net.dalrovia.k8055;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Runs over the board stand-in of stubs/k8055, whose outputs are wired back to its inputs. */
public class K8055ImplTest {

    @Test
    public void setClearAndPollThroughTheBoard() throws Exception {
        K8055Impl k8055 = new K8055Impl();
        assertArrayEquals(new boolean[] { true, false, false, false }, k8055.getDevices());
        assertTrue(k8055.openDevice(0));
        k8055.clearAllDigital();
        final List<String> changes = new ArrayList<String>();
        k8055.setListener(new K8055EventListener() {
            public void digitalInputChannelChanged(int channel, boolean away) {
                changes.add(channel + "=" + away);
            }
        });
        // The expected list holds nothing from this poll, so with all outputs cleared it reports
        // no change.
        k8055.poll();
        k8055.setDigitalOutput(2);
        k8055.setDigitalOutput(4);
        assertTrue(k8055.getDigitalInput(2));
        assertFalse(k8055.getDigitalInput(3));
        k8055.poll();
        // This second poll adds nothing: an input is reported only when it has changed between
        // polls.
        k8055.poll();
        k8055.clearDigitalOutput(2);
        k8055.poll();
        assertEquals(Arrays.asList("2=true", "4=true", "2=false"), changes);
        k8055.clearAllDigital();
        // With every output cleared, all inputs read back together as 0.
        assertEquals(0, k8055.getDigitalInputs());
        k8055.closeDevice();
        try {
            k8055.setDigitalOutput(0);
            fail("closed board accepted an output");
        } catch (NotConnectedException expected) {
        }
    }

    @Test
    public void notConnectedWithoutAnOpenBoard() throws Exception {
        K8055Impl k8055 = new K8055Impl();
        try {
            k8055.poll();
            fail("poll without a board");
        } catch (NotConnectedException expected) {
        }
        // Only device 0 is marked present by getDevices, so opening 1 and selecting 3 both fail.
        assertFalse(k8055.openDevice(1));
        assertFalse(k8055.setDevice(3));
        try {
            k8055.closeDevice();
            fail("close without a board");
        } catch (NotConnectedException expected) {
        }
        assertTrue(k8055.setDevice(0));

        // Another handle closes the board: the next read finds it gone and disconnects.
        K8055Impl other = new K8055Impl();
        assertTrue(other.openDevice(0));
        other.closeDevice();
        try {
            k8055.poll();
            fail("poll of a board that is gone");
        } catch (NotConnectedException expected) {
        }
        // The failed poll leaves this handle disconnected, so output is refused as well.
        try {
            k8055.setDigitalOutput(0);
            fail("output after the board was gone");
        } catch (NotConnectedException expected) {
        }
    }
}
