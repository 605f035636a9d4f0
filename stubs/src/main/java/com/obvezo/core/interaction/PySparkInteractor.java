// Stand-in for the host's API: the PySpark configuration interactor.
package com.obvezo.core.interaction;

import com.obvezo.core.session.SessionImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.spi.InteractorListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PySparkInteractor extends StandInInteractor {
    public static final String ID = "pyspark_interactor";

    public PySparkInteractor(SessionImpl session, InteractorListener listener) {
        super(ID, session, listener);
    }

    /** checkPySparkConfig: "0" when the session's Python executable exists, else an error event and "1". */
    protected byte[] answer(String requestName, Properties properties, byte[] data) {
        if (!"checkPySparkConfig".equals(requestName)) return null;
        String python = session.getPythonExecutable();
        if (executableExists(python)) return "0".getBytes(StandardCharsets.UTF_8);
        sendError("PySparkConfigError", python);
        return "1".getBytes(StandardCharsets.UTF_8);
    }

    /** An absolute (or relative) path must be an executable file; a bare name is looked up on PATH. */
    static boolean executableExists(String executable) {
        if (executable == null || executable.isBlank()) return false;
        if (executable.contains("/") || executable.contains(File.separator)) {
            Path path = Paths.get(executable);
            return Files.isRegularFile(path) && Files.isExecutable(path);
        }
        String pathVariable = System.getenv("PATH");
        if (pathVariable == null) return false;
        for (String dir : pathVariable.split(File.pathSeparator)) {
            if (dir.isEmpty()) continue;
            Path candidate = Paths.get(dir, executable);
            if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) return true;
        }
        return false;
    }
}
