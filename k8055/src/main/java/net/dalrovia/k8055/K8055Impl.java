/*
 * Wraps static native card functions behind the K8055 interface and tracks the selected address,
 * so output, read and close calls throw NotConnectedException when no card is selected. poll
 * compares the low five input bits against the previous read and reports each flipped channel to
 * the listener.
 */
package net.dalrovia.k8055;

public class K8055Impl implements K8055 {
	static { 
		try {
			System.loadLibrary("k8055-jni"); // needs to be on the dll path
		} catch (UnsatisfiedLinkError e) {			
			System.err.println("java.library.path=" + System.getProperty("java.library.path"));
			throw e;
		}
	};
	private static final int NOT_CONNECTED = -1;
	private int m_cardAddress = NOT_CONNECTED;
	private K8055EventListener m_listener;
	/**
	 * Input bitmask from the previous poll; it starts at 0, so the first poll reports every input
	 * bit that is already set.
	 */
	private int m_lastAllDigital;

    /**
     * Succeeds only if the native call echoes the requested address; any other result clears the
     * selection.
     */
    public synchronized boolean openDevice(int addr) {
		int result = (int)OpenDevice(addr);
		if (result == addr) {
			m_cardAddress = result;
			return true;	
		} else {
			m_cardAddress = NOT_CONNECTED;
			return false;
		}
    }

    public synchronized boolean setDevice(int address) {
        int result = (int)SetCurrentDevice(address);
        if (result == address) {
                m_cardAddress = result;
                return true;	
        } else {
                m_cardAddress = NOT_CONNECTED;
                return false;
        }
    }

    /**
     * Bit i of the native search result becomes index i; e.g. 0b0101 gives true at indexes 0 and
     * 2.
     */
    public boolean[] getDevices() {
        final int r = (int)SearchDevices();
        final boolean result[] = new boolean[4];
        for (int i = 0; i < result.length; i++) {
                result[i] = (r & (1 << i)) != 0;
        }
        return result;
    }


	public synchronized void closeDevice() throws NotConnectedException {
		if (!isConnected()) {
			throw new NotConnectedException();
		}
		CloseDevice();
		m_cardAddress = NOT_CONNECTED;
	}
	
	private boolean isConnected() {
		return m_cardAddress != NOT_CONNECTED;
	}

	public synchronized void setDigitalOutput(int channel) throws NotConnectedException {
		if (!isConnected()) {
			throw new NotConnectedException();
		}
		// Shifts the zero-based channel up by one, so channel 0 is passed to the native call as 1.
		SetDigitalChannel(channel + 1);
	}

	public synchronized void clearDigitalOutput(int channel) throws NotConnectedException {
		if (!isConnected()) {
			throw new NotConnectedException();
		}
		ClearDigitalChannel(channel + 1);
	}
	public synchronized void clearAllDigital() throws NotConnectedException {
		if (!isConnected()) {
			throw new NotConnectedException();
		}
		ClearAllDigital();
	}

	public synchronized int getDigitalInputs() throws NotConnectedException {
		if (!isConnected()) {
			throw new NotConnectedException();
		}
		// A negative result clears the selection before throwing, so later calls also throw until
		// a card is opened or set again.
		long response = ReadAllDigital();
		if (response < 0) {
			m_cardAddress = NOT_CONNECTED;
			throw new NotConnectedException();
		}
		return (int)response;
	}
	
	public boolean getDigitalInput(int channel) 
	throws NotConnectedException {
		return (getDigitalInputs() & (1 << channel)) != 0;
	}

	
	
	private static native long OpenDevice(long CardAddress);
	private static native void	CloseDevice();
	
	private static native void	SetDigitalChannel(long Channel);
	private static native void	ClearDigitalChannel(long Channel);
	private static native void	ClearAllDigital();
	private static native long ReadAllDigital();

	private static native long SetCurrentDevice(long CardAddr);
	private static native long SearchDevices();
	private static native void Version();

	public synchronized void setListener(K8055EventListener listener) {
		m_listener = listener;	
	}

	public synchronized void poll() throws NotConnectedException {
		int allDigital = getDigitalInputs();
		if (m_listener != null && m_lastAllDigital != allDigital) {
			// Masks 1 to 16 cover bits 0-4; e.g. last 0b00001 and now 0b00100 reports channel 0
			// false and channel 2 true.
			for (int i = 0, mask = 1; i < 5; i++, mask<<=1) {
				if ((m_lastAllDigital & mask) != (allDigital & mask)) {
					m_listener.digitalInputChannelChanged(i, (allDigital & mask) != 0);
				}
			}
		} 
		m_lastAllDigital = allDigital;
	}

}
