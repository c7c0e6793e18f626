package com.raldelor.singleplayer;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads a policy file below a pinned trusted directory through Win32 handles (kernel32 by JNA).
 * Every directory on the way is opened without following reparse points and without sharing
 * write or delete, so no held ancestor can be swapped while the file is read; the ancestry is
 * rechecked after the read and before an absence is reported.
 */
final class WindowsPolicyReadDraft {
    /** A held trusted directory: its handle, its identity when pinned, and a full recheck of what it holds. */
    interface TrustedRootLease {
        Pointer handle();
        String expectedIdentity();
        void checkOwner() throws IOException;
    }

    /**
     * A relative component that does not exist, reported after the held ancestry was rechecked.
     * directory is true when the missing component is a folder on the way to the file.
     */
    static final class ValidatedRelativeAbsence extends IOException {
        final int componentIndex, componentCount;
        final boolean directory;

        ValidatedRelativeAbsence(int componentIndex, int componentCount, boolean directory, NoSuchFileException cause) {
            super("Policy path component " + componentIndex + " of " + componentCount + " is absent", cause);
            this.componentIndex = componentIndex;
            this.componentCount = componentCount;
            this.directory = directory;
        }
    }

    interface Kernel extends WindowsPinnedPolicyRoot.Kernel {
        int GetFileInformationByHandleEx(Pointer file, int infoClass, Pointer buffer, int size);
        int GetFinalPathNameByHandleW(Pointer file, Pointer path, int length, int flags);
        int GetFileSizeEx(Pointer file, LongByReference size);
        int ReadFile(Pointer file, Pointer buffer, int toRead, IntByReference read, Pointer overlapped);
        int CloseHandle(Pointer handle);
    }

    /** kernel32 loads on first use, after the caller's platform check. */
    private static final class Api { static final Kernel K = Native.load("kernel32", Kernel.class); }

    static final int GENERIC_READ = 0x80000000, FILE_SHARE_READ = 1, OPEN_EXISTING = 3;
    static final int BACKUP_SEMANTICS = 0x02000000, OPEN_REPARSE_POINT = 0x00200000;
    private static final int FILE_ATTRIBUTE_TAG_INFO = 9, FILE_ID_INFO = 18, ATTRIBUTE_DIRECTORY = 0x10, ATTRIBUTE_REPARSE_POINT = 0x400;
    private static final int ERROR_FILE_NOT_FOUND = 2, ERROR_PATH_NOT_FOUND = 3;
    private static final Pattern RESERVED = Pattern.compile("(?i)(CON|PRN|AUX|NUL|CONIN\\$|CONOUT\\$|COM[0-9\u00b9\u00b2\u00b3]|LPT[0-9\u00b9\u00b2\u00b3])(\\..*)?");

    private WindowsPolicyReadDraft() {}

    /** One plain name: no separators, stream or wildcard characters, dot names, trailing dot or space, or device names. */
    static void validateDirectorySegment(String segment) throws IOException {
        if (segment == null || segment.isEmpty() || segment.length() > 255 || segment.equals(".") || segment.equals("..")
                || segment.endsWith(".") || segment.endsWith(" ") || RESERVED.matcher(segment).matches()
                || segment.chars().anyMatch(c -> c < 0x20 || "<>:\"/\\|?*".indexOf(c) >= 0))
            throw new IOException("Unsafe Windows path segment: " + segment);
    }

    /** Volume serial (16 hex digits) then the 128-bit file id; refuses anything but a plain directory. */
    static String identityOfRetainedDirectory(Pointer handle) throws IOException {
        if (attributes(handle) != ATTRIBUTE_DIRECTORY) throw new IOException("Retained handle is not a plain directory");
        return identity(handle);
    }

    private static int attributes(Pointer handle) throws IOException {
        try (Memory info = new Memory(8)) {
            if (Api.K.GetFileInformationByHandleEx(handle, FILE_ATTRIBUTE_TAG_INFO, info, 8) == 0) throw new IOException("Attribute query held: " + Native.getLastError());
            return info.getInt(0) & (ATTRIBUTE_DIRECTORY | ATTRIBUTE_REPARSE_POINT);
        }
    }

    private static String identity(Pointer handle) throws IOException {
        try (Memory info = new Memory(24)) {
            if (Api.K.GetFileInformationByHandleEx(handle, FILE_ID_INFO, info, 24) == 0) throw new IOException("Identity query held: " + Native.getLastError());
            byte[] id = info.getByteArray(8, 16);
            return String.format("%016x", info.getLong(0)) + HexFormat.of().formatHex(id);
        }
    }

