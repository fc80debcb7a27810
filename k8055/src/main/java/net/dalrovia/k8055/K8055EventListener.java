/*
 * Callback that receives a zero-based input channel and its new state.
 */
package net.dalrovia.k8055;

public interface K8055EventListener {
    void digitalInputChannelChanged(int channel, boolean set);
}
