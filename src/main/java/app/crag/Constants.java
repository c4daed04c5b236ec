/*
 * Holds app-wide constants: display names for four climbing disciplines, the API host and path,
 * and a ClimbType enum.
 */
package app.crag;

public class Constants {
    public static final String[] disciplineNames = new String[]{"Boulder","Sport", "Traditional", "DWS"};

    public static class ApiConfig {
        public static String baseUrl =  "https://climbing.example";
        public static String apiPath = "/api/v03/";
    }

    public enum ClimbType {
        sport,
        trad,
        boulder,
        dws
    }
}
