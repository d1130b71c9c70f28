/*
 * Holds three int constants with the values 1, 2 and 3.
 */
package exam.state;

public class StatusCodes {
  public static final int STATE_ONE = 1;

  public static final int STATE_TWO = 2;

  public static final int STATE_THREE = 3;
}
