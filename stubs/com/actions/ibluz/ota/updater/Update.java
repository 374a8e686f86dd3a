/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves: one firmware update.
 * A firmware file (the stand-in's own format) starts with the line
 * "IBLUZOTA <version> <module>", followed by the firmware bytes; the whole file is sent.
 */
package com.actions.ibluz.ota.updater;

import com.actions.ibluz.factory.SimulatedSpeaker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Update {
    final byte[] firmware;
    final OnUpdateListener listener;
    final int packetSize;
    private final String fileVersion;
    private final String moduleNum;

    private Update(Builder builder) {
        firmware = builder.firmware;
        listener = builder.listener;
        packetSize = builder.partConfig != null ? builder.partConfig.packetSize : 256;
        String[] header = firmware != null ? SimulatedSpeaker.readHeader(firmware) : null;
        if (firmware != null && header == null) {
            throw new IllegalArgumentException("Not a firmware file.");
        }
        fileVersion = header != null ? header[1] : "";
        moduleNum = header != null ? header[2] : "";
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public String getModuleNum() {
        return moduleNum;
    }

    public static class Builder {
        private byte[] firmware;
        private OnUpdateListener listener;
        private UpdatePartConfig partConfig;

        public Builder addFirmware(String path) {
            try {
                firmware = Files.readAllBytes(new File(path).toPath());
            } catch (IOException e) {
                throw new IllegalArgumentException("Can not read firmware file " + path, e);
            }
            return this;
        }

        public Builder listener(OnUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder partConfig(UpdatePartConfig partConfig) {
            this.partConfig = partConfig;
            return this;
        }

        public Update build() {
            return new Update(this);
        }
    }
}
