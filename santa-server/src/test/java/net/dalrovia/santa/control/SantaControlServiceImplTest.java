package net.dalrovia.santa.control;

import static org.junit.Assert.*;

import net.dalrovia.k8055.K8055Impl;

import org.junit.Test;

/** Runs over the board stand-in of stubs/k8055; a second handle reads its outputs back as inputs. */
public class SantaControlServiceImplTest {

    @Test
    public void motionCommandsDriveTheBoardOutputs() throws Exception {
        SantaControlServiceImpl control = new SantaControlServiceImpl();
        K8055Impl board = new K8055Impl();
        control.openMouth();
        assertTrue(board.openDevice(0));
        assertEquals(1, board.getDigitalInputs());
        control.turnLeft();
        assertEquals(1 | 2, board.getDigitalInputs());
        control.turnRight();
        assertEquals(1 | 4, board.getDigitalInputs());
        control.turnStop();
        control.closeMouth();
        control.wiggleStart();
        assertEquals(8, board.getDigitalInputs());

        // The board went away and came back: the service reopens it, clearing every output first.
        board.closeDevice();
        control.openMouth();
        assertTrue(board.openDevice(0));
        assertEquals(1, board.getDigitalInputs());
        control.closeMouth();
    }
}
