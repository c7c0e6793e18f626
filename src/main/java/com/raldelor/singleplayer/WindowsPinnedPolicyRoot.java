/*
 * Holds an open chain of Windows directory handles, from a drive root down to a chosen directory,
 * so that later reads resolve relative to directories that stay pinned. open checks the platform,
 * the path and the drive, opens the root, requires NTFS, and then opens each path component
 * relative to the previous handle, recording each directory's identity. checkOwner compares every
 * recorded identity again. handle and expectedIdentity expose the deepest directory to
 * WindowsPolicyReadDraft.read. The lease is tied to the thread that created it, and close releases
 * the handles in reverse order.
 */
package com.raldelor.singleplayer;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.win32.StdCallLibrary;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class WindowsPinnedPolicyRoot implements WindowsPolicyReadDraft.TrustedRootLease, AutoCloseable {
    /**
     * JNA mapping for the kernel32 calls used below. A return value of 0 from the int functions is
     * treated as failure.
     */
    public interface Kernel extends StdCallLibrary {
        Pointer CreateFileW(WString name, int access, int sharing, Pointer security, int disposition, int flags, Pointer template);
        int GetDriveTypeW(WString root);
        int GetVolumeInformationByHandleW(Pointer directory, Pointer volumeName, int volumeNameSize, Pointer volumeSerial, Pointer maximumComponentLength, Pointer fileSystemFlags, Pointer fileSystemName, int fileSystemNameSize);
        int GetLastError();
    }
    /**
     * Nested holder class, so kernel32 is loaded only when Api.K is first used. This happens after
     * the platform check in open.
     */
    private static final class Api { static final Kernel K=Native.load("kernel32",Kernel.class); }
    private record Held(Pointer handle,String identity){}
    private final List<Held> held; private final Thread owner; private boolean closed;
    /**
     * Records the creating thread, which checkOwner and close require.
     */
    private WindowsPinnedPolicyRoot(List<Held> held){this.held=List.copyOf(held);this.owner=Thread.currentThread();}

    // Opens the drive root with GENERIC_READ, FILE_SHARE_READ, OPEN_EXISTING and backup-semantics/open-reparse-point flags.
    static WindowsPinnedPolicyRoot open(Path trusted) throws IOException { if(!Platform.isWindows()||Native.POINTER_SIZE!=8||!Platform.isIntel()) throw new IOException("Qualified Windows AMD64 reader required"); if(trusted==null||!trusted.isAbsolute()||!trusted.equals(trusted.normalize())||!trusted.equals(trusted.toRealPath())) throw new IOException("Explicit canonical trusted directory required"); Path drive=trusted.getRoot(); if(drive==null||!drive.toString().matches("[A-Za-z]:\\\\")||trusted.equals(drive)||trusted.getNameCount()>64) throw new IOException("Bounded local-drive path required"); if(Api.K.GetDriveTypeW(new WString(drive.toString()))!=3) throw new IOException("Qualified fixed local drive required"); for(Path component:trusted) WindowsPolicyReadDraft.validateDirectorySegment(component.toString()); List<Held> leases=new ArrayList<>(); Throwable retained=null; try { Pointer root=Api.K.CreateFileW(new WString("\\\\?\\"+drive),WindowsPolicyReadDraft.GENERIC_READ,WindowsPolicyReadDraft.FILE_SHARE_READ,null,WindowsPolicyReadDraft.OPEN_EXISTING,WindowsPolicyReadDraft.BACKUP_SEMANTICS|WindowsPolicyReadDraft.OPEN_REPARSE_POINT,null); if(root==null||Pointer.nativeValue(root)==0||Pointer.nativeValue(root)==-1) throw new IOException("Local directory anchor open held: "+Api.K.GetLastError()); leases.add(new Held(root,null)); String volume=WindowsPolicyReadDraft.identityOfRetainedDirectory(root); leases.set(0,new Held(root,volume)); try(Memory name=new Memory(128)){ name.clear(); if(Api.K.GetVolumeInformationByHandleW(root,null,0,null,null,null,name,64)==0||!name.getWideString(0).equals("NTFS")) throw new IOException("Qualified local NTFS capability unavailable"); } for(Path component:trusted){ root=WindowsPolicyReadDraft.openRetainedDirectory(root,component.toString()); leases.add(new Held(root,null)); String current=WindowsPolicyReadDraft.identityOfRetainedDirectory(root); if(!current.substring(0,16).equals(volume.substring(0,16))) throw new IOException("Volume transition refused"); leases.set(leases.size()-1,new Held(root,current)); } WindowsPinnedPolicyRoot out=new WindowsPinnedPolicyRoot(leases); out.checkOwner(); return out; } catch(IOException|RuntimeException|Error e){ retained=e; throw e; } finally { if(retained!=null) for(int i=leases.size()-1;i>=0;i--) try{WindowsPolicyReadDraft.closeRetainedHandle(leases.get(i).handle());}catch(IOException e){retained.addSuppressed(e);} } }
    /**
     * Returns the deepest directory, which is the one the read path resolves from.
     */
    @Override public Pointer handle(){if(closed)throw new IllegalStateException("Read lease closed");return held.getLast().handle();}
    @Override public String expectedIdentity(){return held.getLast().identity();}
    /**
     * Runs the identity lookup again on every held handle, including the root, so a change at any
     * level of the chain fails the check.
     */
    @Override public void checkOwner() throws IOException{if(closed||Thread.currentThread()!=owner)throw new IOException("Read lease retired/wrong thread");for(Held h:held)if(!h.identity().equals(WindowsPolicyReadDraft.identityOfRetainedDirectory(h.handle())))throw new IOException("Retained ancestry changed");}
    byte[] read(List<String> components,int maxBytes,int maxDepth) throws IOException{return WindowsPolicyReadDraft.read(this,components,maxBytes,maxDepth);}
    /**
     * closed is set before the handles are released, so a failed close is not retried. The first
     * failure is thrown, and later ones are attached to it as suppressed.
     */
    @Override public void close() throws IOException{if(closed)return;if(Thread.currentThread()!=owner)throw new IOException("Wrong read lease close thread");closed=true;IOException failure=null;for(int i=held.size()-1;i>=0;i--)try{WindowsPolicyReadDraft.closeRetainedHandle(held.get(i).handle());}catch(IOException e){if(failure==null)failure=e;else failure.addSuppressed(e);}if(failure!=null)throw failure;}
}
