// Stand-in for the host's API: a container of named byte entries.
package com.obvezo.core.container;

import com.obvezo.framework.common.container.Container;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class ContainerImpl implements Container {
    private final Map<String, byte[]> entries = new LinkedHashMap<>();

    private static final class KeyImpl implements Key {
        private final String name;

        KeyImpl(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }

    public ContainerImpl() {
    }

    /** One entry "text" holding the UTF-8 text. */
    public static ContainerImpl ofText(String text) {
        ContainerImpl container = new ContainerImpl();
        container.put("text", text.getBytes(StandardCharsets.UTF_8));
        return container;
    }

    /** A folder gives one entry per regular file (sorted by name); a file gives one entry. */
    public static ContainerImpl ofFile(Path path) throws IOException {
        ContainerImpl container = new ContainerImpl();
        if (Files.isDirectory(path)) {
            try (Stream<Path> files = Files.list(path)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    container.put(file.getFileName().toString(), Files.readAllBytes(file));
                }
            }
        } else {
            container.put(path.getFileName().toString(), Files.readAllBytes(path));
        }
        return container;
    }

    public void put(String key, byte[] content) { entries.put(key, content.clone()); }

    /** All entries concatenated, as UTF-8 text. */
    public String getText() { return new String(concatenated(), StandardCharsets.UTF_8); }

    private byte[] concatenated() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] content : entries.values()) out.writeBytes(content);
        return out.toByteArray();
    }

    /** True when there are no entries or all are empty. */
    public boolean isEmpty() {
        for (byte[] content : entries.values()) if (content.length > 0) return false;
        return true;
    }

    public InputStream getContentFromInputStream() { return new ByteArrayInputStream(concatenated()); }

    public InputStream getContentFromInputStream(Key key) throws IOException {
        byte[] content = entries.get(String.valueOf(key));
        if (content == null) throw new IOException("no entry " + key);
        return new ByteArrayInputStream(content);
    }

    public Iterator<Key> getKeyIterator() {
        List<Key> keys = new ArrayList<>();
        for (String name : entries.keySet()) keys.add(new KeyImpl(name));
        return keys.iterator();
    }
}
