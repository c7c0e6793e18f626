/*
 * Gives every Entity a survival load state plus a first-arrival proof made of a server and a
 * player UUID, which are used only when the entity is a ServerPlayer. The wrapped Entity.load
 * first clears the proof. It then begins the state with whether the input carries the survival
 * attachment, and completes it with the player's UUID or marks it failed. When no disk load
 * happened, observePlayerFiles checks identity and lifetime, proves the player's file is absent
 * from the real player directory and checks everything again. It then records an attachment-less
 * completed load and stores the proof. hasFirstArrivalProof accepts only a proof whose server and
 * UUID match and whose state is COMPLETE_ABSENT with the same owner.
 */
package com.raldelor.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.raldelor.hub.HubFirstArrivalTracked;
import com.raldelor.survival.persistence.FirstPlayerAbsenceDetector;
import com.raldelor.survival.persistence.SurvivalAttachmentPresence;
import com.raldelor.survival.persistence.SurvivalDiskLoadTracked;
import com.raldelor.survival.persistence.SurvivalPlayerLoadState;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Entity.class)
public abstract class SurvivalPlayerLoadMixin implements SurvivalDiskLoadTracked, HubFirstArrivalTracked {
    /**
     * Created lazily by whichever of load or observePlayerFiles runs first, and shared by both.
     */
    @Unique private SurvivalPlayerLoadState primalrealms$survivalLoad;
    /**
     * Compared by identity, so a different server instance never matches.
     */
    @Unique private MinecraftServer primalrealms$firstArrivalServer;
    @Unique private UUID primalrealms$firstArrivalPlayer;
    /**
     * All of these must hold. A null server or uuid returns false, and the snapshot is taken
     * first, but it is only read after those checks pass.
     */
    @Override public boolean primalrealms$hasFirstArrivalProof(MinecraftServer server, UUID uuid) {
        SurvivalPlayerLoadState.Snapshot load = primalrealms$survivalLoadSnapshot();
        return server != null && server == primalrealms$firstArrivalServer && uuid != null &&
            uuid.equals(primalrealms$firstArrivalPlayer) &&
            load.status() == SurvivalPlayerLoadState.Status.COMPLETE_ABSENT && uuid.equals(load.owner());
    }
    /**
     * Any entity other than a ServerPlayer returns false, and the check uses the player's current
     * server and UUID.
     */
    @Override public boolean primalrealms$verifiedFirstWorldJoin() {
        return (Object) this instanceof ServerPlayer player &&
            primalrealms$hasFirstArrivalProof(player.level().getServer(), player.getUUID());
    }
    /**
     * After this runs, hasFirstArrivalProof returns false until a new file observation succeeds.
     */
    @Unique private void primalrealms$clearArrivalProof() { primalrealms$firstArrivalServer = null; primalrealms$firstArrivalPlayer = null; }
    /**
     * Before any load or observation, this reports UNOBSERVED with no owner instead of null.
     */
    @Override public SurvivalPlayerLoadState.Snapshot primalrealms$survivalLoadSnapshot() {
        return primalrealms$survivalLoad == null
            ? new SurvivalPlayerLoadState.Snapshot(SurvivalPlayerLoadState.Status.UNOBSERVED, null)
            : primalrealms$survivalLoad.snapshot();
    }
    @Override public void primalrealms$observePlayerFiles(Path expectedDir, String uuidName) {
        // Non-player entities throw here, before the state is created or changed.
        if (!((Object) this instanceof ServerPlayer player)) throw new IllegalStateException("Player file proof requires server player");
        if (primalrealms$survivalLoad == null) primalrealms$survivalLoad = new SurvivalPlayerLoadState();
        try {
            MinecraftServer server = player.level().getServer();
            UUID uuid = player.getGameProfile().id();
            // Any failed check throws inside the try, so the catch below also clears the proof and
            // marks the state failed. uuidName must equal UUID.toString() exactly, in the
            // hyphenated lowercase form.
            if (server == null || ServerLifecycleHooks.getCurrentServer() != server ||
                !server.isSameThread() || server.isStopped() || server.isShutdown() ||
                player.isRemoved() || !uuid.equals(player.getUUID()) || !uuid.toString().equals(uuidName))
                throw new IllegalStateException("Player file proof identity/lifetime unavailable");
            SurvivalPlayerLoadState.Snapshot existing = primalrealms$survivalLoad.snapshot();
            // Calling again after completion is a no-op for the same owner, even when the state is
            // COMPLETE_PRESENT, in which case no proof is set. A different owner throws.
            if (existing.status() == SurvivalPlayerLoadState.Status.COMPLETE_ABSENT ||
                existing.status() == SurvivalPlayerLoadState.Status.COMPLETE_PRESENT) {
                if (!uuid.equals(existing.owner())) throw new IllegalStateException("Foreign raw load proof");
                return;
            }
            // Only UNOBSERVED may continue. A player the PlayerList already holds under this UUID
            // is also rejected.
            if (existing.status() != SurvivalPlayerLoadState.Status.UNOBSERVED ||
                server.getPlayerList().getPlayer(uuid) != null)
                throw new IllegalStateException("Repeated, failed or already-published player file proof");
            Path dir = server.getPlayerList().getPlayerIo().getPlayerDir().toPath().toAbsolutePath().normalize();
            // toRealPath resolves symbolic links, so a directory reached through a link fails the
            // check. A missing directory throws an IOException, which is handled below.
            if (expectedDir == null || !dir.equals(expectedDir.toAbsolutePath().normalize()) ||
                !dir.equals(dir.toRealPath()))
                throw new IllegalStateException("Player directory does not match actual server storage");
            // Any result other than absent stops the observation, and the state is marked failed.
            if (!FirstPlayerAbsenceDetector.detect(dir, uuid).isAbsent())
                throw new IllegalStateException("Player file absence unproved; load held");
            // Every identity, lifetime and directory condition is checked again after the
            // filesystem work, so a change during it throws instead of producing a proof.
            if (ServerLifecycleHooks.getCurrentServer() != server || !server.isSameThread() ||
                server.isStopped() || server.isShutdown() || player.isRemoved() ||
                !uuid.equals(player.getUUID()) || !uuid.equals(player.getGameProfile().id()) ||
                server.getPlayerList().getPlayer(uuid) != null ||
                !dir.equals(server.getPlayerList().getPlayerIo().getPlayerDir().toPath()
                    .toAbsolutePath().normalize()) || !dir.equals(dir.toRealPath()))
                throw new IllegalStateException("Player scope changed during file observation");
            // The state is written only after all checks pass: begun without the attachment, then
            // completed for this UUID.
            primalrealms$survivalLoad.begin(false);
            primalrealms$survivalLoad.complete(uuid);
            // The proof fields are set last, so a throw in any earlier step leaves them cleared.
            primalrealms$firstArrivalServer = server;
            primalrealms$firstArrivalPlayer = uuid;
        } catch (IOException e) {
            // IO failures from the detector or toRealPath clear the proof, fail the state and are
            // rethrown as IllegalStateException.
            primalrealms$clearArrivalProof();
            primalrealms$survivalLoad.fail();
            throw new IllegalStateException("Player directory unavailable; load held", e);
        } catch (RuntimeException | Error e) {
            // Other failures, including this method's own check exceptions, are rethrown unchanged
            // after the same cleanup.
            primalrealms$clearArrivalProof();
            primalrealms$survivalLoad.fail();
            throw e;
        }
    }
    /**
     * The method is wrapped whole, so the state brackets the entire original load.
     */
    @WrapMethod(method = "load(Lnet/minecraft/world/level/storage/ValueInput;)V", remap = false, require = 1, allow = 1)
    private void primalrealms$trackSurvivalLoad(ValueInput input, Operation<Void> original) {
        // Other entities load unchanged and get no state.
        if (!((Object) this instanceof ServerPlayer player)) { original.call(input); return; }
        // A real disk load invalidates any earlier file-absence proof.
        primalrealms$clearArrivalProof();
        if (primalrealms$survivalLoad == null) primalrealms$survivalLoad = new SurvivalPlayerLoadState();
        try {
            // Presence is read from the input before the original load runs, and only PRESENT
            // begins the state as having the attachment.
            SurvivalAttachmentPresence.Presence presence = SurvivalAttachmentPresence.inspect(input);
            primalrealms$survivalLoad.begin(presence ==
                SurvivalAttachmentPresence.Presence.PRESENT);
            original.call(input);
            // The state completes only if the original load returned normally, and the player's
            // UUID becomes its owner.
            primalrealms$survivalLoad.complete(player.getUUID());
        } catch (RuntimeException | Error e) {
            // The failure is recorded before the exception propagates, and the proof stays
            // cleared.
            primalrealms$survivalLoad.fail();
            throw e;
        }
    }
}
