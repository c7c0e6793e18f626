/*
 * Drives one HubEffectSession built with an effect factory whose effects do nothing, a failure
 * handler that fails the test with the failure's cause, and a clock that reads the field now, so
 * each test sets time by assignment. granted runs one request cycle for a context and returns the
 * snapshot taken after a tick.
 */
package com.raldelor.hubvisuals.client;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.hub.HubMembershipPayload.Context;
import com.raldelor.hub.HubMembershipPayload.Region;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class HubEffectSessionTest {
    long now;
    final HubEffectSession session = new HubEffectSession((gate, frame, ticket) -> new HubEffectSession.OwnedEffect() {
        @Override public void emit(HubEffectSession.Frame frame) {}
        @Override public void close() {}
    }, failure -> fail(failure.cause()), () -> now);
    final HubEffectSession.Binding binding = new HubEffectSession.Binding(new Object(), new Object(), new Object(), UUID.randomUUID(), "primalrealms:hub");
    final HubEffectSession.Frame frame = new HubEffectSession.Frame(binding, 0.5, 64, 0.5, true);
    final Context hub = Context.hub(new Region("primalrealms:hub", -16, 0, -16, 16, 100, 16));

    HubEffectSession.Snapshot granted(Context context) {
        session.markResourcesReady(session.retireResources());
        long serial = session.beginRequest(frame);
        // While a request is pending, a second beginRequest returns null.
        assertNull(session.beginRequest(frame));
        // A reply carrying serial + 1 does not match the pending request, so no observation
        // appears.
        session.replyFromNative(binding, serial + 1, binding.playerId(), context, frame);
        assertFalse(session.snapshot().observationPresent());
        session.replyFromNative(binding, serial, binding.playerId(), context, frame);
        session.tick(frame);
        return session.snapshot();
    }

    @Test
    void onlyTheCorrelatedReplyGrantsAndANullContextRevokes() {
        assertEquals(7, granted(hub).activeHandles());
        session.replyFromNative(binding, 0, binding.playerId(), null, frame);
        assertEquals(new HubEffectSession.Snapshot(HubEffectSession.State.OFF, "CURRENT_CONNECTION_OFF", 0, 0, false, true, false, null, null), session.snapshot());
    }

    @Test
    void aPveGrantPermitsTheThemeForOneSecondFromItsRequest() {
        assertEquals(HubEffectSession.State.NATIVE_PVE, granted(Context.pve("primalrealms:hub")).state());
        // now starts at 0, so FRESH_NANOS - 1 is still inside the window and FRESH_NANOS itself is
        // past it: the bound is exclusive.
        now = HubEffectSession.FRESH_NANOS - 1;
        assertTrue(session.permitsPveTheme(frame));
        now = HubEffectSession.FRESH_NANOS;
        assertFalse(session.permitsPveTheme(frame));
        assertFalse(session.snapshot().observationPresent());
    }
}
