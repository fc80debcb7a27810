/*
 * Thrown when no card is selected or a digital read fails.
 */
package net.dalrovia.k8055;

public class NotConnectedException extends Exception {

}
