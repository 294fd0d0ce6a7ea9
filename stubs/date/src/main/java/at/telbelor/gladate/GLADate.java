// Stand-in for the TelbelorDate library's GLADate (see README, Stand-ins).
package at.telbelor.gladate;

/**
 * Stand-in for GLADate of the TelbelorDate library (date.jar), which no registry serves.
 * It holds only what this library calls, and prints its own version for "-v".
 */
public class GLADate {

	/**
	 * Casts a java.sql.Date to a java.util.Date of the same instant.
	 * @param date the date to cast
	 * @return the java.util.Date
	 */
	public static java.util.Date castSQL2UtilDate(java.sql.Date date) {
		return new java.util.Date(date.getTime());
	}

	/**
	 * Prints the Implementation-Version of this jar's manifest.
	 * @param args : Console parameters, "-v"
	 */
	public static void main(String[] args) {
		System.out.println(GLADate.class.getPackage().getImplementationVersion());
	}
}
