package net.dalrovia.santa.control;

/**
 * This is an abstract interface to the motors within the Christmas Inflatable
 * 
 */
public interface SantaControlService {

	/**
	 * Every method is void with no checked exceptions, so no motor command reports success or
	 * failure.
	 */
	void openMouth();

	void closeMouth();

	void faceLeft();
	
	void faceRight();

	void faceForward();
	
	void turnLeft();
	
	void turnRight();
	
	void turnStop();

	void wiggleStart();
	
	void wiggleStop();
}
