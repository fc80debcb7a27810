/*
 * Drives four digital outputs of the K8055 for the mouth, the two turn directions and the wiggle.
 * Every public movement goes through setChannel, which opens the device on first use, re-checks it
 * with a poll while it is believed open, and then sets or clears one output. m_open is the shared
 * connection flag: opening sets it, and a failed poll or failed write clears it, so the next
 * command tries to open the device again.
 */
package net.dalrovia.santa.control;

import net.dalrovia.k8055.K8055;
import net.dalrovia.k8055.K8055Impl;
import net.dalrovia.k8055.NotConnectedException;

import org.apache.log4j.Logger;

/**
  * Implementation of SantaControlService.
  * 
  * Uses a K8055 for the mouth, and head movement.
  * */
public class SantaControlServiceImpl  implements SantaControlService {
	private static final Logger log = Logger.getLogger(SantaControlServiceImpl.class);
	
	private K8055 m_k8055;
	/**
	 * True only after openDevice succeeded and no later poll or output call has failed; read
	 * through isOpen.
	 */
	private boolean m_open;
	
	/**
	 * Maps each movement to a digital output number, 0 to 3, which is passed to setDigitalOutput
	 * and clearDigitalOutput.
	 */
	private enum Channel {		
		MOUTH(0),
		TURN_LEFT(1),
		TURN_RIGHT(2),
		WIGGLE(3);
	    
	    private final int m_channel;       
	    
	    Channel(int channel) {
	        m_channel = channel;
	    }
	    
	    public int getChannel() {
	        return m_channel;
	    }
	}

	
	public SantaControlServiceImpl() {
	    log.info("Instantiating a K8055");
        m_k8055 = new K8055Impl();        
	}
	
	public void openMouth() {
	    try {
	        setChannel(Channel.MOUTH, true);
        }
        catch (NotConnectedException e) {
        }
    }
    public void closeMouth() {
        try {
            setChannel(Channel.MOUTH, false);
        }
        catch (NotConnectedException e) {
        }
	}
    public void faceForward() {
	    throw new UnsupportedOperationException();
	}
    
    public void faceLeft() {
        turnLeft();
    }
    
    public void faceRight() {
        turnRight();
    }
    
    /**
     * Clears the right output before setting the left one, so this code never sets both turn
     * outputs at once. For example, on a closed device the first call opens it, clears all four
     * outputs, clears output 2, then sets output 1.
     */
    public void turnLeft() {
        try {
            setChannel(Channel.TURN_RIGHT, false);
            setChannel(Channel.TURN_LEFT, true);
        }
        catch (NotConnectedException e) {
            log.info("Unable to turn left" + e);
        }
    }
    
    public void turnRight() {
        try {
            setChannel(Channel.TURN_LEFT, false);
            setChannel(Channel.TURN_RIGHT, true);
        }
        catch (NotConnectedException e) {
            log.info("Unable to turn right" + e);
        }
    }
    
    /**
     * Clears both turn outputs; if the first clear fails, the second is not attempted.
     */
    public void turnStop() {
        try {
            setChannel(Channel.TURN_LEFT, false);
            setChannel(Channel.TURN_RIGHT, false);
        }
        catch (NotConnectedException e) {
            log.info("Unable to stop turn" + e);
        }
    }
    
    public void wiggleStart() {
        try {
            setChannel(Channel.WIGGLE, true);
        }
        catch (NotConnectedException e) {
            log.info("Unable to start wiggle " + e);
        }
    }
    public void wiggleStop() {
        try {
            setChannel(Channel.WIGGLE, false);
        }
        catch (NotConnectedException e) {
            log.info("Unable to stop wiggle" + e);
        }
    }

    public boolean isOpen() {
        return m_open;
    }
    /**
     * Passes device number 0 to openDevice. After a successful open, all four outputs are cleared
     * with open set to false, which stops setChannel from calling back into openDevice; a failure
     * while clearing propagates to the caller.
     */
    private void openDevice() throws NotConnectedException {
        log.debug("Trying to open device");
        m_open = m_k8055.openDevice(0);
        log.debug("Open:" + m_open);
        if (m_open) {
            // Clear all channels:
            setChannel(Channel.MOUTH, false, false);
            setChannel(Channel.TURN_LEFT, false, false);
            setChannel(Channel.TURN_RIGHT, false, false);
            setChannel(Channel.WIGGLE, false, false);
        }
    }
    
    private void setChannel(Channel channel, boolean state) throws NotConnectedException {
        setChannel(channel, state, true);
    }

	/**
	 * The open flag says whether a closed device may be opened here; only openDevice passes false.
	 * When the device stays closed, NotConnectedException is thrown instead of writing.
	 */
	private void setChannel(Channel channel, boolean state, boolean open) throws NotConnectedException {
	    if (isOpen()) {
	        // Test that the device really is open
	        testOpen();
	    }
	    
	    if ((!isOpen()) && open) {
	        // Need to open the device
	        openDevice();
	    }
	    
	    if (isOpen()) {
	        try {
	            if (state) {
	                m_k8055.setDigitalOutput(channel.getChannel());
	            }
	            else {
	                m_k8055.clearDigitalOutput(channel.getChannel());
	            }
	            return;
	        }
	        catch (NotConnectedException e) {
	            // Marking the device closed makes the next call reopen it before writing.
	            m_open = false;
	            log.debug(String.format("Unable to %s %s", (state ? "set" : "clear"), channel), e);
	            throw e;
	        }
	    }
	    else {
            log.debug(String.format("Unable to %s %s : Device not available.", (state ? "set" : "clear"), channel));
            throw new NotConnectedException();
	    }
	}

    private void testOpen() {
        // Check the device is still open
        try {
            m_k8055.poll();
        }
        catch (NotConnectedException e) {
            m_open = false;
            log.warn("Poll found that device was not connected");
        }
        
    }
	

}
