/*
 * Reads module.xml index files into Module objects through ModuleIoManager. It warns when a file's
 * format version differs from the one the linked Module model reports. The Factory passes an
 * optional Logger to both.
 */
package com.telralix.clm.ci.bamboo.callflow;

import com.telralix.insight.scan.module.model.Module;
import com.telralix.insight.scan.module.model.io.ModuleIoManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;

public class ModuleReader {
    /**
     * The expected format version is taken once, from a new Module, when the class loads.
     */
    private static final String MODULE_XML_FORMAT = new Module().getFormatVersion();
    private final Optional<Logger> log;
    private final ModuleIoManager moduleIoManager;

    public ModuleReader(Optional<Logger> log, ModuleIoManager moduleIoManager)
    {
        this.log = log;
        this.moduleIoManager = moduleIoManager;
    }

    /**
     * Reads the indexes in the order given. The first IOException from readModule is passed on,
     * and the modules read so far are discarded. A file whose version does not match is still
     * returned; the warning is given only when a logger is present.
     */
    public List<Module> getModules(List<File> moduleIndexes) throws IOException {
        List<Module> modules = new ArrayList<>();

        for (File moduleIndex : moduleIndexes) {
            Module module = moduleIoManager.readModule(moduleIndex);
            if (log.isPresent() && !MODULE_XML_FORMAT.equals(module.getFormatVersion())) {
                log.get().warn("Unexpected file format in " + moduleIndex + ", scan might be inaccurate, please ensure the " +
                        "employed IQ client tools are compatible");
            }

            modules.add(module);
        }

        return modules;
    }

    public static class Factory {

        private Factory() {
        }

        /**
         * Passes the logger on to ModuleIoManager when one is present, and otherwise uses its
         * no-argument constructor.
         */
        public static ModuleReader getModuleReader(Optional<Logger> log) {
            ModuleIoManager moduleIoManager;
            if (log.isPresent()) {
                moduleIoManager = new ModuleIoManager(log.get());
            } else {
                moduleIoManager = new ModuleIoManager();
            }
            return new ModuleReader(log, moduleIoManager);
        }
    }
}
