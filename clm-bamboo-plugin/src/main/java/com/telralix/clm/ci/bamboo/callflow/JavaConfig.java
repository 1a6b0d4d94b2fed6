/*
 * Builds the path of the java launcher from JAVA_HOME, falling back to a bare command name.
 */
package com.telralix.clm.ci.bamboo.callflow;

public class JavaConfig {
    private JavaConfig() {
    }

    /**
     * Gets the path to the Java executable.
     *
     * @return path of the Java executable
     */
    public static String getJavaExecutable() {
        String javaHome = System.getenv("JAVA_HOME");

        if (javaHome == null || javaHome.isEmpty()) {
            // A bare name leaves it to the system PATH to find the launcher.
            return BuildContext.isWindows() ? "java.exe" : "java";
        }

        return BuildContext.isWindows() ?
                pruneWindowsPath(javaHome + "\\bin\\java.exe") :
                pruneUnixPath(javaHome + "/bin/java");
    }

    private static String pruneWindowsPath(String path) {
        // Runs of backslashes become one, e.g. a JAVA_HOME ending in a backslash no longer yields
        // a doubled separator before "bin".
        return path.replaceAll("\\\\+", "\\\\");
    }

    private static String pruneUnixPath(String path) {
        return path.replaceAll("//+", "/");
    }
}