    /** Opens name inside the held parent; a missing name throws NoSuchFileException. */
    static Pointer openRetainedDirectory(Pointer parent, String name) throws IOException {
        Pointer child = open(parent, name, BACKUP_SEMANTICS | OPEN_REPARSE_POINT);
        try {
            identityOfRetainedDirectory(child);
            return child;
        } catch (IOException | RuntimeException failure) {
            try { closeRetainedHandle(child); } catch (IOException suppressed) { failure.addSuppressed(suppressed); }
            throw failure;
        }
    }

    private static Pointer open(Pointer parent, String name, int flags) throws IOException {
        validateDirectorySegment(name);
        String path;
        try (Memory buffer = new Memory(2 * 32_768)) {
            int length = Api.K.GetFinalPathNameByHandleW(parent, buffer, 32_767, 0);
            if (length <= 0 || length >= 32_767) throw new IOException("Parent path query held: " + Native.getLastError());
            path = buffer.getWideString(0) + "\\" + name;
        }
        Pointer handle = Api.K.CreateFileW(new WString(path), GENERIC_READ, FILE_SHARE_READ, null, OPEN_EXISTING, flags, null);
        if (handle == null || Pointer.nativeValue(handle) == 0 || Pointer.nativeValue(handle) == -1) {
            int error = Native.getLastError();
            if (error == ERROR_FILE_NOT_FOUND || error == ERROR_PATH_NOT_FOUND) throw new NoSuchFileException(path);
            throw new IOException("Policy path open held: " + error);
        }
        return handle;
    }

    static void closeRetainedHandle(Pointer handle) throws IOException {
        if (handle != null && Api.K.CloseHandle(handle) == 0) throw new IOException("Handle close failed: " + Native.getLastError());
    }

    /**
     * Reads components (folders, then the file) below the lease. Every handle opened here is closed
     * before returning; a close failure is suppressed onto the failure, or thrown after a read.
     */
    static byte[] read(TrustedRootLease lease, List<String> components, int maxBytes, int maxDepth) throws IOException {
        if (components.isEmpty() || components.size() > maxDepth || maxBytes < 0) throw new IOException("Policy path depth exceeded");
        lease.checkOwner();
        if (!lease.expectedIdentity().equals(identityOfRetainedDirectory(lease.handle()))) throw new IOException("Trusted root changed");
        List<Pointer> opened = new ArrayList<>();
        Throwable failure = null;
        try {
            Pointer directory = lease.handle();
            for (int index = 0; ; index++) {
                boolean file = index == components.size() - 1;
                try {
                    if (file) {
                        Pointer handle = open(directory, components.get(index), OPEN_REPARSE_POINT);
                        opened.add(handle);
                        byte[] bytes = readFile(handle, maxBytes);
                        lease.checkOwner();
                        return bytes;
                    }
                    directory = openRetainedDirectory(directory, components.get(index));
                    opened.add(directory);
                } catch (NoSuchFileException absent) {
                    // Only an unchanged ancestry makes the absence trustworthy.
                    lease.checkOwner();
                    throw new ValidatedRelativeAbsence(index, components.size(), !file, absent);
                }
            }
        } catch (IOException | RuntimeException | Error thrown) {
            failure = thrown;
            throw thrown;
        } finally {
            IOException closing = null;
            for (int index = opened.size() - 1; index >= 0; index--) {
                try { closeRetainedHandle(opened.get(index)); } catch (IOException e) {
                    if (failure != null) failure.addSuppressed(e); else if (closing == null) closing = e; else closing.addSuppressed(e);
                }
            }
            if (closing != null) throw closing;
        }
    }

    /** A plain file (no directory, no reparse point) of at most maxBytes, read whole. */
    private static byte[] readFile(Pointer handle, int maxBytes) throws IOException {
        if (attributes(handle) != 0) throw new IOException("Policy path is not a plain file");
        LongByReference size = new LongByReference();
        if (Api.K.GetFileSizeEx(handle, size) == 0) throw new IOException("Size query held: " + Native.getLastError());
        if (size.getValue() < 0 || size.getValue() > maxBytes) throw new IOException("Policy file exceeds " + maxBytes + " bytes");
        byte[] bytes = new byte[(int) size.getValue()];
        int filled = 0;
        try (Memory buffer = new Memory(bytes.length + 1L)) {
            IntByReference read = new IntByReference();
            while (true) {
                if (Api.K.ReadFile(handle, buffer.share(filled), bytes.length + 1 - filled, read, null) == 0) throw new IOException("Read held: " + Native.getLastError());
                if (read.getValue() == 0) break;
                filled += read.getValue();
                if (filled > bytes.length) throw new IOException("Policy file grew while read");
            }
            if (filled != bytes.length) throw new IOException("Policy file shrank while read");
            buffer.read(0, bytes, 0, filled);
        }
        return bytes;
    }
}
