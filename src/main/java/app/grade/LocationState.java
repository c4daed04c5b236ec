/*
 * Static latitude, longitude and zoom shared across the process; zero until set.
 */
package app.grade;

public class LocationState {
  public static double latitude;
  public static double longitude;

  public static int zoom;
}
