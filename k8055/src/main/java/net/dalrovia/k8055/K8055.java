/*
 * Defines operations for selecting a card address, driving digital outputs and polling digital
 * inputs, with changes reported to a registered listener.
 */
package net.dalrovia.k8055;

public interface K8055 {
    boolean openDevice(int address); // 0-3

    void setListener(K8055EventListener listener);

    // 0-3
    boolean setDevice(int cardAddress); 

    void clearAllDigital() throws NotConnectedException;
    
    void setDigitalOutput(int channel) throws NotConnectedException;
    void clearDigitalOutput(int channel) throws NotConnectedException;
    
    void poll() throws NotConnectedException;    
	boolean[] getDevices();


}
