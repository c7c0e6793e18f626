package com.raldelor.ecology;

/**
 * Epoch/ticket publication slot for HabitatRuntime's bundles. Each candidate gets a ticket with the next
 * epoch; it publishes only while it is the newest ticket and the slot is open. Only the published
 * ticket is current.
 */
final class HabitatBundleSlot {
    record Ticket(long epoch, long modeRevision, long habitatRevision) {}

    private long epoch;
    private long modeRevision;
    private long habitatRevision;
    private Ticket pending;
    private Ticket published;
    private boolean closed;

    /**
     * Retires the published and any earlier candidate. Null when closed or unless both revisions
     * advance past those of the last published ticket.
     */
    synchronized Ticket begin(long modeRevision, long habitatRevision) {
        hold();
        if (closed || modeRevision <= this.modeRevision || habitatRevision <= this.habitatRevision) return null;
        pending = new Ticket(++epoch, modeRevision, habitatRevision);
        return pending;
    }

    synchronized boolean publish(Ticket ticket) {
        if (closed || ticket == null || ticket != pending) return false;
        published = ticket;
        pending = null;
        modeRevision = ticket.modeRevision();
        habitatRevision = ticket.habitatRevision();
        return true;
    }

    synchronized boolean current(Ticket ticket) {
        return !closed && ticket != null && ticket == published;
    }

    synchronized void hold() {
        pending = null;
        published = null;
    }

    /** Permanent. */
    synchronized void close() {
        closed = true;
        hold();
    }
}
