package net.dalrovia.santa.control;

import org.apache.log4j.Logger;

/**
  * A stub implementation of SantaControlService that writes all commands to the log.
  * 
  * For when the K8055 is not available.
  * */
public class SantaControlServiceStub  implements SantaControlService {
	/**
	 * Each command is only logged at info level and no state is kept, so calls succeed in any
	 * order.
	 */
	private static final Logger log = Logger.getLogger(SantaControlServiceStub.class);
	
	public void openMouth() {
		log.info("open mouth");
	}

	public void closeMouth() {
		log.info("close mouth");
	}

	/**
	 * Logged like the rest, whereas SantaControlServiceImpl throws UnsupportedOperationException
	 * for this call.
	 */
	public void faceForward() {
		log.info("face forward");
	}

	public void faceLeft() {
		log.info("face left");
	}

	public void faceRight() {
		log.info("face right");
	}

	public void turnLeft() {
		log.info("turn left");
	}

	public void turnRight() {
		log.info("turn right");
	}
	public void turnStop() {
		log.info("turn stop");
	}

    public void wiggleStart() {
        log.info("wiggle start");
    }

    public void wiggleStop() {
        log.info("wiggle stop");
    }
}
