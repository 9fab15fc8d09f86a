/*
 * Starts the application through the install4j Unix launcher: main sets two launcher system
 * properties, then passes a class name, a mode string, an identifier, the property set built by
 * getProperties and the command-line arguments to UnixLauncher.start.
 */
package install4j.com.galbelor.gui;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

/**
 * Main class for launching the application with the help of a native launcher executable.
 */
public final class Automize {
    /**
     * The private constructor keeps the class from being instantiated, since only its static
     * methods are used.
     */
    private Automize() {}

    public static void main(String[] args) {
        // Both system properties are set before the start call.
        System.setProperty("install4j.launcherId", "22");
        System.setProperty("install4j.swt", "false");
        UnixLauncher.start("com.galbelor.gui.Automize", "launch", "d3d69607",
                getProperties(), args);
    }

    /**
     * Builds a new Properties object on each call, with fixed key-value strings, including two log
     * file paths.
     */
    private static Properties getProperties() {
        Properties applicationProperties = new Properties();
        applicationProperties.setProperty("10005", "0");
        applicationProperties.setProperty("10011", "1");
        applicationProperties.setProperty("102", "1");
        applicationProperties.setProperty("103", "data/logs/error.log");
        applicationProperties.setProperty("104", "1");
        applicationProperties.setProperty("105", "data/logs/output.log");
        applicationProperties.setProperty("106", "1");
        applicationProperties.setProperty("125", "1");
        applicationProperties.setProperty("148", "0");
        applicationProperties.setProperty("158", "0");
        applicationProperties.setProperty("162", "1");
        applicationProperties.setProperty("164", "1");
        applicationProperties.setProperty("169", "0");
        applicationProperties.setProperty("executablePath", "Automize");
        return applicationProperties;
    }
}
