// Stand-in for the install4j runtime launcher (com.install4j.runtime.launcher.UnixLauncher), which no
// registry serves. It hands on to plain Java reflection: the named main class is started with the args.
package com.install4j.runtime.launcher;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

public class UnixLauncher {
    public static void start(String mainClass, String launcherMode, String launcherId, Properties properties, String[] args) {
        try {
            Class.forName(mainClass).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot start " + mainClass, e);
        }
    }
}
