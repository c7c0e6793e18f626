package com.raldelor.ecology;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Identity of a real directory: its canonical path and file key. Two captures are equal only while
 * the same directory sits at the same place, so a swap, move or link in between shows up as a
 * difference.
 */
public final class FreshWorldPathIdentity {
    private record Identity(Path real, Object key) {}

    private FreshWorldPathIdentity() {}

    public static Object directory(Path path) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        if (!attributes.isDirectory() || attributes.isSymbolicLink()) {
            throw new IOException("Real directory required: " + path);
        }
        return new Identity(path.toRealPath(), attributes.fileKey());
    }
}
