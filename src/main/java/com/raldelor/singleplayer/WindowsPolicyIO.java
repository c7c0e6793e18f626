/*
 * Reads one file under a root directory. Both paths are checked, the file's path relative to the
 * root is split into components, a WindowsPinnedPolicyRoot lease is opened for the root, and the
 * read happens through the lease, which is closed on return. readOptional also turns an absence
 * that WindowsPolicyReadDraft reports into an empty result, but only when qualifyAbsence accepts
 * it.
 */
package com.raldelor.singleplayer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class WindowsPolicyIO {
    private WindowsPolicyIO() {}
    /**
     * normalize removes "..", so C:\p\..\x becomes C:\x and fails startsWith. startsWith compares
     * whole names, so C:\pp is not under C:\p. For a root C:\p and a file C:\p\a\b.json, the
     * components are [a, b.json] and the depth is 2.
     */
    public static byte[] read(Path trustedRoot, Path file, int maxBytes, int maxDepth) throws IOException { if(trustedRoot==null||file==null||!trustedRoot.isAbsolute()||!file.isAbsolute()) throw new IOException("Explicit absolute paths required"); Path normalizedRoot=trustedRoot.normalize(), normalizedFile=file.normalize(); if(!normalizedFile.startsWith(normalizedRoot)||normalizedFile.equals(normalizedRoot)) throw new IOException("File outside trusted root"); Path relative=normalizedRoot.relativize(normalizedFile); if(relative.getNameCount()>maxDepth) throw new IOException("Policy path depth exceeded"); List<String> components=new ArrayList<>(); for(Path component:relative) components.add(component.toString()); try (WindowsPinnedPolicyRoot root=WindowsPinnedPolicyRoot.open(normalizedRoot)) { return root.read(components,maxBytes,maxDepth); } }
    /**
     * Depth is not checked here before opening, so maxDepth is only enforced inside read. An
     * absence is returned as empty only after qualifyAbsence accepts it and checkOwner confirms
     * the held directories are unchanged. Otherwise the exception propagates and the lease still
     * closes.
     */
    public static Optional<byte[]> readOptional(Path trustedRoot, Path file, int maxBytes, int maxDepth, boolean primalRealmsLane) throws IOException { if(trustedRoot==null||file==null||!trustedRoot.isAbsolute()||!file.isAbsolute()) throw new IOException("Explicit absolute paths required"); Path normalizedRoot=trustedRoot.normalize(), normalizedFile=file.normalize(); if(!normalizedFile.startsWith(normalizedRoot)||normalizedFile.equals(normalizedRoot)) throw new IOException("File outside trusted root"); Path relative=normalizedRoot.relativize(normalizedFile); List<String> components=new ArrayList<>(); for(Path component:relative) components.add(component.toString()); try (WindowsPinnedPolicyRoot root=WindowsPinnedPolicyRoot.open(normalizedRoot)) { try { return Optional.of(root.read(components,maxBytes,maxDepth)); } catch(WindowsPolicyReadDraft.ValidatedRelativeAbsence absence) { qualifyAbsence(absence,components,primalRealmsLane); root.checkOwner(); return Optional.empty(); } } }
    /**
     * Accepts only an absence with a cause, with no suppressed exceptions on either, and whose
     * index and count match the requested path. A missing directory is allowed only in the
     * primalrealms lane, at index 0 of a two-component path whose first component is primalrealms.
     * For example, [primalrealms, x.json] with that directory missing gives empty, while [other,
     * x.json] fails.
     */
    static void qualifyAbsence(WindowsPolicyReadDraft.ValidatedRelativeAbsence absence, List<String> components, boolean primalRealmsLane) throws IOException { if(absence.getSuppressed().length!=0||absence.getCause()==null||absence.getCause().getSuppressed().length!=0) throw new IOException("Absence has uncertain cleanup",absence); if(absence.componentCount!=components.size()||absence.componentIndex<0||absence.componentIndex>=components.size()) throw new IOException("Absence scope mismatch",absence); if(absence.directory&&(!primalRealmsLane||absence.componentIndex!=0||components.size()!=2||!components.getFirst().equals("primalrealms"))) throw new IOException("Required relative parent is absent",absence); }
}
